/*
 * Holds app-wide UI values in static fields, loaded by init from Resources, plus static helpers
 * for sizing media views, building Glide transforms, message previews, finding an Activity from a
 * View and reading system properties. init has to run before layoutMedia, getItemWidth,
 * createBitmapTransform, getMessagePreview and formatAliceId, since they read the sizes, strings,
 * transform and Resources it stores. Reflection is used for the status bar height and for an
 * EMUI-specific context swap; failures in both are printed and swallowed.
 */
package com.zalnorio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import jp.wasabeef.glide.transformations.CropTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import com.zalnorio.App;
import com.zalnorio.R;
import com.zalnorio.service.response.AliceMsg;
import com.zalnorio.service.response.Msg;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.IoUtils;
import com.zalnorio.utils.Logger;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

/** ui 常量配置 */
public class UiConfig {
    private static final String TAG = "UIs";
    /**
     * Localized labels that getMessagePreview returns in place of image, voice and video content.
     */
    private static String videoDesc, imageDesc, voiceDesc;
    private static Resources resources;
    /**
     * Box sizes and step used by layoutMedia and getItemWidth; they stay 0 until init runs.
     */
    private static int largeImageSizePx, smallImageSizePx, gapPx;

    public static int layoutMarginPx;
    public static int dividerThicknessPx;
    public static int dividerWidthPx;
    public static int dividerColor;
    public static int highlightColor;
    public static int emptyTextColor;
    public static int avatarSmallPx, avatarMediumPx;

    public static String selfName, strangerName;
    public static String noMessagesText;
    public static Transformation roundedTransform;

    public static Bitmap leapBitmap;

    public static int statusBarHeight;
    public static int markerMaxWidth;
    public static int markerMaxHeight;

    public static void init(Resources res) {
        resources = res;

        // Todo dimen 配置策略；
        int radio = (int) resources.getDimension(R.dimen.dp5);
        // The corner radius comes from dp5 and the margin is 0; createBitmapTransform chains this
        // after its crop.
        roundedTransform = new RoundedCornersTransformation(radio, 0);

        dividerColor = res.getColor(R.color.divider);
        emptyTextColor = res.getColor(R.color.search_contact_empty_color);
        highlightColor = res.getColor(R.color.highlight_text_color);

        largeImageSizePx = (int) res.getDimension(R.dimen.dp160);
        smallImageSizePx = (int) res.getDimension(R.dimen.dp90);
        gapPx = (int) res.getDimension(R.dimen.dp8);

        dividerWidthPx = (int) res.getDimension(R.dimen.dp1);
        dividerThicknessPx = (int) res.getDimension(R.dimen.dp2);
        avatarSmallPx = (int) res.getDimension(R.dimen.dp5);
        avatarMediumPx = (int) res.getDimension(R.dimen.dp9);
        layoutMarginPx = (int) res.getDimension(R.dimen.dp20);

        videoDesc = res.getString(R.string.desc_video);
        imageDesc = res.getString(R.string.desc_image);
        voiceDesc = res.getString(R.string.desc_voice);

        selfName = res.getString(R.string.me);
        strangerName = res.getString(R.string.stranger_name);
        noMessagesText = res.getString(R.string.no_msgs);

        // Measured with the application context rather than res; stays 0 if the reflective lookup
        // fails.
        statusBarHeight = getStatusBarHeight(App.getAppContext());

        // leap_move is cast to BitmapDrawable, so it must be a bitmap resource; its bounds are
        // then set to its intrinsic size.
        BitmapDrawable bmp = (BitmapDrawable) android.support.v4.content.ContextCompat.getDrawable(App.getAppContext(), R.drawable.leap_move);
        leapBitmap = bmp.getBitmap();
        int bmpHeight = bmp.getIntrinsicHeight();
        int bmpWidth = bmp.getIntrinsicWidth();
        bmp.setBounds(new Rect(0, 0, bmpWidth, bmpHeight));

        markerMaxWidth = (int) res.getDimension(R.dimen.create_channel_marker_max_width);
        markerMaxHeight = (int) res.getDimension(R.dimen.create_channel_marker_max_height);
    }


    /**
     * Sizes body's existing LayoutParams from the media's pixel size. Portrait, landscape and
     * square media each get the preset large and small sizes, scaled by aspect ratio when the
     * shape is not far from square.
     */
    public static void layoutMedia(View body, int width, int height) {

        ViewGroup.LayoutParams lp = body.getLayoutParams();

        if (width < height) {
            // Example: 100x160 media with largeImageSizePx 320 passes 100 > 90, so height is 320
            // and width is 320 / 160 * 100 = 200. 90x160 is not above 90 and takes the fixed
            // small-by-large box.
            if (width > height * 9F / 16) { // P1. 如果大于16:9, 等比拉伸
                lp.height = largeImageSizePx;
                lp.width = (int) (largeImageSizePx / (float) height * width);

            } else { // P2. 小于16:9, 等高拉伸
                lp.width = smallImageSizePx;
                lp.height = largeImageSizePx;
            }

        } else if (width > height) {
            // Example: 160x100 is under 177, so height is smallImageSizePx and width is 1.6 times
            // that. 200x100 takes the fixed large-by-small box. A zero height with a positive
            // width also lands in that fixed box, so nothing divides by zero.
            if (width < height * 1.77) { //宽/高 < 16/9，以高度为准，展示 90*（16/9）高度
                lp.height = smallImageSizePx;
                lp.width = (int) (smallImageSizePx / (float) height * width);
            } else {
                lp.width = largeImageSizePx;
                lp.height = smallImageSizePx;
            }
        } else { /// 方形等比
            // Equal sides, including 0x0, get the large square.
            lp.width = largeImageSizePx;
            lp.height = largeImageSizePx;
        }
    }


