/*
 * Configures Glide at app level. The memory cache is sized by MemorySizeCalculator with a
 * low-memory multiplier of 0.5, log level is set to INFO, and a disk cache is placed in the
 * external cache folder named by CacheDirectories.
 */
package com.zalnorio;

import android.content.Context;
import android.util.Log;

import com.zalnorio.service.CacheDirectories;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.AppGlideModule;

public class CustomGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        com.bumptech.glide.load.engine.cache.MemorySizeCalculator calculator = new com.bumptech.glide.load.engine.cache.MemorySizeCalculator.Builder(context).setLowMemoryMaxSizeMultiplier(0.5f).build();
        builder.setMemoryCache(new com.bumptech.glide.load.engine.cache.LruResourceCache(calculator.getMemoryCacheSize()));
        // 250 * 1024 * 1024 gives 262,144,000 bytes, a 250 MiB cap.
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory(context, CacheDirectories.getImgDirName(), 250 * 1024 * 1024));
        builder.setLogLevel(Log.INFO);
    }
}
