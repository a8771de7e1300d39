/*
 * Contract VerifyCodePresenter drives: a sent code request, countdown ticks down to 0 followed by
 * onCountdownFinished, and the check verdict.
 */
package com.zalnorio.mvp.view;

/**
 * SMS verify code step: sending, the resend countdown and the code check.
 */
public interface VerifyCodeView extends BaseView {
    void showLoading();

    void hideLoading();

    /**
     * A code request has started; resend stays off until the countdown ends.
     */
    void onVerifyCodeSending();

    /**
     * Seconds left before a new code may be requested.
     */
    void showCountdown(int seconds);

    /**
     * The countdown ended on its own; a new code may be requested.
     */
    void onCountdownFinished();

    /**
     * pass is true when the server accepted the code.
     */
    void onCodeChecked(boolean pass);
}
