/*
 * Declares the contact, blacklist, reporting, search, location, feedback, version-check, chat-room
 * and account-binding calls behind one interface. Every method other than getFriendList returns a
 * Flowable of AliceResponse, so the caller chooses the thread and checks the response code itself.
 * In FriendServiceImpl each call comes from ApiClient, and some add local database writes.
 */
package com.zalnorio.service;

import io.reactivex.Flowable;

import com.zalnorio.AccountBindInfo;
import com.zalnorio.entity.ChatRoomInfoDialogEntity;
import com.zalnorio.entity.ReportUserReason;
import com.zalnorio.entity.UpLocationEntity;
import com.zalnorio.entity.UploadVersionEntity;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.BooleanResult;
import com.zalnorio.service.response.StringResult;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.service.response.UserInfoListWrap;
import com.zalnorio.service.response.UserInfoWrap;

import java.util.List;
import java.util.Map;

/**
 * In FriendServiceImpl, removeContact, addContact and getUserDetail also write the returned user
 * locally. getFriendList is the only method returning the response itself rather than a Flowable.
 */
public interface FriendService {
    Flowable<AliceResponse<UserInfoWrap>> removeContact(long uid);
    Flowable<AliceResponse<BooleanResult>> getBlacklistStatus(long userId, long targetId);
    /**
     * Returns a UserInfoWrap response. FriendServiceImpl forwards it from ApiClient.submitReport
     * without writing anything locally.
     */
    Flowable<AliceResponse<UserInfoWrap>> reportUser(long userId, long targetId,int reason);
    Flowable<AliceResponse<UserInfoListWrap>> searchUsers(String name);
    Flowable<AliceResponse<UpLocationEntity>> reportCurrentPosition(String lng, String lat);
    /**
     * Declared with a raw AliceResponse, as are updateBlacklist and bindAccount, so the payload
     * type is not checked.
     */
    Flowable<AliceResponse> sendFeedback(String imgPaths, String text, String versionName);
    /**
     * In FriendServiceImpl this waits on the calling thread for ApiClient's first response.
     */
    AliceResponse<List<UserInfo>> getFriendList();
    Flowable<AliceResponse<UploadVersionEntity>> checkVersion(String versionId, String deviceKey, String deviceOsArch, String package_id, String platform);
    Flowable<AliceResponse<List<ReportUserReason>>> getReportReasons();
    Flowable<AliceResponse<UserInfoWrap>> addContact(long userId);
    /**
     * In FriendServiceImpl, status is passed to ApiClient.updateRelation as its relation type.
     */
    Flowable<AliceResponse> updateBlacklist(long userId, long targetId, int status);
    Flowable<AliceResponse<List<ChatRoomInfoDialogEntity>>> getHistoryUserList(String roomId);
    Flowable<AliceResponse<Integer>> getPushUserNum(String lng, String lat);
    Flowable<AliceResponse<StringResult>> generateInvitationCode();
    Flowable<AliceResponse<UserInfoWrap>> getUserDetail(long uid);
    Flowable<AliceResponse<Boolean>> deleteChatRoom(String roomId);
    Flowable<AliceResponse<List<UserInfo>>> getBlacklist();
    Flowable<AliceResponse> bindAccount(String platform,
                                                String uid,
                                                String name,
                                                String gender,
                                                String iconUrl,
                                                String other);
    Flowable<AliceResponse<Map<String, AccountBindInfo>>> getAccountBindInfo();
}
