/*
 * Implements FriendService over the ApiClient singleton, and most methods return its Flowable
 * unchanged. For the contact and user-detail calls, responses first pass through userSyncHandler,
 * which inserts the returned user through the Repos user dao. The two contact calls then add a
 * second map step that changes the default-kind local session for that user. These map steps run
 * when the Flowable emits, on the thread that delivers the response. Any exception they throw,
 * such as from a missing payload, ends the stream with onError.
 */
package com.zalnorio.service;

import io.reactivex.Flowable;

import io.reactivex.functions.Function;

import com.zalnorio.AccountBindInfo;
import com.zalnorio.entity.ChatRoomInfoDialogEntity;
import com.zalnorio.entity.ReportUserReason;
import com.zalnorio.entity.UpLocationEntity;
import com.zalnorio.entity.UploadVersionEntity;
import com.zalnorio.repo.Repos;
import com.zalnorio.repo.dao.AliceSessionDao;
import com.zalnorio.repo.entity.AliceSession;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.BooleanResult;
import com.zalnorio.service.response.StringResult;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.service.response.UserInfoListWrap;
import com.zalnorio.service.response.UserInfoWrap;

import java.util.List;
import java.util.Map;

class FriendServiceImpl implements FriendService {
    private static final String TAG = "FriendService";
    /**
     * Each thread gets its own handler Function from initialValue on its first get(). get() is
     * called while a chain is being assembled, so the handler comes from the thread that calls
     * removeContact, addContact or getUserDetail, not from the thread that later runs map.
     */
    final ThreadLocal<Function<AliceResponse<UserInfoWrap>,AliceResponse<UserInfoWrap>>> userSyncHandler = new ThreadLocal<Function<AliceResponse<UserInfoWrap>,AliceResponse<UserInfoWrap>>>(){
        @Override
        protected Function<AliceResponse<UserInfoWrap>, AliceResponse<UserInfoWrap>> initialValue() {
            return createHandler();
        }

        protected Function<AliceResponse<UserInfoWrap>,AliceResponse<UserInfoWrap>> createHandler() {
            return new Function<AliceResponse<UserInfoWrap>, AliceResponse<UserInfoWrap>>() {
                @Override
                public AliceResponse<UserInfoWrap> apply(AliceResponse<UserInfoWrap> response) throws Exception {
                    // Only a successful response is stored. A failed one passes through unchanged
                    // for the caller to inspect.
                    if (response.isOk()) {
                        // If an ok response has null data, dereferencing user throws here, and map
                        // turns that into onError. The insert runs synchronously on the emitting
                        // thread.
                        UserInfo userInfo = response.getData().user;
                        Repos.getInstance().userDao().insert(userInfo);
                    }
                    return response;
                }
            };
        }
    };

    /**
     * Locks on this instance, so only one fetch runs at a time per FriendServiceImpl.
     * blockingFirst throws if the stream errors or completes empty.
     */
    @Override
    public synchronized AliceResponse<List<UserInfo>> getFriendList() {
        return ApiClient.getInstance().fetchUserList().blockingFirst();
    }

    @Override
    public Flowable<AliceResponse<UserInfoWrap>> removeContact(long userId) {
        // The user row is written first. This step then copies the new avatar into any existing
        // default-kind session keyed by that user id. Unlike addContact, it never deletes, unmutes
        // or retypes the session.
        return ApiClient.getInstance().removeContact(userId).map(userSyncHandler.get()).map(new Function<AliceResponse<UserInfoWrap>, AliceResponse<UserInfoWrap>>() {
            @Override
            public AliceResponse<UserInfoWrap> apply(AliceResponse<UserInfoWrap> response) throws Exception {
                if(response != null && response.isOk())
                {
                    UserInfo userInfo = response.getData().user;
                    AliceSessionDao dao = Repos.getInstance().sessionDao();
                    AliceSession session = dao.getSessionByGroupAndId(AliceSession.SessionKind.DEFAULT_TYPE, userInfo.getUserId());
                    if(session != null)
                    {
                        session.avatar = userInfo.getAvatar();
                        dao.update(session);
                    }
                }
                return response;
            }
        });
    }

    @Override
    public Flowable<AliceResponse<UserInfoWrap>> addContact(long userId) {
        // Same order as removeContact: the user row is written before updateSessionFromUser reads
        // and changes the session.
        return ApiClient.getInstance().addContact(userId)
                .map(userSyncHandler.get())
                .map(new Function<AliceResponse<UserInfoWrap>, AliceResponse<UserInfoWrap>>() {
                    @Override
                    public AliceResponse<UserInfoWrap> apply(AliceResponse<UserInfoWrap> response) throws Exception {
                        if(response != null && response.isOk())
                        {
                            UserInfo userInfo = response.getData().user;
                            // Unlike removeContact, this can also unmute, retype or delete the session.
                            updateSessionFromUser(userInfo);
                        }
                        return response;
                    }
                });
    }

