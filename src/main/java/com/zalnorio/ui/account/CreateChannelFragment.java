/*
 * Shows a page whose background is a blurred picture of the host window. Once the view is created,
 * a posted task draws the window's decor view into a bitmap with snapshot, blurs that bitmap with
 * RenderScript's intrinsic blur, and sets the result as the fragment's background. blur needs an
 * attached activity, because it builds its RenderScript context from getActivity().
 */
package com.zalnorio.ui.account;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.support.v8.renderscript.Type;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnorio.R;

public class CreateChannelFragment extends Fragment {

    /**
     * Draws the view's current content into a new ARGB_8888 bitmap of the view's own size. The
     * view must already have a non-zero width and height, because Bitmap.createBitmap rejects zero
     * sizes. Laying the view out again at its current bounds leaves its position unchanged.
     */
    public static Bitmap snapshot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);
        return bitmap;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_channel, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The decor view covers the whole window, so the snapshot holds everything on screen, not
        // only this fragment's view.
        View sourceView = getActivity().getWindow().getDecorView();
        // The window has no size before its first layout: the blurred screen becomes this view's
        // background once that layout is done.
        view.post(() -> view.setBackground(new BitmapDrawable(view.getResources(), blur(snapshot(sourceView), 25f ,2))));

    }


    /**
     * Blurs sentBitmap in place and returns that same object, so the caller's bitmap is
     * overwritten. The radius goes straight to ScriptIntrinsicBlur, which accepts values above 0
     * up to 25, so 25f is the strongest setting. With iterations 2 the script runs three times:
     * once before the loop and twice inside it.
     */
    @Nullable
    public Bitmap blur(@NonNull Bitmap sentBitmap, float radius, int iterations) {

        RenderScript rs = RenderScript.create(getActivity());

        int width = sentBitmap.getWidth();
        int height = sentBitmap.getHeight();
        Allocation overlayAllocation;

        // The allocation is typed with the bitmap's width, height and a four-byte RGBA element, so
        // the whole-bitmap copyFrom and copyTo below fit it exactly.
        Type tb = new Type.Builder(rs, Element.RGBA_8888(rs))
                .setX(width)
                .setY(height)
                .setMipmaps(false)
                .create();

        overlayAllocation = Allocation.createTyped(rs, tb);
        //create a blur script
        ScriptIntrinsicBlur blurScript =ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        //Set the radius
        blurScript.setRadius(radius);

        overlayAllocation.copyFrom(sentBitmap);

        // Input and output are the same allocation, so each forEach pass blurs the result of the
        // pass before it.
        blurScript.setInput(overlayAllocation);

        blurScript.forEach(overlayAllocation);
        // Run the blur in-place *iterations* more times
        for (int i = 0; i < iterations; i++) {
            blurScript.forEach(overlayAllocation);
        }
        overlayAllocation.copyTo(sentBitmap);

       // The native allocation, the script and the context are released on every call, and each
       // blur creates a new context.
       overlayAllocation.destroy();
       blurScript.destroy();
       rs.destroy();

        return sentBitmap;
    }

}
