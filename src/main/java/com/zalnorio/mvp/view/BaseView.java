/*
 * Extends MvpView with the two ways a presenter reports problems: a numeric code or a ready-made
 * message.
 */
package com.zalnorio.mvp.view;

/**
 * View of an error-handling presenter: an error code or a server message is shown to the user.
 */
public interface BaseView extends MvpView {
    /**
     * code is a server or network error code (for example 500 or 20001).
     */
    void showError(int code);

    void showToast(String msg);
}
