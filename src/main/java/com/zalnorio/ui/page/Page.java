package com.zalnorio.ui.page;

import android.content.Intent;

/**
 * Definition of a Page.
 */
public interface Page {
    void onCreate();

    void onShown2();

    void onHidden2();

    void onActivityResult(int req, int result, Intent data);

    void onDestroy();

    boolean isVisible();
}
