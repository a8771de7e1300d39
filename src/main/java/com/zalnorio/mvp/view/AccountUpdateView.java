/*
 * Contract with a loading pair and a single success callback; failures arrive through BaseView.
 */
package com.zalnorio.mvp.view;

/**
 * Screen that sends an account update (the feedback screen) and closes once it succeeds.
 */
public interface AccountUpdateView extends BaseView {
    void showLoading();

    void hideLoading();

    void onUpdateSuccess();
}
