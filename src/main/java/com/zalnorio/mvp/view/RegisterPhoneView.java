/*
 * Contract for the phone step: a loading pair and whether the number is still free.
 */
package com.zalnorio.mvp.view;

/**
 * Phone number step of registration.
 */
public interface RegisterPhoneView extends BaseView {
    void showLoading();

    void hideLoading();

    /**
     * empty is true when no user has the number yet, so it may be registered.
     */
    void showEmptyState(boolean empty);
}
