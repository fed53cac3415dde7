package com.galberia.application;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.g.a.b.a.h;
import com.g.a.b.c_2;
import com.g.a.b.d_2;
import com.g.a.b.e_2;
import com.galberia.utils.CacheDirs;

public class ImageLoaderConfig {

    static void initImageLoader(Context context) {
        configureImageLoader(context);
    }

    static void configureImageLoader(Context context) {
        int memClass;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            // getMemoryClass is in megabytes, so an eighth of it is used. A 64 MB class gives 8,
            // then 8388608 bytes.
            memClass /= 8;
            // convert to bytes
            memClass *= 1024 * 1024;
        } else {
            // Older releases get a fixed 2097152 bytes.
            memClass = 2 * 1024 * 1024;
        }

        c_2 defaultOptions = new c_2.a_2()
                .a(true)
                .b(true)
                .a();

        e_2 config = new e_2.a_2(context)

                .a(4)
                .a(defaultOptions)
                .a(new com.g.a.a.b.a.c(5 * 1024 * 1024))
                .b(memClass)
                .a()
                .a(new com.g.a.a.a.b.c())
                .a(h.LIFO)
                .a(new com.g.a.a.a.a.c(CacheDirs.getCacheDirectory(context, "ImageCache")))
                .c(50 * 1024 * 1024)
                .d(100)
                .b();

        d_2.a().a(config);

    }
}
