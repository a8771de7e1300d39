/*
 * Subclasses RequestManager so that the requests it starts are GlideRequest instances, with as()
 * as the single place where they are made.
 */
package com.zalnorio;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * The request manager Glide hands out for this app (what ImageLoader.with returns). Its requests
 * are GlideRequests, which take request options such as the disk cache strategy directly.
 * Glide creates it through the request manager factory of the app's generated Glide module.
 */
public class GlideRequests extends RequestManager {

    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
            @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Every typed load goes through as(), so building a GlideRequest here turns all requests
        // of this manager into GlideRequests; glide and context are the fields the super
        // constructor set.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable String string) {
        // super.load(String) builds its request through as(Drawable.class), the override above, so
        // the cast holds.
        return (GlideRequest<Drawable>) super.load(string);
    }
}
