// Stand-in for glide-transformations' RSBlur: RenderScript is not available to this build, so the
// same blur is done in Java by FastBlur, on the given bitmap where it can be changed.
package jp.wasabeef.glide.transformations.internal;

import android.content.Context;
import android.graphics.Bitmap;

public class RSBlur {

    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        // A radius below 1 gives null and one above 25 still blurs, where RenderScript's blur
        // throws for both.
        return FastBlur.blur(bitmap, radius, true);
    }
}
