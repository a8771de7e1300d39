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
 * In FriendServiceImpl, getUser, refreshUser and getUserDetail also write the returned user
 * locally. getFriendList is the only method returning the response itself rather than a Flowable.
 */
public interface FriendService {
    Flowable<AliceResponse<UserInfoWrap>> getUser(long uid);
    Flowable<AliceResponse<BooleanResult>> isFriend(long userId, long friendId);
    Flowable<AliceResponse<UserInfoWrap>> getRelatedUser(long userId, long friendId,int relType);
    Flowable<AliceResponse<UserInfoListWrap>> searchUsers(String name);
    Flowable<AliceResponse<UpLocationEntity>> getLocation(String altitude, String longitude);
    Flowable<AliceResponse> sendRequest(String wechat, String contact, String friendId);
    AliceResponse<List<UserInfo>> getFriendList();
    Flowable<AliceResponse<UploadVersionEntity>> checkVersion(String versionId, String deviceKey, String deviceOsArch, String package_id, String platform);
    Flowable<AliceResponse<List<ReportUserReason>>> getReportReasons();
    Flowable<AliceResponse<UserInfoWrap>> refreshUser(long userId);
    Flowable<AliceResponse> getRelation(long friendId, long userId, int relationFlag);
    Flowable<AliceResponse<List<ChatRoomInfoDialogEntity>>> getChatRoomDialogs(String fromUserId);
    Flowable<AliceResponse<Integer>> countUnread(String platform, String userId);
    Flowable<AliceResponse<StringResult>> getConfig();
    Flowable<AliceResponse<UserInfoWrap>> getUserDetail(long uid);
    Flowable<AliceResponse<Boolean>> checkStatus(String toUserId);
    Flowable<AliceResponse<List<UserInfo>>> getUsers();
    Flowable<AliceResponse> updateUserProfile(String nickName,
                                                String sex,
                                                String birth,
                                                String description,
                                                String avatar,
                                                String location);
    Flowable<AliceResponse<Map<String, AccountBindInfo>>> getLabelMap();
}
