package com.galberia.utils;

import android.content.Context;

import java.io.File;

/**
 * Folders under the app's cache directory.
 */
public class CacheDirs {

    public static File getCacheDirectory(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }
}