    /**
     * Crops to w by h, then rounds the corners with roundedTransform, so init must have run first.
     */
    public static Transformation<Bitmap> createBitmapTransform(int w, int h){
        Transformation<Bitmap> tranform = new CropTransformation(w, h);
        Transformation<Bitmap> circle = new MultiTransformation<>(tranform, roundedTransform);
        return circle;
    }

    /**
     * 列表 item 宽度：前 10 项固定，之后逐项加宽
     */
    public static int getItemWidth(int position) {
        // Positions 0 through 10 share the base width. After that the width grows by (position -
        // 10) * gapPx / 10 in integer math, so with gapPx 8 position 11 adds 0 and position 15
        // adds 4.
        if (position <= 10) {
            return largeImageSizePx;
        } else {
            return largeImageSizePx +  (position - 10) * gapPx/10;
        }
    }


    // EMUI: 反射替换 GestureBoostManager 单例持有的 Context
    public static void fixGestureBoost(Context context) {
        // Outside EMUI this only logs and returns.
        if (!isEmui()) {
            Log.w(TAG, "not emui");
            return;
        }
        try {
            Class clazz = Class.forName("android.gestureboost.GestureBoostManager");
            Log.w(TAG, "clazz " + clazz);
            Field f = clazz.getDeclaredField("sGestureBoostManager");
            f.setAccessible(true);
            Field f2 = clazz.getDeclaredField(("mContext"));
            f2.setAccessible(true);
            // The static field is read with a null receiver, and the context is replaced only if
            // the singleton already exists. Any reflection failure, such as a missing class or
            // field, is printed and ignored.
            Object mgr = f.get(null);
            if (mgr != null) {
                f2.set(mgr, context);
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    static boolean isEmui() {
        // The device counts as EMUI only when this property reads back non-empty; a null from a
        // failed read counts as not EMUI.
        String emui = getSystemProperty("ro.build.version.emui");
        return !TextUtils.isEmpty(emui);
    }

    /**
     * Get an Android system property value via the {@code getprop}
     * command, or null.
     */
    static String getSystemProperty(String keyName) {
        BufferedReader reader = null;
        try {
            // Runs the getprop command and keeps only the first line of its output; readLine gives
            // null when there is no output.
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + keyName);
            reader = new BufferedReader(
                    new InputStreamReader(p.getInputStream(), "UTF-8"), 1024);
            String value = reader.readLine();
            reader.close();
            p.destroy();
            return value;

        } catch (IOException e) {
            // An I/O failure returns null to the caller; the finally block still closes the reader
            // quietly.
            Log.w(TAG, "Unable to read sysprop " + keyName, e);
            return null;

        } finally {
            IoUtils.closeQuietly(reader);
        }
    }


    /**
     * Image, voice and video messages show a localized label; any other type shows the text
     * content of msg.getMessage().
     */
    public static String getMessagePreview(AliceMsg msg) {
        String preview;
        switch (msg.getMsgType()) {
            case Msg.MSG_IMAGE:
                preview = imageDesc;
                break;
            case Msg.MSG_VOICE:
                preview = voiceDesc;
                break;
            case Msg.MSG_VIDEO:
                preview = videoDesc;
                break;
            default:
                preview = msg.getMessage().content;
                break;
        }

        return preview;
    }

    public static String formatAliceId(String id) {
        // Inserts id into the format_alice_id string, using the Resources stored by init.
        return resources.getString(R.string.format_alice_id, id);
    }

    /**
     * Lower-cases char by char, so the result is as long as text and offsets found in it hold in
     * text too (String.toLowerCase turns "İ" into two chars).
     */
    public static String lowerCase(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    /**
     * Unwraps ContextWrapper layers through getBaseContext until it reaches an Activity. Returns
     * null when the chain ends without one, as it does for an application context.
     */
    public static Activity findActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 反射 获取状态栏高度
     */
    private static int getStatusBarHeight(Context context) {
        int statusHeight = 0;
        try {
            // Looks up the platform's internal status_bar_height dimen id by reflection and
            // converts it to pixels with the given context's resources; any failure leaves 0.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int heght = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(heght);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return statusHeight;
    }


    public static void showError(Context context, int errorCode) {
        // Code 521 is also logged; every code, 521 included, is then shown as a mapped toast.
        if(errorCode == 521){
            Logger.log("blmm 进入聊天室失败");
        }
        AMapErrorHandler.showMappedToast(context, errorCode);
    }

}
