package com.zalnorio.service;

import io.reactivex.Flowable;

/**
 * Each Boolean is true only when the returned login info passes valid().
 */
public interface LoginService {
    Flowable<Boolean> loginByAccount(String account, String password);
    Flowable<Boolean> loginWithCode(String account, String password, String deviceId);
    Flowable<Boolean> loginWithType(String account, String token, int expire);
    Flowable<Boolean> loginWithTicket(String openId, String deviceToken, String ticket, String avatarUrl, String nickName, String thirdSrv);
    Flowable<Boolean> autoLogin();
}
