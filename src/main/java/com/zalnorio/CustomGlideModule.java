package com.zalnorio;

import android.content.Context;

import com.zalnorio.service.CacheDirectories;
import com.bumptech.glide.GlideBuilder;
import com.zalnorio.AppGlideModule;

public class CustomGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        com.bumptech.glide.d.b.b.k calculator = new com.bumptech.glide.d.b.b.k.a_2(context).d(0.5f).a();
        builder.setMemoryCache(new com.bumptech.glide.d.b.b.h(calculator.a()));
        // 250 * 1024 * 1024 = 262,144,000 bytes, kept under the image directory named by
        // CacheDirectories.
        builder.setDiskCache(new com.bumptech.glide.d.b.b.f(context, CacheDirectories.getImgDirName(), 250 * 1024 * 1024));
        // 4 matches android.util.Log.INFO.
        builder.setLogLevel(4);
    }
}
