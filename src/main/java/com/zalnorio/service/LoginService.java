/*
 * Declares the sign-in flows (password login, password reset, registration, and third-party login
 * or registration), each as a Flowable of Boolean.
 */
package com.zalnorio.service;

import io.reactivex.Flowable;

public interface LoginService {
    Flowable<Boolean> loginByAccount(String account, String password);
    Flowable<Boolean> resetPassword(String mobile, String code, String password);
    Flowable<Boolean> register(String password, String nick, int sex);
    Flowable<Boolean> loginThirdParty(String platform, String uid, String name, String gender, String iconUrl, String other);
    Flowable<Boolean> registerByThirdParty();
}
