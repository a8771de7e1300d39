/*
 * Contract for the invitation code step: a loading pair and the server's verdict on the code.
 */
package com.zalnorio.mvp.view;

/**
 * Invitation code step of registration.
 */
public interface InvitationCodeView extends BaseView {
    void showLoading();

    void hideLoading();

    /**
     * ret is true when the server accepted the code.
     */
    void onInvitationResult(boolean ret);
}
