package com.zalnorio.service;

import b.a.k_2;

/**
 * Each Boolean is true only when the returned login info passes valid().
 */
public interface LoginService {
    k_2<Boolean> loginByAccount(String account, String password);
    k_2<Boolean> loginWithCode(String account, String password, String deviceId);
    k_2<Boolean> loginWithType(String account, String token, int expire);
    k_2<Boolean> loginWithTicket(String openId, String deviceToken, String ticket, String avatarUrl, String nickName, String thirdSrv);
    k_2<Boolean> autoLogin();
}
