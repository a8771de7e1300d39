/*
 * Static animation helpers for two jobs: rendering a view into a map marker icon, and growing or
 * shrinking a toolbar between a given rectangle and the full size of its parent. Marker rendering
 * measures a view at its natural size, draws it through the drawing cache and copies the result
 * into a bitmap the marker can own. The toolbar methods build sets of ValueAnimators that run
 * together over a shared duration, moving position, size and child padding while fadeChildren
 * fades the children. slideIn and slideOut only build their AnimatorSet; the caller must start it.
 */
package com.zalnorio.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.utils.Logger;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;

public class ViewAnimations {

    /**
     * Shared length in milliseconds of every animation built here; fadeChildren runs for half of
     * it.
     */
    private static long animDuration = 300L;

    /**
     * Renders the view at its unconstrained natural size and wraps a copy of the drawing cache for
     * use as a marker icon. If the cache comes back null, the null result is passed to
     * BitmapDescriptorFactory as it stands.
     */
    public static BitmapDescriptor viewToBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        // Dropping the old cache makes getDrawingCache draw the view anew after the measure and
        // layout below.
        view.destroyDrawingCache();
        // A size of 0 with UNSPECIFIED lets the view report its own preferred width and height.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(measureSpec, measureSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = view.getDrawingCache();
        Bitmap result = null;
        if ( bitmap != null ) {
            // The copy is taken because the cache bitmap stays owned by the view and is replaced
            // when the cache is rebuilt.
            result = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        return BitmapDescriptorFactory.fromBitmap(result);
    }

    /**
     * Grows the view from zero width to its measured width over animDuration, redrawing it on each
     * frame and setting the result as the marker's icon. The view must contain tv_title_view as a
     * TextView with a bottom compound drawable, and its measured width must not be zero because
     * each frame divides by it.
     */
    public static void animateMarkerReveal(final View view, final Marker marker) {
        final View titleView = view.findViewById(R.id.tv_title_view);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, widthSpec);
        // Index 3 of getCompoundDrawables is the bottom drawable, which is shrunk along with the
        // view.
        final Drawable drawable = ((TextView) titleView).getCompoundDrawables()[3];
        final Rect drawableBounds = drawable.getBounds();
        // Stored as an int once, so each frame scales from the starting width even though
        // setBounds below changes the drawable's bounds.
        final int drawableWidth = drawableBounds.width();
        final int measuredWidth = view.getMeasuredWidth();
        final int measuredHeight = view.getMeasuredHeight();
        final int textColor = ((TextView) titleView).getCurrentTextColor();

        Logger.debug("anim", "measured " + measuredWidth + " " + measuredHeight);

