/*
 * Contract with a loading pair and one callback for the reset password.
 */
package com.zalnorio.mvp.view;

/**
 * New password step of password retrieval.
 */
public interface RegisterView extends BaseView {
    void showLoading();

    void hideLoading();

    void onPasswordReset();
}
