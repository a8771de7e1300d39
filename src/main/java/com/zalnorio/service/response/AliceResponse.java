/*
 * Generic envelope for a server reply: a numeric code, message text, a typed data payload, a
 * current time and optional paging info. The constants name the values compared against code, and
 * isOk treats only SUCCESS (200) as success. hasMore and getCursor read pageInfo, and
 * fromYunxinError maps a Yunxin error code onto these local codes.
 */
package com.zalnorio.service.response;

public class AliceResponse<T> {
    public static final int SUCCESS = 200;
    public static final int SERVER_ERROR = 500;
    public static final int NETWORK_ERROR = 20001;
    public static final int PARAM_NOT_VALID = 524;
    public static final int THIRD_APP_NOT_REGISTERED = 526;
    public static final int AUTHORIZE_FAIL = 525;
    public static final int THIRD_ACCOUNT_EXIST = 527;
    public static final int USER_ALREADY_EXISTS = 523;
    public static final int REGISTER_REPEAT_SUBMIT = 528;

    /**
     * 用户被封
     */
    public static final int USER_BLOCKED = 1001;

    /**
     * 尚未登录
     */
    public static final int NOT_LOGIN = 521;

    /**
     * 查不到目标用户
     */
    public static final int USER_NOT_FOUND = 522;
    /**
     * 权限不足
     */
    public static final int FORBIDDEN = 403;

    /**
     * 创建聊天室失败
     */
    public static final int CHATROOM_CREATE_FAILED_PLACE = 10000;
    /**
     * 聊天室不合法
     */
    public static final int CHATROOM_INVALID = 10001;
    /**
     * 分页无更多可返回
     */
    public static final int NO_MORE = 10002;
    public static final int MESSAGE_ADD_FAILED = 700;
    public static final int MESSAGE_NOT_EXIST = 701;
    public static final int CHATROOM_MESSAGE_BLOCKED = 702;
    public static final int CHATROOM_NOT_EXIST = 710;
    public static final int CHATROOM_ADD_FAILED = 601;
    public static final int CHATROOM_ADD_MESSAGE_FAILED = 611;
    public static final int CHATROOM_NOT_FOUND = 602;
    public static final int CHATROOM_FULL = 603;
    public static final int CHATROOM_NOT_ENTER = 604;
    public static final int CHATROOM_USER_BANNED = 605;
    long currentTime;
    int code;
    String msg;
    T data;
    PageInfo pageInfo;

    public boolean isOk() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Returns null whenever no further page exists, even if pageInfo holds a cursor; e.g. hasMore
     * false with cursor 15 still yields null.
     */
    public Long getCursor() {
        return hasMore() ? pageInfo.getCursor() : null;
    }

    // 将云信错误码转换为本地错误码
    public static int fromYunxinError(int code) {
        // Only 10032 is mapped, to CHATROOM_INVALID; any other code becomes SERVER_ERROR (500).
        switch (code) {
            case 10032:
                return CHATROOM_INVALID;
            default:
                return SERVER_ERROR;
        }
    }

    public boolean hasMore() {
        // A missing pageInfo counts as no more pages.
        return pageInfo != null && pageInfo.hasMore;
    }


}
