/*
 * Configures the global Universal Image Loader once, when initImageLoader is called. Memory
 * caching uses one-eighth of the app's memory class, and disk caching holds at most 50 MB and 100
 * files. Images are cached both in memory and on disk by default, and the most recently queued
 * load runs first.
 */
package com.galberia.application;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.galberia.utils.CacheDirs;

import java.io.File;
import java.io.IOException;

public class ImageLoaderConfig {

    /**
     * The entry point for this package. It only forwards to configureImageLoader.
     */
    static void initImageLoader(Context context) {
        configureImageLoader(context);
    }

    static void configureImageLoader(Context context) {
        int memClass;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            // getMemoryClass reports megabytes, so a 64 MB class gives 8, which becomes 8 × 1024 ×
            // 1024 = 8,388,608 bytes. Devices older than FROYO get a fixed 2 MB instead.
            memClass /= 8;
            // convert to bytes
            memClass *= 1024 * 1024;
        } else {
            memClass = 2 * 1024 * 1024;
        }

        // These options apply to every display call that does not pass its own options.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Four loader threads, a single cached size per image in memory, MD5-hashed file names,
        // and LIFO order so newly requested images load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)

                .threadPoolSize(4)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new LruMemoryCache(memClass))
                .memoryCacheSize(memClass)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(createDiskCache(context))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .build();

        ImageLoader.getInstance().init(config);

    }

    /**
     * Builds an LRU disk cache capped at 50 MB and 100 files in the "ImageCache" directory. If its
     * constructor throws IOException, it falls back to an unlimited cache in the same directory.
     */
    private static DiskCache createDiskCache(Context context) {
        File cacheDir = CacheDirs.getCacheDirectory(context, "ImageCache");
        try {
            return new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(), 50 * 1024 * 1024, 100);
        } catch (IOException e) {
            return new UnlimitedDiskCache(cacheDir);
        }
    }
}
