/*
 * Lifecycle callbacks a page receives: created, made current or not, given activity results,
 * destroyed, and asked whether it is open.
 */
package com.zalnorio.ui.page;

import android.content.Intent;

/**
 * Definition of a Page.
 */
public interface Page {
    void onCreate();

    void onActive();

    void onInactive();

    void onActivityResult(int req, int result, Intent data);

    void onDestroy();

    boolean isVisible();
}
