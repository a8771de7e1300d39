/*
 * Contract for creating a chat room from a picked place. Unlike BaseView.showError, onCreateError
 * carries both a code and a message.
 */
package com.zalnorio.mvp.view;

import com.zalnorio.entity.IChannel;
import com.amap.api.services.geocoder.RegeocodeAddress;

/**
 * Chat room creation dialog: the picked place's address, the nearby user count and the result.
 */
public interface LocationCallback extends BaseView {
    void showLoading();

    void hideLoading();

    /**
     * address is the reverse geocoding result for the picked point.
     */
    void onAddressResolved(RegeocodeAddress address);

    void showNearbyCount(int nearbyUser);

    void onChannelCreated(IChannel channel);

    void onCreateError(int code, String msg);
}
