/*
 * Turns each sign-in style into the same two-request chain: a blocking ApiClient call that yields
 * a LoginResponse, then a blocking fetch of the Yunxin token. Both requests run inside
 * Flowable.create on the subscribing thread. A non-ok response, a missing payload or a thrown
 * exception becomes onError; otherwise one LoginInfoWrap is emitted and the stream completes. That
 * wrap goes through YunxinManager.loginMapper and then loginResultMapper, which produces the final
 * true or false.
 */
package com.zalnorio.service;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import io.reactivex.functions.Function;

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
     * Last step of every flow. It returns false, without touching AccountManager, when the wrap or
     * its LoginInfo is missing or LoginInfo.valid() is false. Otherwise it passes the user info to
     * updateUserInfo, then calls saveLoginInfo, then AppInitializer.start, in that order, so
     * startup runs after both are handed over.
     */
    private final Function<? super LoginInfoWrap, ? extends Boolean> loginResultMapper = new Function<LoginInfoWrap, Boolean>() {
        @Override
        public Boolean apply(LoginInfoWrap wrap) throws Exception {
            if (wrap == null || wrap.getLoginInfo() == null) return false;
            LoginInfo loginInfo = wrap.getLoginInfo();
            if (!loginInfo.valid()) return false;
            AccountManager.getInstance().updateUserInfo(wrap.getUserInfo());
            AccountManager.getInstance().saveLoginInfo(loginInfo);
            AppInitializer.start();
            return true;
        }
    };

    @Override
    public Flowable<Boolean> loginByAccount(final String account, final String password) {
        // The subscribe body blocks on ApiClient calls, so it runs on whichever thread subscribes.
        // Subscribing on the main thread would block that thread for both requests.
        Flowable<LoginInfoWrap> source = Flowable.create(new FlowableOnSubscribe<LoginInfoWrap>() {
            @Override
            public void subscribe(FlowableEmitter<LoginInfoWrap> emitter) throws Exception {
                try {
                    // blockingFirst waits for the first response; if that Flowable fails, it
                    // throws and the catch below reports the error.
                    AliceResponse<LoginResponse> loginResp = ApiClient.getInstance().loginWithPassword(account, password).blockingFirst();
                    // A non-ok reply is reported with the server's own code and message, and the
                    // token is then never requested.
                    if (!loginResp.isOk()) {
                        emitter.onError(new ApiException(loginResp.getCode(), loginResp.getMsg()));
                        return;
                    }
                    // Requested only after the credential step succeeded.
                    AliceResponse<YunxinAccessToken> tokenResp = ApiClient.getInstance().fetchYunxinToken().blockingFirst();
                    if (!tokenResp.isOk()) {
                        emitter.onError(new ApiException(tokenResp.getCode(), tokenResp.getMsg()));
                        return;
                    }
                    LoginResponse login = loginResp.getData();
                    YunxinAccessToken token = tokenResp.getData();
                    // Payloads are checked only after both requests succeed. An empty payload
                    // yields a locally built ApiException with code 500.
                    if (login == null || token == null) {
                        emitter.onError(new ApiException(500, "data is empty"));
                        return;
                    }
                    LoginInfoWrap wrap = new LoginInfoWrap(login, token);
                    // At most one item is emitted per subscription.
                    emitter.onNext(wrap);
                } catch (Throwable th) {
                    // Catches anything, including errors rethrown by blockingFirst, and forwards
                    // it as onError.
                    emitter.onError(th);
                } finally {
                    // Runs on every path. After onNext it ends the stream normally. After onError
                    // the emitter is already terminated and this call is ignored.
                    emitter.onComplete();
                }
            }
        }, BackpressureStrategy.LATEST);
        // loginMapper runs before loginResultMapper. If either throws, subscribers get onError
        // instead of a Boolean.
        return source.map(YunxinManager.loginMapper).map(loginResultMapper);
    }

    @Override
    public Flowable<Boolean> resetPassword(final String mobile, final String code, final String password) {
        // Same flow as loginByAccount, with changePassword as the first request.
        Flowable<LoginInfoWrap> source = Flowable.create(new FlowableOnSubscribe<LoginInfoWrap>() {
            @Override
            public void subscribe(FlowableEmitter<LoginInfoWrap> emitter) throws Exception {
                try {
                    AliceResponse<LoginResponse> loginResp = ApiClient.getInstance().changePassword(mobile, code, password).blockingFirst();
                    if (!loginResp.isOk()) {
                        emitter.onError(new ApiException(loginResp.getCode(), loginResp.getMsg()));
                        return;
                    }

                    AliceResponse<YunxinAccessToken> tokenResp = ApiClient.getInstance().fetchYunxinToken().blockingFirst();
                    if (!tokenResp.isOk()) {
                        emitter.onError(new ApiException(tokenResp.getCode(), tokenResp.getMsg()));
                        return;
                    }
                    LoginResponse login = loginResp.getData();
                    YunxinAccessToken data = tokenResp.getData();
                    if (login == null || data == null) {
                        emitter.onError(new ApiException(500, "data is empty"));
                        return;
                    }
                    LoginInfoWrap wrap = new LoginInfoWrap(login, data);
                    emitter.onNext(wrap);
                } catch (Throwable th) {
                    emitter.onError(th);
                } finally {
                    emitter.onComplete();
                }
            }
        }, BackpressureStrategy.LATEST);
        return source.map(YunxinManager.loginMapper).map(loginResultMapper);
    }

    @Override
    public Flowable<Boolean> register(String password, String nick, int sex) {
        // Same flow as loginByAccount, with ApiClient.registerUser as the first request.
        Flowable<LoginInfoWrap> k = Flowable.create(new FlowableOnSubscribe<LoginInfoWrap>() {
            @Override
            public void subscribe(FlowableEmitter<LoginInfoWrap> emitter) throws Exception {
                try {
                    // password, nick and sex are captured by the anonymous class, so they must not
                    // be reassigned anywhere in this method.
                    AliceResponse<LoginResponse> loginResp = ApiClient.getInstance().registerUser(password, nick, sex).blockingFirst();
                    if (!loginResp.isOk()) {
                        emitter.onError(new ApiException(loginResp.getCode(), loginResp.getMsg()));
                        return;
                    }
                    AliceResponse<YunxinAccessToken> tokenResp = ApiClient.getInstance().fetchYunxinToken().blockingFirst();
                    if (!tokenResp.isOk()) {
                        emitter.onError(new ApiException(tokenResp.getCode(), tokenResp.getMsg()));
                        return;
                    }
                    LoginResponse login = loginResp.getData();
                    YunxinAccessToken token = tokenResp.getData();
                    if (login == null || token == null) {
                        emitter.onError(new ApiException(500, "data is empty"));
                        return;
                    }
                    LoginInfoWrap wrap = new LoginInfoWrap(login, token);
                    emitter.onNext(wrap);
                } catch (Throwable th) {
                    emitter.onError(th);
                } finally {
                    emitter.onComplete();
                }
            }
        }, BackpressureStrategy.LATEST);
        return k.map(YunxinManager.loginMapper).map(loginResultMapper);
    }

    @Override
    public Flowable<Boolean> loginThirdParty(String platform, String uid, String name, String gender, String iconUrl, String other) {
        // Same flow as loginByAccount, with loginThirdParty as the first request.
        Flowable<LoginInfoWrap> source = Flowable.create(new FlowableOnSubscribe<LoginInfoWrap>() {
            @Override
            public void subscribe(FlowableEmitter<LoginInfoWrap> emitter) throws Exception {
                try {
                    AliceResponse<LoginResponse> loginResp = ApiClient.getInstance().loginThirdParty(platform, uid, name, gender, iconUrl, other).blockingFirst();
                    if (!loginResp.isOk()) {
                        emitter.onError(new ApiException(loginResp.getCode(), loginResp.getMsg()));
                        return;
                    }

                    AliceResponse<YunxinAccessToken> tokenResp = ApiClient.getInstance().fetchYunxinToken().blockingFirst();
                    if (!tokenResp.isOk()) {
                        emitter.onError(new ApiException(tokenResp.getCode(), tokenResp.getMsg()));
                        return;
                    }
                    LoginResponse login = loginResp.getData();
                    YunxinAccessToken token = tokenResp.getData();
                    if (login == null || token == null) {
                        emitter.onError(new ApiException(500, "data is empty"));
                        return;
                    }
                    LoginInfoWrap wrap = new LoginInfoWrap(login, token);
                    emitter.onNext(wrap);
                } catch (Throwable ex) {
                    emitter.onError(ex);
                } finally {
                    emitter.onComplete();
                }
            }
        }, BackpressureStrategy.LATEST);
        return source.map(YunxinManager.loginMapper).map(loginResultMapper);
    }

    @Override
    public Flowable<Boolean> registerByThirdParty() {
        // Takes no credentials; registerByThirdParty is the first request, then the same token step and
        // checks.
        Flowable<LoginInfoWrap> k = Flowable.create(new FlowableOnSubscribe<LoginInfoWrap>() {
            @Override
            public void subscribe(FlowableEmitter<LoginInfoWrap> emitter) throws Exception {
                try {
                    final AliceResponse<LoginResponse> loginResponse = ApiClient.getInstance().registerByThirdParty().blockingFirst();
                    if (!loginResponse.isOk()) {
                        emitter.onError(new ApiException(loginResponse.getCode(), loginResponse.getMsg()));
                        return;
                    }
                    AliceResponse<YunxinAccessToken> yunXinResponse = ApiClient.getInstance().fetchYunxinToken().blockingFirst();
                    if (!yunXinResponse.isOk()) {
                        emitter.onError(new ApiException(yunXinResponse.getCode(), yunXinResponse.getMsg()));
                        return;
                    }
                    LoginResponse response = loginResponse.getData();
                    YunxinAccessToken yunxinToken = yunXinResponse.getData();
                    if (response == null || yunxinToken == null) {
                        emitter.onError(new ApiException(500, "data is empty"));
                        return;
                    }
                    emitter.onNext(new LoginInfoWrap(response, yunxinToken));
                } catch (Throwable th) {
                    emitter.onError(th);
                } finally {
                    emitter.onComplete();
                }
            }
        }, BackpressureStrategy.LATEST);
        return k.map(YunxinManager.loginMapper).map(loginResultMapper);
    }
}
