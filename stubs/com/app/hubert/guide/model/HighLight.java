// Stand-in for NewbieGuide's HighLight: a view left visible through the guide's dimmed
// background, as a circle around it enlarged by padding pixels.
package com.app.hubert.guide.model;

import android.view.View;

public class HighLight {

    public enum Shape {
        CIRCLE
    }

    private final View view;
    private final int padding;

    /**
     * Shape ignored; NewbieGuide also draws rectangles, ovals.
     */
    HighLight(View view, Shape shape, int padding) {
        this.view = view;
        this.padding = padding;
    }

    public View getView() {
        return view;
    }

    public int getPadding() {
        return padding;
    }
}
