/*
 * Provides static wrappers around Glide for cache directories, the Glide singleton, and
 * per-context request managers. Each with() overload casts Glide's result to GlideRequests, which
 * succeeds only when Glide is set up to return that type; otherwise it throws ClassCastException.
 */
package com.zalnorio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;

import java.io.File;

public final class ImageLoader {

    /**
     * The private constructor keeps this static-only holder from being instantiated.
     */
    private ImageLoader() {
    }

    @Nullable
    public static File getCacheDirectory(Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    @Nullable
    public static File getCacheDirectory(Context context, String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    public static Glide getGlide(Context context) {
        return Glide.get(context);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void initGlide(Glide new_test_glide) {
        Glide.init(new_test_glide);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDownGlide() {
        Glide.tearDown();
    }

    public static GlideRequests with(Context context) {
        return (GlideRequests) Glide.with(context);
    }

    public static GlideRequests with(Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    public static GlideRequests with(FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    public static GlideRequests with(Fragment f) {
        return (GlideRequests) Glide.with(f);
    }

    /**
     * A separate overload for the support-library Fragment keeps calls with either Fragment type
     * resolvable.
     */
    public static GlideRequests with(android.support.v4.app.Fragment f) {
        return (GlideRequests) Glide.with(f);
    }

    /**
     * Glide uses the view's enclosing Fragment or Activity to tie requests to a lifecycle.
     */
    public static GlideRequests with(View view) {
        return (GlideRequests) Glide.with(view);
    }
}
