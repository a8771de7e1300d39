package com.zalnorio.service;

import b.a.k_2;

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
 * locally. getFriendList is the only method returning the response itself rather than a k_2.
 */
public interface FriendService {
    k_2<AliceResponse<UserInfoWrap>> getUser(long uid);
    k_2<AliceResponse<BooleanResult>> isFriend(long userId, long friendId);
    k_2<AliceResponse<UserInfoWrap>> getRelatedUser(long userId, long friendId,int relType);
    k_2<AliceResponse<UserInfoListWrap>> searchUsers(String name);
    k_2<AliceResponse<UpLocationEntity>> getLocation(String altitude, String longitude);
    k_2<AliceResponse> sendRequest(String wechat, String contact, String friendId);
    AliceResponse<List<UserInfo>> getFriendList();
    k_2<AliceResponse<UploadVersionEntity>> checkVersion(String versionId, String deviceKey, String deviceOsArch, String package_id, String platform);
    k_2<AliceResponse<List<ReportUserReason>>> getReportReasons();
    k_2<AliceResponse<UserInfoWrap>> refreshUser(long userId);
    k_2<AliceResponse> getRelation(long friendId, long userId, int relationFlag);
    k_2<AliceResponse<List<ChatRoomInfoDialogEntity>>> getChatRoomDialogs(String fromUserId);
    k_2<AliceResponse<Integer>> countUnread(String platform, String userId);
    k_2<AliceResponse<StringResult>> getConfig();
    k_2<AliceResponse<UserInfoWrap>> getUserDetail(long uid);
    k_2<AliceResponse<Boolean>> checkStatus(String toUserId);
    k_2<AliceResponse<List<UserInfo>>> getUsers();
    k_2<AliceResponse> updateUserProfile(String nickName,
                                                String sex,
                                                String birth,
                                                String description,
                                                String avatar,
                                                String location);
    k_2<AliceResponse<Map<String, AccountBindInfo>>> getLabelMap();
}
