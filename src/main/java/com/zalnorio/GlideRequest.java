/*
 * Narrows RequestBuilder to a type that keeps itself through option calls, so a caller can set the
 * disk cache strategy and still chain GlideRequest methods afterwards.
 */
package com.zalnorio;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * A request built by GlideRequests: a RequestBuilder that also takes the disk cache strategy.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {

    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
            @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // apply returns this same builder typed as RequestBuilder; the cast only restores the
        // subclass type and does not change the request.
        return (GlideRequest<TranscodeType>) apply(RequestOptions.diskCacheStrategyOf(strategy));
    }
}
