package com.zalnorio.service;

import b.a.b_2;
import b.a.k_2;
import b.a.l_2;
import b.a.m_2;

import b.a.f.h;

import com.zalnorio.AccountManager;
import com.zalnorio.AppInitializer;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.LoginInfoWrap;
import com.zalnorio.service.response.LoginResponse;
import com.zalnorio.service.response.YunxinAccessToken;
import com.netease.nimlib.sdk.auth.LoginInfo;

class LoginServiceImpl implements LoginService {
    private static final String TAG = "LoginService";
    /**
     * Returns false for a null wrap, null login info or invalid login info; no account state
     * changes on those paths.
     */
    private final h<? super LoginInfoWrap, ? extends Boolean> loginResultMapper = new h<LoginInfoWrap, Boolean>() {
        @Override
        public Boolean a(LoginInfoWrap wrap) throws Exception {
            if (wrap == null || wrap.getLoginInfo() == null) return false;
            LoginInfo loginInfo = wrap.getLoginInfo();
            if (!loginInfo.valid()) return false;
            // Both account writes happen before AppInitializer.start, which runs only on a valid
            // login.
            AccountManager.getInstance().updateUserInfo(wrap.getUserInfo());
            AccountManager.getInstance().saveLoginInfo(loginInfo);
            AppInitializer.start();
            return true;
        }
    };

    @Override
    public k_2<Boolean> loginByAccount(final String account, final String password) {
        // Two requests in sequence: the password login first, then the Yunxin token. The token is
        // never requested if the login fails.
        k_2<LoginInfoWrap> source = k_2.a(new m_2<LoginInfoWrap>() {
            @Override
            public void a(l_2<LoginInfoWrap> emitter) throws Exception {
                try {
                    AliceResponse<LoginResponse> loginResp = ApiClient.getInstance().loginWithPassword(account, password).d();
                    if (!loginResp.isOk()) {
                        // A non-ok response carries the server's own code and message.
                        emitter.a(new ApiException(loginResp.getCode(), loginResp.getMsg()));
                        return;
                    }
                    AliceResponse<YunxinAccessToken> tokenResp = ApiClient.getInstance().fetchYunxinToken().d();
                    if (!tokenResp.isOk()) {
                        emitter.a(new ApiException(tokenResp.getCode(), tokenResp.getMsg()));
                        return;
                    }
                    LoginResponse login = loginResp.getData();
                    YunxinAccessToken token = tokenResp.getData();
                    // Both payloads are required; a missing one is reported as code 500 "data is
                    // empty".
                    if (login == null || token == null) {
                        emitter.a(new ApiException(500, "data is empty"));
                        return;
                    }
                    LoginInfoWrap wrap = new LoginInfoWrap(login, token);
                    emitter.a(wrap);
                } catch (Throwable th) {
                    emitter.a(th);
                } finally {
                    // Runs on every path, including the early returns above and after an error.
                    emitter.V_();
                }
            }
        }, b_2.LATEST);
        // YunxinManager.loginMapper is applied before loginResultMapper; keep this order in every
        // login method.
        return source.o(YunxinManager.loginMapper).o(loginResultMapper);
    }

    @Override
    public k_2<Boolean> loginWithCode(final String account, final String token, final String deviceToken) {
        // Same flow as loginByAccount, with loginWithToken as the first request.
        k_2<LoginInfoWrap> source = k_2.a(new m_2<LoginInfoWrap>() {
            @Override
            public void a(l_2<LoginInfoWrap> emitter) throws Exception {
                try {
                    AliceResponse<LoginResponse> loginResp = ApiClient.getInstance().loginWithToken(account, token, deviceToken).d();
                    if (!loginResp.isOk()) {
                        emitter.a(new ApiException(loginResp.getCode(), loginResp.getMsg()));
                        return;
                    }

                    AliceResponse<YunxinAccessToken> tokenResp = ApiClient.getInstance().fetchYunxinToken().d();
                    if (!tokenResp.isOk()) {
                        emitter.a(new ApiException(tokenResp.getCode(), tokenResp.getMsg()));
                        return;
                    }
                    LoginResponse login = loginResp.getData();
                    YunxinAccessToken data = tokenResp.getData();
                    if (login == null || data == null) {
                        emitter.a(new ApiException(500, "data is empty"));
                        return;
                    }
                    LoginInfoWrap wrap = new LoginInfoWrap(login, data);
                    emitter.a(wrap);
                } catch (Throwable th) {
                    emitter.a(th);
                } finally {
                    emitter.V_();
                }
            }
        }, b_2.LATEST);
        return source.o(YunxinManager.loginMapper).o(loginResultMapper);
    }

