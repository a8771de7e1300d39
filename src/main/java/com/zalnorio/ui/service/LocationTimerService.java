/*
 * onStartCommand posts reportTask to a main-looper Handler, and the task runs locate. locate
 * starts a one-shot AMap location fix, whose listener either calls report or schedules a retry.
 * report sends the position through ApiClient, and its subscriber works out the delay and calls
 * scheduleNext, which posts reportTask again and closes the loop. The handler queue,
 * locationClient and reportSubscriber are the state shared across these steps, and onDestroy tears
 * down all three.
 */
package com.zalnorio.ui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zalnorio.AccountManager;
import com.zalnorio.entity.UpLocationEntity;
import com.zalnorio.service.ApiClient;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.utils.Logger;
import com.zalnorio.utils.RxSchedulers;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * Reports my position to the server while I am logged in: one location fix, then
 * reportCurrentPosition, again at the time the server names in its answer (nextReportTime, epoch
 * milliseconds) or after DEFAULT_INTERVAL_MILLIS when it names none or the report failed. Starting
 * it again reports at once. It stops itself at the first report due after a logout.
 */
public class LocationTimerService extends Service {
    /**
     * 300000 ms, five minutes.
     */
    public static final long DEFAULT_INTERVAL_MILLIS = 5 * 60 * 1000;

    /**
     * Bound to the main looper, so reportTask runs on the main thread whatever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DisposableSubscriber<AliceResponse<UpLocationEntity>> reportSubscriber;
    private AMapLocationClient locationClient;

    private final Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            locate();
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, LocationTimerService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first leaves at most one pending report, so a repeated start replaces a
        // scheduled report instead of adding a second.
        handler.removeCallbacks(reportTask);
        handler.post(reportTask);
        // START_STICKY asks the system to recreate the service after killing it, which calls
        // onStartCommand again and reports at once.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(reportTask);
        releaseClient();
        // Disposing the running report stops its callbacks from posting another reportTask after
        // the service is gone.
        RxSchedulers.disposeSafely(reportSubscriber);
        super.onDestroy();
    }

    private void locate() {
        if (!AccountManager.getInstance().isLoggedIn()) {
            stopSelf();
            return;
        }
        // Any client still running from an earlier round is stopped and destroyed before a new one
        // is made.
        releaseClient();
        locationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One fix only; the listener releases the client as soon as the result arrives.
        option.setOnceLocation(true);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                releaseClient();
                // An error code of 0 marks a usable fix; any other code, or no location, retries
                // after the default interval.
                if (location != null && location.getErrorCode() == 0) {
                    report(location.getLatitude(), location.getLongitude());
                } else {
                    Logger.error("location for report failed: " + (location == null ? "null" : location.getErrorCode()));
                    scheduleNext(DEFAULT_INTERVAL_MILLIS);
                }
            }
        });
        locationClient.setLocationOption(option);
        locationClient.startLocation();
    }

    private void report(double latitude, double longitude) {
        RxSchedulers.disposeSafely(reportSubscriber);
        // Longitude goes first, and both values are sent as decimal strings. An earlier report
        // still in flight is disposed just above, so only one subscriber schedules the next round.
        reportSubscriber = ApiClient.getInstance()
                .reportCurrentPosition(String.valueOf(longitude), String.valueOf(latitude))
                .compose(RxSchedulers.<AliceResponse<UpLocationEntity>>ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<AliceResponse<UpLocationEntity>>() {
                    @Override
                    public void onNext(AliceResponse<UpLocationEntity> response) {
                        long delay = DEFAULT_INTERVAL_MILLIS;
                        if (response.isOk() && response.getData() != null) {
                            // Example: a nextReportTime two minutes ahead gives about 120000 ms; a
                            // time already past gives 0 or less, so the default 300000 stays.
                            long next = response.getData().getNextReportTime() - System.currentTimeMillis();
                            if (next > 0) {
                                delay = next;
                            }
                        }
                        scheduleNext(delay);
                    }

                    @Override
                    public void onError(Throwable t) {
                        Logger.logThrowable(t);
                        scheduleNext(DEFAULT_INTERVAL_MILLIS);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void scheduleNext(long delayMillis) {
        handler.removeCallbacks(reportTask);
        handler.postDelayed(reportTask, delayMillis);
    }

    private void releaseClient() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }
}
