/*
 * Wraps the Retrofit interface AliceApi behind one eagerly built instance that shares a single
 * OkHttp client, whose cookie jar is persisted in shared preferences. Most methods pass their
 * arguments straight to the matching AliceApi call and return its Flowable unchanged. The
 * login-type calls also map the response through loginCallback, which stores the returned access
 * token as a cookie so later requests from the same client send it. logout clears that jar. The
 * class also owns an upload manager configured for chunked uploads.
 */
package com.zalnorio.service;

import android.content.Context;

import io.reactivex.Flowable;

import com.zalnorio.AccountBindInfo;
import com.zalnorio.App;
import com.zalnorio.entity.ChatRoomInfoDialogEntity;
import com.zalnorio.entity.ReportUserReason;
import com.zalnorio.entity.UpLocationEntity;
import com.zalnorio.entity.UploadVersionEntity;
import com.zalnorio.service.response.AliceMsg;
import com.zalnorio.service.response.AliceMsgWrap;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.BooleanResult;
import com.zalnorio.service.response.CharRoomInfoWrap;
import com.zalnorio.service.response.ChatRoomListWrap;
import com.zalnorio.service.response.CheckResult;
import com.zalnorio.service.response.GeoPoint;
import com.zalnorio.service.response.LoginResponse;
import com.zalnorio.service.response.Session;
import com.zalnorio.service.response.SessionWrap;
import com.zalnorio.service.response.StringResult;
import com.zalnorio.service.response.UploadToken;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.service.response.UserInfoListWrap;
import com.zalnorio.service.response.UserInfoWrap;
import com.zalnorio.service.response.YunxinAccessToken;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Built when the class is first loaded, so App.getAppContext() must already return a usable
     * context at that point.
     */
    private static final ApiClient INSTANCE = new ApiClient();
    private final Retrofit retrofit;
    private final AliceApi api;
    private final PersistentCookieJar cookieJar;
    private final UploadManager uploadManager;

    public UploadManager getUploadManager() {
        return uploadManager;
    }

    private ApiClient() { Context context = App.getAppContext();
        // Cookies are held in memory and in shared preferences, so a saved token survives an app
        // restart until logout clears it.
        cookieJar
                = new PersistentCookieJar(
                new SetCookieCache(),
                new SharedPrefsCookiePersistor(context)
        );
        okhttp3.logging.HttpLoggingInterceptor interceptor;
        interceptor = new okhttp3.logging.HttpLoggingInterceptor();
        interceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
        // Read and connect timeouts are both 15 seconds; passing this cookie jar is what lets the
        // cookie saved by loginCallback reach every request.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(15000L, TimeUnit.MILLISECONDS)
                .connectTimeout(15000L, TimeUnit.MILLISECONDS)
                .cookieJar(cookieJar)
                .build();
        // The base URL can be overridden with the zalnorio.api.url system property, read once
        // here; loginCallback reads the same property and default again to get the cookie host.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("zalnorio.api.url", "https://api.chatservice.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
        // Every request method below goes through this one generated AliceApi proxy; Retrofit's
        // RxJava2 adapter makes the call only when the returned Flowable is subscribed.
        api = retrofit.create(AliceApi.class);
        // With these sizes a 3 MiB file, which is above the 1 MiB threshold, is sent in six 512
        // KiB pieces.
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时
                .useHttps(true)               // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时
                .build();
        uploadManager = new UploadManager(config);
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * Shared by the five login-type calls; it returns every response unchanged and only adds the
     * cookie as a side effect.
     */
    private io.reactivex.functions.Function<AliceResponse<LoginResponse>, AliceResponse<LoginResponse>> loginCallback
            = new io.reactivex.functions.Function<AliceResponse<LoginResponse>, AliceResponse<LoginResponse>>() {
        @Nullable
        @Override
        public AliceResponse<LoginResponse> apply(@Nullable AliceResponse<LoginResponse> response) {
            // A null or non-ok response saves nothing, so any earlier token cookie stays in the
            // jar.
            if (response != null && response.isOk()) {
                LoginResponse loginResponse = response.getData();
                // The host comes from the same property and default as the base URL, and
                // hostOnlyDomain makes the cookie match that exact host and not its subdomains.
                final String host = URI.create(System.getProperty("zalnorio.api.url", "https://api.chatservice.example/")).getHost();
                List<okhttp3.Cookie> cookies = new ArrayList<>();
                //登录成功后把 access_token 存入 cookie
                okhttp3.Cookie cookie = new okhttp3.Cookie.Builder()
                        .name("access_token")
                        .value(loginResponse.getAccessToken().getAccessToken())
                        .hostOnlyDomain(host)
                        .expiresAt(253402300799999L)
                        .build();
                cookies.add(cookie);

                // Saving against the base URL stores the cookie as if the server had set it;
                // because the name, domain and path are the same each time, a later login replaces
                // the earlier access_token cookie.
                cookieJar.saveFromResponse(retrofit.baseUrl(), cookies);
            }
            return response;
        }
    };

    /**
     * The cookie is saved inside map, so it is in the jar before the subscriber sees the
     * successful response.
     */
    public Flowable<AliceResponse<LoginResponse>> registerUser(String password, String nick,  int sex) {
        return api.registerUser(password, nick,  sex).map(loginCallback);
    }

    public Flowable<AliceResponse<LoginResponse>> loginWithPassword(String mobile, String password) {
        return api.loginByMobile(mobile, password).map(loginCallback);
    }

    public Flowable<AliceResponse<LoginResponse>> changePassword(String mobile, String code, String password) {
        return api.changePassword(mobile, code, password).map(loginCallback);
    }

    /**
     * Returns an untyped AliceResponse; no payload type is fixed for this call.
     */
    public Flowable<AliceResponse> requestVerifyCode(String nationCode, String mobile) {
        return api.sendCode(nationCode, mobile);
    }

    public Flowable<AliceResponse<UserInfoWrap>> updatePersonal(String nick, int sex, long birthday, String desc, String avatar) {
        // The API method takes the description before the birthday, the reverse of this method's parameter
        // order.
        return api.updatePersonal(nick,sex, desc, birthday, avatar);
    }

    /**
     * Coordinates are whole-number longs in this call, unlike the double coordinates of
     * reportLocation and fetchGeoPoint; longitude comes before latitude.
     */
    public Flowable<AliceResponse<ChatRoomListWrap>> fetchChatRooms(long lastRoomId, long longitude, long latitude, long userId) {
        return api.recommendChatRooms(lastRoomId, longitude, latitude, userId);
    }

    public Flowable<AliceResponse<UserInfoWrap>> fetchUser(long userId) {
        return api.getUserInfo(userId);
    }

    public Flowable<AliceResponse<List<ReportUserReason>>> fetchReportReasons() {
        return api.getReportReasons();
    }

    public Flowable<AliceResponse<UserInfoWrap>> submitReport(long userId, long targetId, int reportType) {
        return api.submitReport(userId, targetId, reportType);
    }

    /**
     * Asks the blacklist-status endpoint about this user and target; the answer comes back as a
     * BooleanResult.
     */
    public Flowable<AliceResponse<BooleanResult>> checkRelation(long userId, long targetId) {
        return api.getStatusBlacklist(userId, targetId);
    }

    /**
     * Sends to addToBlacklist with opMode passed through unchanged.
     */
    public Flowable<AliceResponse> updateRelation(long userId, long targetId, int opMode) {
        return api.addToBlacklist(userId, targetId, opMode);
    }

    public Flowable<AliceResponse<UserInfoListWrap>> fetchUserInfoList(String userPhone) {
        return api.searchUser(userPhone);
    }

    public Flowable<AliceResponse> reportLocation(double userLongitude, double userLatitude) {
        return api.uploadLocation(userLongitude, userLatitude);
    }

    public Flowable<AliceResponse<List<UserInfo>>> fetchUserList() {
        return api.getContactList();
    }

    public Flowable<AliceResponse<UserInfoWrap>> addContact(long userId) {
        return api.addContact(userId);
    }

    public Flowable<AliceResponse<UserInfoWrap>> removeContact(long userId) {
        return api.removeContact(userId);
    }

    /**
     * Twelve arguments are forwarded by position and several neighbouring ones are Strings, so a
     * swapped pair would still compile but send the wrong fields.
     */
    public Flowable<AliceResponse<CharRoomInfoWrap>> createChatRoom(long roomCoverImage, long userId, String roomName, String roomBgColor, String roomDescription, String roomNotice, String roomPassword, String roomProtocols, String roomTags, String tag1, String tag2, String tag3) {
        return api.createChatRoom(roomCoverImage, userId, roomName, roomBgColor, roomDescription, roomNotice, roomPassword, roomProtocols, roomTags, tag1, tag2, tag3);
    }

    public Flowable<AliceResponse<YunxinAccessToken>> fetchYunxinToken() {
        return api.getYunxinToken();
    }

    /**
     * lastTimestamp is boxed so callers can pass null; it is forwarded exactly as given.
     */
    public Flowable<AliceResponse<List<AliceMsg>>> fetchMessages(long userId, Long lastTimestamp, int size) {
        return api.getChatRoomMessages(userId, lastTimestamp, size);
    }

    /**
     * Enter, exit and heartbeat each take only the room id and return the same room-info wrapper
     * type.
     */
    public Flowable<AliceResponse<CharRoomInfoWrap>> enterChatRoom(long roomId) {
        return api.enterChatRoom(roomId);
    }

    public Flowable<AliceResponse<CharRoomInfoWrap>> exitChatRoom(long roomId) {
        return api.exitChatRoom(roomId);
    }

    public Flowable<AliceResponse<CharRoomInfoWrap>> chatRoomHeartbeat(long roomId) {
        return api.chatRoomHeartbeat(roomId);
    }

    public Flowable<AliceResponse<UploadToken>> fetchUploadToken(String picInfo) {
        return api.getPictureUploadToken(picInfo);
    }

    /**
     * Package-private, like the other non-public upload-token, add*Message and markMessageRead
     * methods, so only classes in com.zalnorio.service can call them.
     */
    Flowable<AliceResponse<UploadToken>> getVoiceUploadToken(String fileName) {
        return api.getVoiceUploadToken(fileName);
    }

    Flowable<AliceResponse<UploadToken>> getVideoUploadToken(String fileName) {
        return api.getVideoUploadToken(fileName);
    }

    Flowable<AliceResponse<AliceMsgWrap>> addChatRoomTextMessage(long roomId, String content, String distance) {
        return api.addChatRoomTextMessage(roomId, content, distance);
    }

    Flowable<AliceResponse<AliceMsgWrap>> addChatRoomImageMessage(long roomId, String imageUrl, int imageWidth, int imageHeight, String distance) {
        return api.addChatRoomImageMessage(roomId, imageUrl, imageWidth, imageHeight, distance);
    }

    Flowable<AliceResponse<AliceMsgWrap>> addChatRoomVoiceMessage(long roomId, String voiceUrl, long duration, String distance) {
        return api.addChatRoomVoiceMessage(roomId, voiceUrl, duration, distance);
    }

    Flowable<AliceResponse<AliceMsgWrap>> addChatRoomVideoMessage(long roomId, String videoUrl, int videoWidth, int videoHeight, long duration, String distance) {
        return api.addChatRoomVideoMessage(roomId, videoUrl, videoWidth, videoHeight, duration, distance);
    }

    /**
     * The varargs ids are passed on as a long array; a call with no ids passes an empty array.
     */
    public Flowable<AliceResponse<ChatRoomListWrap>> fetchChatRoomsByIds(long... ids) {
        return api.getChatRoomsByIds(ids);
    }

    /**
     * Coordinates are doubles, longitude first; searchRadius and searchTimestamp are passed
     * through unchanged.
     */
    public Flowable<AliceResponse<GeoPoint>> fetchGeoPoint(double userLongitude, double userLatitude, int searchRadius, long searchTimestamp) {
        return api.recommendPosition(userLongitude, userLatitude, searchRadius, searchTimestamp);
    }

    public Flowable<AliceResponse<CheckResult>> checkPosition(int x, int y) {
        return api.checkPosition(x, y);
    }

    /**
     * All three arguments are forwarded unchanged; the boxed timestamp lets a caller pass null.
     */
    public Flowable<AliceResponse<List<Session>>> fetchSessions(boolean isOpenSession, Long lastUpdateTimestamp, int size) {
        return api.getSessionList(isOpenSession, lastUpdateTimestamp, size);
    }

    /**
     * sessionIds is a boxed Long array and is passed through as is.
     */
    public Flowable<AliceResponse> deleteSessions(Long[] sessionIds) {
        return api.deleteSessions(sessionIds);
    }

    public Flowable<AliceResponse<List<Session>>> fetchLatestSession() {
        return api.getSession();
    }

    public Flowable<AliceResponse<List<AliceMsg>>> fetchMessagesBefore(long userId, Long lastTimestamp, int count) {
        return api.getMessageList(userId, lastTimestamp, count);
    }

    Flowable<AliceResponse<AliceMsgWrap>> addTextMessage(long userId, String content) {
        return api.addTextMessage(userId, content);
    }

    Flowable<AliceResponse<AliceMsgWrap>> addImageMessage(long userId, String imageUrl, int imageWidth, int imageHeight) {
        return api.addImageMessage(userId, imageUrl, imageWidth, imageHeight);
    }

    Flowable<AliceResponse<AliceMsgWrap>> addVoiceMessage(long userId, String voiceUrl, int duration) {
        return api.addVoiceMessage(userId, voiceUrl, duration);
    }

    Flowable<AliceResponse<AliceMsgWrap>> addVideoMessage(long userId, String videoUrl, int videoWidth, int videoHeight, int duration) {
        return api.addVideoMessage(userId, videoUrl, videoWidth, videoHeight, duration);
    }

    Flowable<AliceResponse> markMessageRead(long messageId) {
        return api.markMessageRead(messageId);
    }

    public Flowable<AliceResponse<SessionWrap>> fetchSessionWrap(long userId) {
        return api.getSessionInfo(userId);
    }


    /**
     * Only clears stored cookies, including the access_token cookie set by loginCallback; nothing
     * is sent to the server and the upload manager is untouched.
     */
    public void logout() {
        cookieJar.clear();
    }

    public Flowable<AliceResponse<BooleanResult>> verifyCode(String mobile, String code) {
        return api.verifyCode(mobile, code);
    }

    public Flowable<AliceResponse<BooleanResult>> verifyInvitationCode(String invitationCode) {
        return api.verifyInvitationCode(invitationCode);

    }

    /**
     * Third-party login goes through loginCallback, so a successful response stores the token
     * cookie just as password login does.
     */
    public Flowable<AliceResponse<LoginResponse>> loginThirdParty(String platform, String uid, String name, String gender, String iconUrl, String other) {
        return api.loginThirdParty(platform, uid, name, gender, iconUrl, other).map(loginCallback);
    }

    public Flowable<AliceResponse<LoginResponse>> registerByThirdParty() {
        return api.registerByThirdParty().map(loginCallback);
    }


    public Flowable<AliceResponse<StringResult>> generateInvitationCode() {
        return api.generateInvitationCode();
    }

    /**
     * Both parameters are strings; FetchAreaService passes its stored stamp and a type here and
     * waits for the result with blockingFirst.
     */
    public Flowable<AliceResponse> getConfigRegionList(String lastStamp, String type) {
        return api.getConfigRegionList(lastStamp, type);
    }

    public Flowable<AliceResponse<List<UserInfo>>> getBlacklist() {
        return api.getBlacklist();
    }

    public Flowable<AliceResponse> savePictureInfo(String imgPaths, String text, String versionName) {
        return api.savePictureInfo(imgPaths, text, versionName);
    }

    public Flowable<AliceResponse<Map<String, AccountBindInfo>>> getAccountBindInfo() {
        return api.getAccountBindInfo();
    }

    /**
     * Takes the same parameters as loginThirdParty, but the result is not mapped through
     * loginCallback, so no cookie is saved.
     */
    public Flowable<AliceResponse> bindAccount(String platform, String uid, String name, String gender, String iconUrl, String other) {
        return api.bindAccount(platform, uid, name,gender,iconUrl,other);
    }

    public Flowable<AliceResponse<UploadVersionEntity>> checkUpdate(String packageName, String packageVersionName, String packageVersionCode, String preVersionCode, String otaVersionCode) {
        return api.uploadOtaInfo(packageName, packageVersionName, packageVersionCode, preVersionCode, otaVersionCode);
    }

    /**
     * Coordinates are strings here, with longitude before latitude.
     */
    public Flowable<AliceResponse<UpLocationEntity>> reportCurrentPosition(String longitude, String latitude) {
        return api.reportCurrentPosition(longitude, latitude);
    }

    public Flowable<AliceResponse<List<ChatRoomInfoDialogEntity>>> getHistoryUserList(String roomId) {
        return api.getHistoryUserList(roomId);
    }

    public Flowable<AliceResponse<Boolean>> deleteChatRoom(String roomId) {
        return api.deleteChatRoom(roomId);
    }

    /**
     * lng and lat are passed as strings in that order.
     */
    public Flowable<AliceResponse<Integer>> getPushUserNum(String lng , String lat) {
        return api.getPushUserNum(lng,lat);
    }
}
