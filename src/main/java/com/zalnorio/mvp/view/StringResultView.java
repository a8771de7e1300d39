/*
 * Contract with one callback that takes the fetched string.
 */
package com.zalnorio.mvp.view;

/**
 * Screen showing one string fetched from the server (the invite code).
 */
public interface StringResultView extends BaseView {
    void showResult(String data);
}