    /**
     * hotId is the threshold returned by getMinLastTimeByType(1). A default-kind session at or
     * after it is unmuted, given the new avatar and saved, and type 0 is moved to 1. An older
     * session is deleted. For example, with hotId 1000, a session whose lastTime is 1200 is kept
     * and updated, and one at 800 is removed.
     */
    private void updateSessionFromUser(UserInfo user)
    {
        AliceSessionDao dao = Repos.getInstance().sessionDao();
        AliceSession session = dao.getSessionByGroupAndId(AliceSession.SessionKind.DEFAULT_TYPE, user.getUserId());
        if(session != null)
        {
            long hotId = dao.getMinLastTimeByType(1);
            //无需删除Session
            if(session.lastTime >= hotId)
            {
                //激活Session并更新Session;
                session.setMuted(false);
                // Only type 0 is promoted; a session of any other type keeps its type.
                if(session.sessionType == 0L)
                {
                    session.sessionType = 1L;
                }
                session.avatar = user.getAvatar();
                dao.update(session);
            }else{
                dao.delete(session);
            }
        }
    }

    @Override
    public Flowable<AliceResponse<UserInfoWrap>> getUserDetail(long userId) {
        // Only the user-row write is added here; unlike the contact calls, no session is touched.
        return ApiClient.getInstance().fetchUser(userId).map(userSyncHandler.get());
    }

    @Override
    public Flowable<AliceResponse<UserInfoListWrap>> searchUsers(String name) {
        return ApiClient.getInstance().fetchUserInfoList(name);
    }

    @Override
    public Flowable<AliceResponse<UserInfoWrap>> reportUser(long userId, long targetId,int reason) {
        return ApiClient.getInstance().submitReport(userId,targetId,reason);
    }

    @Override
    public Flowable<AliceResponse<List<ReportUserReason>>> getReportReasons() {
        return ApiClient.getInstance().fetchReportReasons();
    }

    @Override
    public Flowable<AliceResponse<BooleanResult>> getBlacklistStatus(long userId, long friendId) {
        // Blacklist status maps onto ApiClient.checkRelation and updateBlacklist onto
        // updateRelation, with the interface's target id passed as friendId.
        return ApiClient.getInstance().checkRelation(userId,friendId);
    }

    @Override
    public Flowable<AliceResponse> updateBlacklist(long userId, long friendId, int relType) {
        return ApiClient.getInstance().updateRelation(userId,friendId,relType);
    }

    @Override
    public Flowable<AliceResponse<StringResult>> generateInvitationCode() {
        return ApiClient.getInstance().generateInvitationCode();
    }

    @Override
    public Flowable<AliceResponse<List<UserInfo>>> getBlacklist() {
        return ApiClient.getInstance().getBlacklist();
    }

    @Override
    public Flowable<AliceResponse> sendFeedback(String imgPaths, String text, String versionName) {
        // Feedback goes through ApiClient.savePictureInfo, with imgPaths passed on as a single
        // String.
        return ApiClient.getInstance().savePictureInfo(imgPaths,text,versionName);
    }

    @Override
    public Flowable<AliceResponse<Map<String, AccountBindInfo>>> getAccountBindInfo() {
        return ApiClient.getInstance().getAccountBindInfo();
    }

    @Override
    public Flowable<AliceResponse> bindAccount(String platform, String uid, String name, String gender, String iconUrl, String other) {
        return ApiClient.getInstance().bindAccount(platform,uid,name,gender,iconUrl,other);
    }

    @Override
    public Flowable<AliceResponse<UpLocationEntity>> reportCurrentPosition(String lng, String lat) {
        return ApiClient.getInstance().reportCurrentPosition(lng,lat);
    }

    @Override
    public Flowable<AliceResponse<UploadVersionEntity>> checkVersion(String versionId, String deviceKey, String deviceOsArch, String package_id, String platform) {
        return ApiClient.getInstance().checkUpdate(versionId,deviceKey,deviceOsArch,package_id,platform);
    }

    @Override
    public Flowable<AliceResponse<List<ChatRoomInfoDialogEntity>>> getHistoryUserList(String uid) {
        return ApiClient.getInstance().getHistoryUserList(uid);
    }

    @Override
    public Flowable<AliceResponse<Boolean>> deleteChatRoom(String roomId) {
        return ApiClient.getInstance().deleteChatRoom(roomId);
    }

    @Override
    public Flowable<AliceResponse<Integer>> getPushUserNum(String lng, String lat) {
        return ApiClient.getInstance().getPushUserNum(lng,lat);
    }

}
