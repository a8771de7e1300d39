/*
 * Callbacks a camera component reports through: status changes, a photo taken and then saved,
 * focus requests at raw coordinates, zoom percent and dismissal.
 */
package com.zalnorio.cameralibrary.listener;

import android.graphics.Bitmap;

public interface CameraListener {

    void onStatusChanged(int status);

    void onPhotoTaken(Bitmap bitmap, boolean isFacingBack);

    void onPhotoSaved(Bitmap bitmap, String outputPath);

    boolean onFocusRequested(float rawX, float rawY);

    void onZoomChanged(int percent);

    void onDismiss();

}
