/*
 * Collects static helpers for device state and formatting: active-network checks, app version
 * lookups, full-screen system UI flags, showing and hiding the soft keyboard, and date and
 * duration strings. The methods are independent of one another, except that the three network
 * checks share getActiveNetworkInfo and formatDuration pads its fields with padTwoDigits.
 * getTodayWithWeekday writes its parts into static fields, so concurrent calls share that state.
 */
package com.zalnorio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SystemUtils {

    // ################ NetworkInfo Begins ################

    /**
     * 该网络类型是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // No active network counts as unavailable.
        return networkInfo != null ? networkInfo.isAvailable() : false;
    }

    /**
     * Wi-Fi 连接是否可用
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // Checks only the active network's type, and returns false when there is no active
        // network.
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Mobile 连接是否可用
     */
    public static boolean isMobileConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 返回当前的网络详情，包含 连接状态、网络类型等数据
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Can return null when no network is active; the callers above check for that.
        return connectivityManager.getActiveNetworkInfo();
    }

    // ################ NetworkInfo Ends ################


    public static String getVersionName(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        // Falls back to "0" when the package lookup fails.
        String versionName = "0";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        return versionName;
    }

    public static int getVersionCode(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        // Falls back to 0 when the package lookup fails.
        int versionCode = 0;

        try {
            versionCode = packageManager.getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        return versionCode;
    }

    public static void setImmersiveMode(Activity activity) {
        // Versions above Honeycomb and below KitKat hide the navigation and status bars without
        // the sticky flag. KitKat and later add IMMERSIVE_STICKY. Honeycomb and earlier are left
        // unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = activity.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field only supplies the window token; the keyboard of that window is hidden.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Scratch fields that each call of getTodayWithWeekday overwrites.
     */
    private static String gYear;
    private static String gMonth;
    private static String gDay;
    private static String gWeekday;

    public static String getTodayWithWeekday() {
        Calendar c = Calendar.getInstance();
        // Fixed to GMT+8 whatever the device zone is, so near midnight the date can differ from
        // local time.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

        gYear = String.valueOf(c.get(Calendar.YEAR));
        // Calendar months are zero-based, hence the + 1. No zero padding is added.
        gMonth = String.valueOf(c.get(Calendar.MONTH) + 1);
        gDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        gWeekday = String.valueOf(c.get(Calendar.DAY_OF_WEEK));

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and each value is mapped to a
        // Chinese weekday character.
        if ("1".equals(gWeekday)) {
            gWeekday = "日";
        } else if ("2".equals(gWeekday)) {
            gWeekday = "一";
        } else if ("3".equals(gWeekday)) {
            gWeekday = "二";
        } else if ("4".equals(gWeekday)) {
            gWeekday = "三";
        } else if ("5".equals(gWeekday)) {
            gWeekday = "四";
        } else if ("6".equals(gWeekday)) {
            gWeekday = "五";
        } else if ("7".equals(gWeekday)) {
            gWeekday = "六";
        }

        // For example, month 3, day 5 and DAY_OF_WEEK 2 give a string that ends in 3月5日/星期一.
        return gYear + "年" + gMonth + "月" + gDay + "日/星期" + gWeekday;
    }

    public static String formatDuration(int seconds) {

        int minute;
        int hour;
        // Zero and negative durations both show 00:00.
        if (seconds <= 0) {
            return "00:00";
        }
        else {
            // Durations under an hour print as mm:ss; for example, 125 seconds gives minute 2 and
            // second 5, so 02:05.
            minute = seconds / 60;
            if (minute < 60) {
                seconds = seconds % 60;
                return padTwoDigits(minute) + ":" + padTwoDigits(seconds);
            }
            else {
                hour = minute / 60;
                // Caps at 99:59:59 once the hours exceed 99; 360000 seconds is 100 hours and hits
                // this cap.
                if (hour > 99) {
                    return "99:59:59";
                }
                minute = minute % 60;
                // Seconds left after the hours and minutes: 3725 gives hour 1, minute 2 and 5
                // seconds, so 01:02:05.
                seconds = seconds - (hour * 3600) - (minute * 60);
                return padTwoDigits(hour) + ":"
                            + padTwoDigits(minute) + ":"
                            + padTwoDigits(seconds);
            }
        }
    }

    public static String padTwoDigits(int num) {
        // Pads only 0 to 9: 7 gives 07, while 12 stays 12 and -3 stays -3.
        if (num < 0 || num >= 10) {
            return num + "";
        }
        else {
            return "0" + Integer.toString(num);
        }
    }

    public static String formatDate(String format, Long timeStamp) {
        // Builds a new formatter on each call, using the default locale and time zone. timeStamp
        // is in milliseconds since the epoch.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(timeStamp));
    }
}
