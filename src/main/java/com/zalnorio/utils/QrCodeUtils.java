/*
 * Renders text as a QR code bitmap with zxing. The encoder returns a bit matrix already sized to
 * the requested width and height, and each bit is copied into an ARGB pixel array in one of two
 * colors. The short overload fixes UTF-8, error correction H, margin 2 and black on white. Null is
 * returned for empty content, a non-positive size or an encoding failure, so callers must check
 * for it.
 */
package com.zalnorio.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.EncodeHintType;

import java.util.Hashtable;

public class QrCodeUtils {

    public static Bitmap createQrCode(String content, int width, int height) {
        return createQrCode(content, width, height, "UTF-8", "H", "2", Color.BLACK, Color.WHITE);
    }

    /**
     * Zxing生成二维码
     *
     * @param content             编码内容（编码的key）
     * @param width               二维码宽度
     * @param height              二维码高度
     * @param character_set       字符集/字符转码格式 （支持格式:utf-8 默认是utf-8）否
     * @param error_correction    容错级别 （支持级别:L,M,Q,H 默认是H）否
     * @param margin              空白边距 （可修改） 默认是2 否
     * @param color_black         黑块颜色 （可修改） 默认是0xFF000000 否
     * @param color_white         白块颜色 （可修改） 默认是0xFFFFFFFF 否
     */
    public static Bitmap createQrCode(String content, int width, int height,
                                      String character_set, String error_correction, String margin,
                                      int color_black, int color_white) {
        // 判断内容是否为null
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // 判断宽高是否合法
        if (width <= 0 || height <= 0) {
            return null;
        }
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            // Each hint is added only when non-empty, so a null or empty argument leaves zxing's
            // own default for that setting.
            if (!TextUtils.isEmpty(character_set)) {
                hints.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            if (!TextUtils.isEmpty(error_correction)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(content, com.google.zxing.BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are stored row by row, with point (x, y) at y * width + x: for width 200,
            // point (3, 2) is index 403.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = color_black;
                    } else {
                        pixels[y * width + x] = color_white;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width, matching the row layout used to fill the array.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (com.google.zxing.WriterException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return null;
        }
    }
}
