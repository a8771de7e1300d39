/*
 * Contract for login: a loading pair, the login result as a boxed Boolean, and failures by code.
 */
package com.zalnorio.mvp.view;

/**
 * Login screen.
 */
public interface AccountView extends BaseView {
    void showLoading();

    void hideLoading();

    void onLoginResult(Boolean isCustomer);

    /**
     * A failed login, with the server code to show.
     */
    void onAuthFailed(int code);
}
