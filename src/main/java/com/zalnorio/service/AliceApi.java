/*
 * Declares the app's HTTP endpoints as a Retrofit service: each method maps one server path to a
 * request and returns a Flowable that emits the decoded AliceResponse envelope. The envelope is
 * typed by the payload it carries, or left raw where no payload type is given. GET methods put
 * their arguments in the URL as @Query parameters. @FormUrlEncoded POST methods send their @Field
 * arguments as name=value pairs in the request body. Parameter names are sent exactly as written,
 * so spellings such as userid, touserid, statu and invitaCode have to stay as they are.
 */
package com.zalnorio.service;

import io.reactivex.Flowable;

import com.zalnorio.AccountBindInfo;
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

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AliceApi {
    @GET("api/reportinfor/getDictionaryList")
    Flowable<AliceResponse<List<ReportUserReason>>> getReportReasons();

    /**
     * The doubles are turned into strings for the body, and the raw AliceResponse type means the
     * envelope's data field is not decoded into any particular type.
     */
    @FormUrlEncoded
    @POST("api/common/uploadLocation")
    Flowable<AliceResponse> uploadLocation(@Field("lng") double lng, @Field("lat") double lat);

    /**
     * 创建聊天室推荐定位接口
     *
     * @param lng  经度
     * @param lat  纬度
     * @param type 聊天室类型
     * @return 位置
     */
    @GET("api/chatroom/recommendPosition")
    Flowable<AliceResponse<GeoPoint>> recommendPosition(@Query("lng") double lng, @Query("lat") double lat, @Query("type") int type, @Query("index") long index);

    /**
     * ChatRoomServiceImpl.createChatRoom runs a call of this name first and goes on to creation
     * only when the envelope is ok and its data's result flag is true; coordinates here are int
     * while createChatRoom's are long.
     */
    @GET("api/chatroom/checkPosition")
    Flowable<AliceResponse<CheckResult>> checkPosition(@Query("x") int x, @Query("y") int y);

    /**
     * Shares the api/login path with loginByMobile; the two requests differ only in whether the
     * account is identified by an int aliceId field or a mobile string field.
     */
    @FormUrlEncoded
    @POST("api/login")
    Flowable<AliceResponse<LoginResponse>> loginByAliceId(@Field("aliceId") int aliceId, @Field("password") String password);

    @GET("api/user/info")
    Flowable<AliceResponse<UserInfoWrap>> getUserInfo(@Query("userId") long userId);

    /**
     * Both ids go into the form body under the lowercase names userid and touserid, and the
     * BooleanResult data carries the server's boolean reply.
     */
    @FormUrlEncoded
    @POST("api/backlist/getStatusBlacklist")
    Flowable<AliceResponse<BooleanResult>> getStatusBlacklist(@Field("userid") long userId, @Field("touserid") long otherId);

    @FormUrlEncoded
    @POST("api/reportinfor/submitReportinFormation")
    Flowable<AliceResponse<UserInfoWrap>> submitReport(@Field("userid") long userid, @Field("touserid") long touserid, @Field("value") int value);

    /**
     * The area is given as a rectangle of x, y, width and height, all long, unlike the int
     * coordinates of checkPosition.
     */
    @GET("api/chatroom/recommendList")
    Flowable<AliceResponse<ChatRoomListWrap>> recommendChatRooms(@Query("x") long x, @Query("y") long y, @Query("width") long width, @Query("height") long height);

    /**
     * 创建一个聊天室
     */
    @FormUrlEncoded
    @POST("api/chatroom/create")
    Flowable<AliceResponse<CharRoomInfoWrap>> createChatRoom(@Field("x") long x, @Field("y") long y, @Field("title") String title, @Field("address") String address,
                                                        @Field("country") String country, @Field("province") String province, @Field("city") String city,
                                                        @Field("district") String district, @Field("generalize") String generalize, @Field("lng") String lng,
                                                        @Field("lat") String lat, @Field("type") String type);

    @GET("api/chatroom/message/list")
    Flowable<AliceResponse<List<AliceMsg>>> getChatRoomMessages(@Query("chatroomId") long roomId, @Query("cursor") Long cursor, @Query("size") int size);

    @FormUrlEncoded
    @POST("api/message/add/text")
    Flowable<AliceResponse<AliceMsgWrap>> addTextMessage(@Field("toUserId") long userId, @Field("content") String content);

    @FormUrlEncoded
    @POST("api/message/add/image")
    Flowable<AliceResponse<AliceMsgWrap>> addImageMessage(@Field("toUserId") long userId, @Field("imageUrl") String imageUrl, @Field("imageWidth") int width, @Field("imageHeight") int height);

    @FormUrlEncoded
    @POST("api/message/add/video")
    Flowable<AliceResponse<AliceMsgWrap>> addVideoMessage(@Field("toUserId") long userId, @Field("videoUrl") String videoUrl, @Field("videoWidth") int width, @Field("videoHeight") int height, @Field("duration") long duration);

    /**
     * Chat-room message variants address a chatroomId instead of a toUserId and add a distance
     * field sent as a string; the width, height and duration fields match the one-to-one video
     * call.
     */
    @FormUrlEncoded
    @POST("api/chatroom/message/add/video")
    Flowable<AliceResponse<AliceMsgWrap>> addChatRoomVideoMessage(@Field("chatroomId") long roomId, @Field("videoUrl") String videoUrl, @Field("videoWidth") int width, @Field("videoHeight") int height, @Field("duration") long duration, @Field("distance") String distance);

    @FormUrlEncoded
    @POST("api/chatroom/message/add/image")
    Flowable<AliceResponse<AliceMsgWrap>> addChatRoomImageMessage(@Field("chatroomId") long roomId, @Field("imageUrl") String imageUrl, @Field("imageWidth") int width, @Field("imageHeight") int height,@Field("distance") String distance);

    @FormUrlEncoded
    @POST("api/message/add/voice")
    Flowable<AliceResponse<AliceMsgWrap>> addVoiceMessage(@Field("toUserId") long userId, @Field("voiceUrl") String voiceUrl, @Field("duration") long duration);

    @FormUrlEncoded
    @POST("api/chatroom/message/add/voice")
    Flowable<AliceResponse<AliceMsgWrap>> addChatRoomVoiceMessage(@Field("chatroomId") long roomId, @Field("voiceUrl") String voiceUrl, @Field("duration") long duration,@Field("distance") String distance);

    @FormUrlEncoded
    @POST("api/chatroom/message/add/text")
    Flowable<AliceResponse<AliceMsgWrap>> addChatRoomTextMessage(@Field("chatroomId") long roomId, @Field("content") String content,@Field("distance") String distance);

    @GET("api/search/user")
    Flowable<AliceResponse<UserInfoListWrap>> searchUser(@Query("keyword") String keyword);

    @FormUrlEncoded
    @POST("api/user/updatePersonal")
    Flowable<AliceResponse<UserInfoWrap>> updatePersonal(@Field("nick") String nick, @Field("sex") int sex, @Field("description") String desc, @Field("birthday") long birthDay, @Field("avatar") String avatar);

    @FormUrlEncoded
    @POST("api/common/sendCode")
    Flowable<AliceResponse> sendCode(@Field("nationCode") String nationCode, @Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("api/user/registerUser")
    Flowable<AliceResponse<LoginResponse>> registerUser(@Field("password") String password, @Field("nick") String nick, @Field("sex") int sex);

    @FormUrlEncoded
    @POST("api/user/changePassword")
    Flowable<AliceResponse<LoginResponse>> changePassword(@Field("mobile") String mobile, @Field("code") String code, @Field("password") String password);

    @FormUrlEncoded
    @POST("api/user/updatePersonal")
    Flowable<AliceResponse> updatePersonalRaw(@Field("nick") String nick, @Field("sex") String sex, @Field("description") String desc, @Field("birthday") String birthDay, @Field("avatar") String path);


    /**
     * Takes the same six fields as bindAccount, but this one decodes a LoginResponse while
     * bindAccount leaves the envelope data untyped.
     */
    @FormUrlEncoded
    @POST("api/login/thirdParty")
    Flowable<AliceResponse<LoginResponse>> loginThirdParty(@Field("platform") String platform, @Field("uid") String uid, @Field("name") String name, @Field("gender") String gender, @Field("iconurl") String iconUrl, @Field("other") String other);

    @GET("api/message/session/list")
    Flowable<AliceResponse<List<Session>>> getSessionList(@Query("stranger") boolean stranger, @Query("cursor") Long cursor, @Query("size") int size);

    /**
     * Retrofit expands the varargs into one chatroomIds[] parameter per id, with the name
     * URL-encoded; for example ids 7 and 9 give two chatroomIds[] entries, and no ids gives no
     * parameter.
     */
    @GET("api/chatroom/listByIds")
    Flowable<AliceResponse<ChatRoomListWrap>> getChatRoomsByIds(@Query("chatroomIds[]") long... ids);

    /**
     * The Long array is sent as one withUserIds[] body pair per element, and null elements are
     * skipped by Retrofit.
     */
    @FormUrlEncoded
    @POST("api/message/session/delete")
    Flowable<AliceResponse> deleteSessions(@Field("withUserIds[]") Long[] ids);

    @GET("api/contactBook/list")
    Flowable<AliceResponse<List<UserInfo>>> getContactList();

    @FormUrlEncoded
    @POST("api/contactBook/add")
    Flowable<AliceResponse<UserInfoWrap>> addContact(@Field("userId") long id);

    @FormUrlEncoded
    @POST("api/backlist/addBackListToBack")
    Flowable<AliceResponse> addToBlacklist(@Field("userid") long userId, @Field("touserid") long otherId, @Field("statu") int status);

    @GET("api/message/list")
    Flowable<AliceResponse<List<AliceMsg>>> getMessageList(@Query("withUserId") long id, @Query("cursor") Long cursor, @Query("size") int size);

    /**
     * The picture, voice and video upload-token calls differ only in path; each passes the file
     * name as a query parameter and decodes an UploadToken.
     */
    @GET("api/upload/token/picture")
    Flowable<AliceResponse<UploadToken>> getPictureUploadToken(@Query("fileName") String fileName);

    @FormUrlEncoded
    @POST("api/login")
    Flowable<AliceResponse<LoginResponse>> loginByMobile(@Field("mobile") String mobile, @Field("password") String password);

    @FormUrlEncoded
    @POST("api/helpImprove/savePictureInfo")
    Flowable<AliceResponse> savePictureInfo(@Field("pathImgs") String imgPaths, @Field("userText") String text, @Field("appVersion") String versionName);

    /**
     * All five values are strings, including userId, which other endpoints send as a long.
     */
    @FormUrlEncoded
    @POST("api/buriedPoint/ota/upload")
    Flowable<AliceResponse<UploadVersionEntity>> uploadOtaInfo(@Field("userId") String userId, @Field("aliceId") String aliceId, @Field("devId") String devId, @Field("devInfo") String devInfo, @Field("version") String versionName);

    @FormUrlEncoded
    @POST("api/user/bindAccount")
    Flowable<AliceResponse> bindAccount(@Field("platform") String platform, @Field("uid") String uid, @Field("name") String name, @Field("gender") String gender, @Field("iconurl") String iconUrl, @Field("other") String other);

    @GET("api/yunxin/token")
    Flowable<AliceResponse<YunxinAccessToken>> getYunxinToken();

    @FormUrlEncoded
    @POST("api/contactBook/remove")
    Flowable<AliceResponse<UserInfoWrap>> removeContact(@Field("userId") long id);

    @GET("api/upload/token/voice")
    Flowable<AliceResponse<UploadToken>> getVoiceUploadToken(@Query("fileName") String fileName);

    @FormUrlEncoded
    @POST("api/common/verifyCode")
    Flowable<AliceResponse<BooleanResult>> verifyCode(@Field("mobile") String mobile, @Field("code") String varCode);

    /**
     * Uses the same path as getSessionList but sends no query parameters, so none of stranger,
     * cursor or size appears in the URL.
     */
    @GET("api/message/session/list")
    Flowable<AliceResponse<List<Session>>> getSession();

    @FormUrlEncoded
    @POST("api/chatroom/enter")
    Flowable<AliceResponse<CharRoomInfoWrap>> enterChatRoom(@Field("chatroomId") long id);


    @GET("api/upload/token/video")
    Flowable<AliceResponse<UploadToken>> getVideoUploadToken(@Query("fileName") String fileName);

    /**
     * Both arguments are strings and the envelope data is untyped; a null lastStamp or getType is
     * left out of the URL.
     */
    @GET("api/configRegion/getList")
    Flowable<AliceResponse> getConfigRegionList(@Query("lastStamp") String lastStamp, @Query("getType") String getType);

    @POST("api/user/registerUserByThirdParty")
    Flowable<AliceResponse<LoginResponse>> registerByThirdParty();

    @FormUrlEncoded
    @POST("api/chatroom/exit")
    Flowable<AliceResponse<CharRoomInfoWrap>> exitChatRoom(@Field("chatroomId") long roomId);

    @FormUrlEncoded
    @POST("api/invitation/verificationInvitationCode")
    Flowable<AliceResponse<BooleanResult>> verifyInvitationCode(@Field("invitaCode") String invitaCode);

    /**
     * Sends lng and lat as strings and decodes an UpLocationEntity, while uploadLocation posts
     * doubles to a different path with untyped data.
     */
    @FormUrlEncoded
    @POST("api/user/reportCurrentPosition")
    Flowable<AliceResponse<UpLocationEntity>> reportCurrentPosition(@Field("lng") String lng, @Field("lat") String lat);

    @GET("api/invitation/generateCode")
    Flowable<AliceResponse<StringResult>> generateInvitationCode();

    /**
     * ChatRoomServiceImpl's heartbeat calls a method of this name every five seconds and pushes
     * each ok reply's CharRoomInfoWrap to its room observers.
     */
    @FormUrlEncoded
    @POST("api/chatroom/heartbeat")
    Flowable<AliceResponse<CharRoomInfoWrap>> chatRoomHeartbeat(@Field("chatroomId") long roomId);

    /**
     * Unlike enterChatRoom and exitChatRoom, this method and deleteChatRoom take the room id as a
     * String.
     */
    @GET("api/chatroom/getHistoryUserList")
    Flowable<AliceResponse<List<ChatRoomInfoDialogEntity>>> getHistoryUserList(@Query("chatroomId") String roomId);

    @FormUrlEncoded
    @POST("api/chatroom/getPushUserNum")
    Flowable<AliceResponse<Integer>> getPushUserNum(@Field("lng") String lng, @Field("lat") String lat);

    @GET("api/backlist/getBlacklistByuserid")
    Flowable<AliceResponse<List<UserInfo>>> getBlacklist();

    @GET("api/message/session/info")
    Flowable<AliceResponse<SessionWrap>> getSessionInfo(@Query("withUserId") long accid);


    @FormUrlEncoded
    @POST("api/chatroom/deleteChatroom")
    Flowable<AliceResponse<Boolean>> deleteChatRoom(@Field("chatroomId") String chatroomId);

    @FormUrlEncoded
    @POST("api/message/read")
    Flowable<AliceResponse> markMessageRead(@Field("messageId") long id);

    @GET("api/user/getAccountBindInfo")
    Flowable<AliceResponse<Map<String,AccountBindInfo>>> getAccountBindInfo();
}