    @Override
    public k_2<Boolean> loginWithType(String userId, String password, int source) {
        // Same flow as loginByAccount, with ApiClient.loginWithCode as the first request.
        k_2<LoginInfoWrap> k = k_2.a(new m_2<LoginInfoWrap>() {
            @Override
            public void a(l_2<LoginInfoWrap> emitter) throws Exception {
                try {
                    AliceResponse<LoginResponse> loginResp = ApiClient.getInstance().loginWithCode(userId, password, source).d();
                    if (!loginResp.isOk()) {
                        emitter.a(new ApiException(loginResp.getCode(), loginResp.getMsg()));
                        return;
                    }
                    AliceResponse<YunxinAccessToken> tokenResp = ApiClient.getInstance().fetchYunxinToken().d();
                    if (!tokenResp.isOk()) {
                        emitter.a(new ApiException(tokenResp.getCode(), tokenResp.getMsg()));
                        return;
                    }
                    LoginResponse login = loginResp.getData();
                    YunxinAccessToken token = tokenResp.getData();
                    if (login == null || token == null) {
                        emitter.a(new ApiException(500, "data is empty"));
                        return;
                    }
                    LoginInfoWrap wrap = new LoginInfoWrap(login, token);
                    emitter.a(wrap);
                } catch (Throwable th) {
                    emitter.a(th);
                } finally {
                    emitter.V_();
                }
            }
        }, b_2.LATEST);
        return k.o(YunxinManager.loginMapper).o(loginResultMapper);
    }

    @Override
    public k_2<Boolean> loginWithTicket(String account, String password, String deviceToken, String avatarUrl, String nickName, String thirdParty) {
        // Same flow as loginByAccount, with loginWithExtras as the first request.
        k_2<LoginInfoWrap> source = k_2.a(new m_2<LoginInfoWrap>() {
            @Override
            public void a(l_2<LoginInfoWrap> emitter) throws Exception {
                try {
                    AliceResponse<LoginResponse> loginResp = ApiClient.getInstance().loginWithExtras(account, password, deviceToken, avatarUrl, nickName, thirdParty).d();
                    if (!loginResp.isOk()) {
                        emitter.a(new ApiException(loginResp.getCode(), loginResp.getMsg()));
                        return;
                    }

                    AliceResponse<YunxinAccessToken> tokenResp = ApiClient.getInstance().fetchYunxinToken().d();
                    if (!tokenResp.isOk()) {
                        emitter.a(new ApiException(tokenResp.getCode(), tokenResp.getMsg()));
                        return;
                    }
                    LoginResponse login = loginResp.getData();
                    YunxinAccessToken token = tokenResp.getData();
                    if (login == null || token == null) {
                        emitter.a(new ApiException(500, "data is empty"));
                        return;
                    }
                    LoginInfoWrap wrap = new LoginInfoWrap(login, token);
                    emitter.a(wrap);
                } catch (Throwable ex) {
                    emitter.a(ex);
                } finally {
                    emitter.V_();
                }
            }
        }, b_2.LATEST);
        return source.o(YunxinManager.loginMapper).o(loginResultMapper);
    }

    @Override
    public k_2<Boolean> autoLogin() {
        // Takes no credentials; refreshLogin is the first request, then the same token step and
        // checks.
        k_2<LoginInfoWrap> k = k_2.a(new m_2<LoginInfoWrap>() {
            @Override
            public void a(l_2<LoginInfoWrap> emitter) throws Exception {
                try {
                    final AliceResponse<LoginResponse> loginResponse = ApiClient.getInstance().refreshLogin().d();
                    if (!loginResponse.isOk()) {
                        emitter.a(new ApiException(loginResponse.getCode(), loginResponse.getMsg()));
                        return;
                    }
                    AliceResponse<YunxinAccessToken> yunXinResponse = ApiClient.getInstance().fetchYunxinToken().d();
                    if (!yunXinResponse.isOk()) {
                        emitter.a(new ApiException(yunXinResponse.getCode(), yunXinResponse.getMsg()));
                        return;
                    }
                    LoginResponse response = loginResponse.getData();
                    YunxinAccessToken yunxinToken = yunXinResponse.getData();
                    if (response == null || yunxinToken == null) {
                        emitter.a(new ApiException(500, "data is empty"));
                        return;
                    }
                    emitter.a(new LoginInfoWrap(response, yunxinToken));
                } catch (Throwable th) {
                    emitter.a(th);
                } finally {
                    emitter.V_();
                }
            }
        }, b_2.LATEST);
        return k.o(YunxinManager.loginMapper).o(loginResultMapper);
    }
}
