// Stand-in for the AMap SDK's location client (the device's GPS, Wi-Fi and cell positioning and the
// locating server): reports the position set in the system property "amap.location" ("lat,lng",
// default Tiananmen, Beijing) on the main thread, once or every 2 s until stopped. A nonzero
// "amap.location.error" makes every report a failure with that error code instead.
package com.amap.api.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    public static final String PROPERTY_LOCATION = "amap.location";
    public static final String PROPERTY_ERROR = "amap.location.error";
    private static final String DEFAULT_LOCATION = "39.908722,116.397499";
    /** The SDK's code for a failed fix with bad parameters (here: an unreadable setting). */
    private static final int ERROR_INVALID_PARAMETER = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocationListener l = listener;
            if (option.onceLocation) {
                started = false;
            } else {
                handler.postDelayed(this, option.interval);
            }
            if (l != null) {
                l.onLocationChanged(readFix());
            }
        }
    };

    public AMapLocationClient(Context context) {
        // The position comes from a setting, so the context is not needed.
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        handler.post(report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation readFix() {
        // needAddress and the location mode are never read, so the fix never carries an address,
        // whereas the real client fills in address details when needAddress is set.
        AMapLocation location = new AMapLocation(LocationManager.GPS_PROVIDER);
        location.setTime(System.currentTimeMillis());
        int error;
        try {
            error = Integer.parseInt(System.getProperty(PROPERTY_ERROR, "0").trim());
        } catch (NumberFormatException e) {
            error = ERROR_INVALID_PARAMETER;
        }
        if (error != 0) {
            location.setErrorCode(error);
            return location;
        }
        String[] parts = System.getProperty(PROPERTY_LOCATION, DEFAULT_LOCATION).split(",");
        try {
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
            // A fixed 10 m accuracy, where the real client reports the estimated accuracy of each
            // fix.
            location.setAccuracy(10f);
        } catch (RuntimeException e) {
            location.setErrorCode(ERROR_INVALID_PARAMETER);
        }
        return location;
    }
}
