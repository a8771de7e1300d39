/*
 * Draws solid-color dividers between the items of a RecyclerView laid out in one direction. The
 * constructor turns a color resource into a ColorDrawable and a dimension resource into a pixel
 * thickness. getItemOffsets reserves that thickness after each item, and onDraw paints a divider
 * into the gap after every visible child but the last. Any orientation other than
 * LinearLayoutManager.HORIZONTAL is treated as vertical.
 */
package com.zalnorio.ui.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 为recyclerview绘制分隔线的装饰
 *
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
        private final Drawable divider;
        private final int dividerSize;
        private final int orientation;

        public ListDividerDecoration(Resources res, @ColorRes int id_drawable,
                                     @DimenRes int id_dimension,
                                     int orientation) {
            divider = new ColorDrawable(res.getColor(id_drawable));
            dividerSize = res.getDimensionPixelSize(id_dimension);
            this.orientation = orientation;
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            if(orientation == LinearLayoutManager.HORIZONTAL) {
                int top = parent.getPaddingTop();
                int bottom = parent.getHeight() - parent.getPaddingBottom();

                int childCount = parent.getChildCount();
                // Stops one short of the last visible child so no divider trails the final item;
                // with zero or one child nothing is drawn.
                for (int i = 0; i < childCount - 1; i++) {
                    View item = parent.getChildAt(i);
                    RecyclerView.LayoutParams params =
                            (RecyclerView.LayoutParams) item.getLayoutParams();
                    // The divider starts past the item's right margin and spans the parent's
                    // height inside its padding; for example, right 300 with margin 8 and size 2
                    // gives 308 to 310.
                    int left = item.getRight() + params.rightMargin;
                    int right = left + dividerSize;
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(canvas);
                }
            }else{
                int left  = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();

                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount - 1; i++) {
                    View item = parent.getChildAt(i);
                    RecyclerView.LayoutParams params =
                            (RecyclerView.LayoutParams) item.getLayoutParams();
                    int top = item.getBottom() + params.bottomMargin;
                    int bottom = top + dividerSize;
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(canvas);
                }
            }

        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Every item, including the last, gets dividerSize of space on its right or bottom
            // edge, which matches where onDraw paints.
            if(orientation == LinearLayoutManager.HORIZONTAL)
                outRect.set(0, 0, dividerSize, 0);
            else
                outRect.set(0, 0, 0, dividerSize);
        }
}