        // The animated value is the current width in pixels, running from 0 up to the full
        // measured width.
        ValueAnimator revealAnim = ValueAnimator.ofInt(0, view.getMeasuredWidth());
        revealAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int i = (Integer) animation.getAnimatedValue();
                view.setDrawingCacheEnabled(true);
                // The cache is dropped on each frame so the next getDrawingCache renders the new
                // size.
                view.destroyDrawingCache();
                int width = i;
                // Height follows width in proportion; with a measured size of 200 by 80, a frame
                // at width 50 lays out at 50 by 20.
                view.layout(0, 0, width, measuredHeight * width / measuredWidth);
                // The drawable's width scales the same way, and the text alpha rises with width:
                // at width 50 of 200 it is 50 * 255 / 200 = 63, and at full width it is 255, with
                // the text's original RGB kept in the low 24 bits.
                drawable.setBounds(0, 0, drawableWidth * width / measuredWidth,
                        drawableBounds.height());
                ((TextView) titleView).setCompoundDrawables(null, null, null, drawable);
                ((TextView) titleView).setTextColor(i * 0xFF / measuredWidth << 24 | (textColor & 0xFFFFFF));
                Bitmap bitmap = view.getDrawingCache();
                Bitmap result = null;
                // At width 0 the cache can be null; such a frame leaves the marker untouched and
                // hidden.
                if ( bitmap != null ) {
                    result = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(result));
                    marker.setVisible(true);
                    ArrayList<BitmapDescriptor> descriptors = marker.getIcons();
                    // Once the marker reports more than one icon, the bitmap of the first is
                    // recycled unless already recycled, so earlier frames' copies are freed.
                    if ( descriptors != null && descriptors.size() > 1 ) {
                        bitmap = descriptors.get(0).getBitmap();
                        if ( bitmap != null && !bitmap.isRecycled() ) {
                            bitmap.recycle();
                        }
                    }
                }
            }
        });
        long animDuration = ViewAnimations.animDuration;
        revealAnim.setDuration(animDuration);
        AnimatorSet set = new AnimatorSet();
        // A set wrapping the single animator, started at once; its listener reacts to no event.
        set.playTogether(revealAnim);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    /**
     * Builds, without starting, an animation that grows the toolbar from rect, given in the
     * parent's coordinates, to the parent's full width and height at position 0,0 while fading in
     * its children. The parent's size is read now, at call time, so the parent should already be
     * laid out.
     */
    public static Animator slideIn(final ViewGroup toolbar, Rect rect) {
        final ViewGroup parent = (ViewGroup) toolbar.getParent();
        final ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        // fadeChildren sets each faded child's alpha to 0 immediately, before the returned
        // animation is started.
        Animator fadeAnim = fadeChildren(toolbar, 0f, 1f);

        // Left padding runs opposite to the x position: with rect.left 100, the toolbar starts at
        // x 100 with child padding -100, so child content begins at parent x 0 and both values
        // reach 0 together.
        ValueAnimator leftPaddingAnim = ValueAnimator.ofInt(-rect.left, 0);
        leftPaddingAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int left = (Integer) animation.getAnimatedValue();
                for ( int i = 0; i < toolbar.getChildCount(); i++ ) {
                    View child = toolbar.getChildAt(i);
                    child.setPadding(left, child.getPaddingTop(), child.getPaddingRight(),
                            child.getPaddingBottom());
                }
            }
        });
        leftPaddingAnim.setDuration(animDuration);

        // Right padding of every child runs from -rect.right up to 0, reaching 0 as the width
        // reaches the parent's width.
        ValueAnimator rightPaddingAnim = ValueAnimator.ofInt(-rect.right, 0);
        rightPaddingAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                for ( int i = 0; i < toolbar.getChildCount(); i++ ) {
                    View child = toolbar.getChildAt(i);
                    int right = (Integer) animation.getAnimatedValue();
                    child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), right,
                            child.getPaddingBottom());
                }
            }
        });
        rightPaddingAnim.setDuration(animDuration);

        ValueAnimator translationXAnim = ValueAnimator.ofInt(rect.left, 0);
        translationXAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                toolbar.setX((Integer) animation.getAnimatedValue());
            }
        });
        translationXAnim.setDuration(animDuration);

        // Moves the toolbar's y from rect.top to 0 on the same timing as x.
        ValueAnimator translationYAnim = ValueAnimator.ofInt(rect.top, 0);
        translationYAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                toolbar.setY((Integer) animation.getAnimatedValue());
            }
        });
        translationYAnim.setDuration(animDuration);
        // Width and height are driven through the same LayoutParams object; setLayoutParams is
        // called on each frame so the new size takes effect in layout.
        ValueAnimator widthAnim = ValueAnimator.ofInt(rect.width(), parent.getWidth());
        widthAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.width = (Integer) animation.getAnimatedValue();
                toolbar.setLayoutParams(layoutParams);
            }
        });
        widthAnim.setDuration(animDuration);
        ValueAnimator heightAnim = ValueAnimator.ofInt(rect.height(), parent.getHeight());
        heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object val = animation.getAnimatedValue();
                layoutParams.height = (Integer) val;
                toolbar.setLayoutParams(layoutParams);
            }
        });
        heightAnim.setDuration(animDuration);

        AnimatorSet translateAnims = new AnimatorSet();
        // All seven animators share one start and run together; the fade is the only one lasting
        // half as long.
        translateAnims.playTogether(leftPaddingAnim, rightPaddingAnim, fadeAnim, translationXAnim,
                translationYAnim, widthAnim, heightAnim);
        translateAnims.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible only as the animation starts, since the toolbar may have been left
                // GONE by slideOut.
                toolbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Both end and cancel drop the fixed pixel height so the toolbar follows its
                // parent afterwards. Width stays at its last animated value.
                toolbar.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                toolbar.requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                toolbar.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                toolbar.requestLayout();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return translateAnims;
    }

    /**
     * Reverse of slideIn: shrinks the toolbar from the parent's full size to rect while fading its
     * children out, and hides it at the end. The caller must start the returned AnimatorSet.
     */
    public static Animator slideOut(final ViewGroup toolbar, Rect rect) {
        final ViewGroup parent = (ViewGroup) toolbar.getParent();
        final ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        Animator fadeAnim = fadeChildren(toolbar, 1f, 0f);

        // Left padding goes from 0 down to -rect.left while x goes from 0 to rect.left, so the
        // children's left edge stays at parent x 0 throughout.
        ValueAnimator leftPaddingAnim = ValueAnimator.ofInt(0, -rect.left);
        leftPaddingAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int left = (Integer) animation.getAnimatedValue();
                for ( int i = 0; i < toolbar.getChildCount(); i++ ) {
                    View child = toolbar.getChildAt(i);
                    child.setPadding(left, child.getPaddingTop(), child.getPaddingRight(),
                            child.getPaddingBottom());
                }
            }
        });
        leftPaddingAnim.setDuration(animDuration);

        ValueAnimator rightPaddingAnim = ValueAnimator.ofInt(0, -rect.right);
        rightPaddingAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int right = (Integer) animation.getAnimatedValue();
                for ( int i = 0; i < toolbar.getChildCount(); i++ ) {
                    View child = toolbar.getChildAt(i);
                    child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), right,
                            child.getPaddingBottom());
                }
            }
        });
        rightPaddingAnim.setDuration(animDuration);

        ValueAnimator translationXAnim = ValueAnimator.ofInt(0, rect.left);
        translationXAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                toolbar.setX((Integer) animation.getAnimatedValue());
            }
        });
        translationXAnim.setDuration(animDuration);

        ValueAnimator translationYAnim = ValueAnimator.ofInt(0, rect.top);
        translationYAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                toolbar.setY((Integer) animation.getAnimatedValue());
            }
        });
        translationYAnim.setDuration(animDuration);
        // The start size is the parent's size as read when slideOut is called, not when the
        // animation starts.
        ValueAnimator widthAnim = ValueAnimator.ofInt(parent.getWidth(), rect.width());
        widthAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.width = (Integer) animation.getAnimatedValue();
                toolbar.setLayoutParams(layoutParams);
            }
        });
        widthAnim.setDuration(animDuration);
        ValueAnimator heightAnim = ValueAnimator.ofInt(parent.getHeight(), rect.height());
        heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.height = (Integer) animation.getAnimatedValue();
                toolbar.setLayoutParams(layoutParams);
            }
        });
        heightAnim.setDuration(animDuration);

        AnimatorSet translateAnims = new AnimatorSet();
        translateAnims.playTogether(rightPaddingAnim, leftPaddingAnim, fadeAnim, translationXAnim,
                translationYAnim, widthAnim, heightAnim);
        translateAnims.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden once fully shrunk; the height is reset to MATCH_PARENT as in slideIn,
                // while the width stays at rect.width().
                toolbar.setVisibility(View.GONE);
                toolbar.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                toolbar.requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return translateAnims;
    }

    /**
     * Fades every child except the one at index 0 between the two alphas, all together over half
     * of animDuration.
     */
    private static Animator fadeChildren(ViewGroup toolbar, float fromAlpha, float toAlpha) {
        ArrayList<Animator> anims = new ArrayList<>();
        int childCount = toolbar.getChildCount();
        // Starting at 1 leaves the first child at its current alpha while the rest fade.
        for ( int i = 1; i < childCount; i++ ) {
            View child = toolbar.getChildAt(i);
            // Set immediately so the single-value ObjectAnimator below takes fromAlpha as its
            // starting value.
            child.setAlpha(fromAlpha);
            ObjectAnimator anim = ObjectAnimator.ofFloat(child, View.ALPHA, toAlpha);
            anim.addListener(new AlphaListener(child, toAlpha));
            anims.add(anim);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(anims);
        animatorSet.setDuration(animDuration / 2);
        return animatorSet;
    }

    /**
     * Applies a hardware layer to a fading view for the duration of the fade and makes sure the
     * view ends at its target alpha.
     */
    private static class AlphaListener extends AnimatorListenerAdapter {
        private final View target;
        private float finalAlpha;
        // Whether a hardware layer was applied for the duration of the fade
        private boolean layerApplied = false;

        AlphaListener(View v, float finalAlpha) {
            target = v;
            this.finalAlpha = finalAlpha;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // A layer is added only when the view renders overlapping content and has no layer of
            // its own, so an existing layer type is never replaced.
            if ( com.transitionseverywhere.utils.AnimatorUtils.hasOverlappingRendering(target)
                    && target.getLayerType() == View.LAYER_TYPE_NONE ) {
                layerApplied = true;
                target.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Also runs after a cancel, so the view always finishes at the target alpha; the layer
            // is removed only if this listener added it.
            target.setAlpha(finalAlpha);
            if ( layerApplied ) {
                target.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
    }
}
