/*
 * Turns errors into user-facing toasts and log output. handleException is the entry point.
 * Map-service exceptions go to handleQueryError, which picks a message by error code, shows it as
 * a long toast and writes a framed block to the log through logErrorDetails and logMessage. API
 * exceptions are looked up in ERROR_MESSAGES, a static table from server codes to string resource
 * ids, by showMappedToast and getMappedToast. The table and the separator line are built once in
 * static initializers, before any method runs.
 */
package com.zalnorio.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zalnorio.App;
import com.zalnorio.R;
import com.zalnorio.service.ApiException;
import com.amap.api.services.core.AMapException;

import java.util.HashMap;

public class AMapErrorHandler {
    /**
     * Log tag for every line written by logMessage, so the whole error block can be filtered as
     * one.
     */
    public static final String ERROR_TAG = "AMAP_ERROR";
    final static String SEPARATOR = "=";
    final static String PIPE = "|";
    /**
     * Character width of the log frame; SEPARATOR_LINE is exactly this many SEPARATOR characters.
     */
    final static int LINE_WIDTH = 80;

    /**
     * Maps ApiException codes to string resource ids, and only getMappedToast reads it; a code
     * with no entry yields no toast. Its key 1001 is unrelated to the map-service code 1001, which
     * handleQueryError handles in its own switch.
     */
    private static HashMap<Integer, Integer> ERROR_MESSAGES = new HashMap<>();
    static {
        ERROR_MESSAGES.put(500, R.string.toast_unknown_error);
        ERROR_MESSAGES.put(403, R.string.toast_forbidden);

        // 账号 / 登录错误
        ERROR_MESSAGES.put(521, R.string.toast_not_login);
        ERROR_MESSAGES.put(522, R.string.toast_user_not_found);
        ERROR_MESSAGES.put(523, R.string.toast_user_already_exists);
        ERROR_MESSAGES.put(524, R.string.toast_param_not_valid);
        ERROR_MESSAGES.put(525, R.string.toast_authorize_fail);

        // 聊天室错误
        ERROR_MESSAGES.put(601, R.string.toast_chatroom_add_failed);
        // Codes may share a resource: 710 shows the same text as 601.
        ERROR_MESSAGES.put(710, R.string.toast_chatroom_add_failed);
        ERROR_MESSAGES.put(602, R.string.toast_chatroom_not_found);
        ERROR_MESSAGES.put(603, R.string.toast_chatroom_full);
        ERROR_MESSAGES.put(605, R.string.toast_chatroom_user_banned);
        ERROR_MESSAGES.put(604, R.string.toast_user_chatroom_not_enter);
        ERROR_MESSAGES.put(611, R.string.toast_chatroom_add_message_failed);

        // 聊天消息错误
        ERROR_MESSAGES.put(700, R.string.toast_message_add_failed);
        ERROR_MESSAGES.put(701, R.string.toast_message_not_exist);

        // 10_000 reuses the text of 701, while 10_001 has its own.
        ERROR_MESSAGES.put(10_000, R.string.toast_message_not_exist);
        ERROR_MESSAGES.put(10_001, R.string.toast_not_allow_create_chatroom);

        ERROR_MESSAGES.put(20001, R.string.toast_network_unreachable);

        // 用户被 block
        ERROR_MESSAGES.put(1001, R.string.toast_user_blocked);

        // Both 527 and 528 show the account-bind-exist text.
        ERROR_MESSAGES.put(527, R.string.account_bind_exist);
        ERROR_MESSAGES.put(528, R.string.account_bind_exist);
    }

    /**
     * Filled once by the static block below with LINE_WIDTH copies of SEPARATOR, so 80 characters
     * of "=". logErrorDetails uses it as the top, middle and bottom rule of its block.
     */
    static String SEPARATOR_LINE;
    static {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < LINE_WIDTH; i++) {
            sb.append(SEPARATOR);
        }
        SEPARATOR_LINE = sb.toString();
    }


    /**
     * Short toast with a literal string. makeToast returns the Toast unshown, for callers that
     * want to adjust it before calling show.
     */
    public static void showToast(Context context, String message) {
        makeToast(context, message).show();
    }

    public static Toast makeToast(Context context, String message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * messageId must be a string resource id, not an error code; for error codes use
     * showMappedToast.
     */
    public static void showToastResource(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a toast with the message for an AMap error code and logs the details,
     * including a url for looking up the code.
     *
     * @param context : The Context used to show the toast.
     * @param rCode   : The AMap error code.
     */
    private static void handleQueryError(Context context, int rCode) {
        // Each listed code throws an AMapException carrying its text, and the catch below both
        // shows and logs it, so every recognised code takes one display path.
        try {
            switch (rCode) {
                case 1001:
                    throw new AMapException("用户签名未通过");
                case 1002:
                    throw new AMapException("用户key不正确或过期");
                case 1003:
                    throw new AMapException("请求服务不存在");
                case 1004:
                    throw new AMapException("访问已超出日访问量");
                case 1005:
                    throw new AMapException("用户访问过于频繁");
                case 1006:
                    throw new AMapException("用户IP无效");
                case 1007:
                    throw new AMapException("用户域名无效");
                case 1008:
                    throw new AMapException("用户MD5安全码未通过");
                case 1009:
                    throw new AMapException("请求key与绑定平台不符");
                case 1010:
                    throw new AMapException("IP访问超限");
                case 1011:
                    throw new AMapException("服务不支持https请求");
                case 1012:
                    throw new AMapException("权限不足，服务请求被拒绝");
                case 1013:
                    throw new AMapException("开发者删除了key，key被删除后无法正常使用");

                case 1100:
                    throw new AMapException("请求服务响应错误");
                case 1101:
                    throw new AMapException("引擎返回数据异常");
                case 1102:
                    throw new AMapException("服务端请求链接超时");
                case 1103:
                    throw new AMapException("读取服务结果超时");

                case 1200:
                    throw new AMapException("请求参数非法");
                case 1201:
                    throw new AMapException("缺少必填参数");
                case 1202:
                    throw new AMapException("请求协议非法");
                case 1203:
                    throw new AMapException("其他未知错误");

                case 1800:
                    throw new AMapException("没有对应的错误");
                case 1801:
                    throw new AMapException("协议解析错误 - ProtocolException");
                case 1802:
                    throw new AMapException("socket 连接超时 - SocketTimeoutException");
                case 1803:
                    throw new AMapException("url异常 - MalformedURLException");
                case 1804:
                    throw new AMapException("未知主机 - UnKnowHostException");
                case 1806:
                    throw new AMapException("http或socket连接失败 - ConnectionException");

                case 1900:
                    throw new AMapException("未知错误");
                case 1901:
                    throw new AMapException("无效的参数 - IllegalArgumentException");
                case 1902:
                    throw new AMapException("IO 操作异常 - IOException");
                case 1903:
                    throw new AMapException("空指针异常 - NullPointException");

                case 2000:
                    throw new AMapException("tableID格式不正确不存在");
                case 2001:
                    throw new AMapException("ID不存在");
                case 2002:
                    throw new AMapException("服务器维护中");
                case 2003:
                    throw new AMapException("key对应的tableID不存在");
                case 2100:
                    throw new AMapException("找不到对应的userid信息,请检查您提供的userid是否存在");
                case 2101:
                    throw new AMapException("App key未开通“附近”功能,请注册附近KEY");

                case 2200:
                    throw new AMapException("已开启自动上传");
                case 2201:
                    throw new AMapException("USERID非法");
                case 2202:
                    throw new AMapException("NearbyInfo对象为空");
                case 2203:
                    throw new AMapException("两次单次上传的间隔低于7秒");
                case 2204:
                    throw new AMapException("Point为空，或与前次上传的相同");

                case 3000:
                    throw new AMapException("规划点（包括起点、终点、途经点）不在中国陆地范围内");
                case 3001:
                    throw new AMapException("规划点（起点、终点、途经点）附近搜不到路");
                case 3002:
                    throw new AMapException("路线计算失败，通常是由于道路连通关系导致");
                case 3003:
                    throw new AMapException("起点终点距离过长");

                case 4000:
                    throw new AMapException("短串分享认证失败");
                case 4001:
                    throw new AMapException("短串请求失败");

                // Unlisted codes get a generic prefix plus the raw number, e.g. 9999 shows
                // 查询失败：9999, and are logged the same way.
                default:
                    Toast.makeText(context, "查询失败：" + rCode, Toast.LENGTH_LONG).show();
                    logErrorDetails("查询失败", rCode);
            }

        } catch (Exception e) {
            // Shows the text thrown by the matching case as a long toast, then logs it with the
            // code. For example, 1002 shows and logs 用户key不正确或过期 together with 错误码: 1002.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            logErrorDetails(e.getMessage(), rCode);
        }
    }

    /**
     * Writes a framed block in this order: rule, centred title, rule, message, code, blank line,
     * lookup hints, rule. Each line is a separate log entry.
     */
    private static void logErrorDetails(String message, int code) {
        logMessage(SEPARATOR_LINE);
        logMessage("                                   错误信息                                     ");
        logMessage(SEPARATOR_LINE);
        logMessage(message);
        logMessage("错误码: " + code);
        logMessage("                                                                               ");
        logMessage("如果需要更多信息，请根据错误码到以下地址进行查询");
        logMessage("  http://lbs.amap.com/api/android-sdk/guide/map-tools/error-code/");
        logMessage("如若仍无法解决问题，请将全部log信息提交到工单系统，多谢合作");
        logMessage(SEPARATOR_LINE);
    }

    private static void logBoxLine(String boxLine) {
        // 78 is the width of the line - 2 pipe lines.
        if (boxLine.length() < (LINE_WIDTH - 2)) {
            StringBuilder sb = new StringBuilder();
            sb.append(PIPE).append(boxLine);
            for (int i = 0; i < (LINE_WIDTH - 2) - boxLine.length(); i++) {
                sb.append(" ");
            }
            sb.append(PIPE);
            logMessage(sb.toString());
        } else {
            logMessage(PIPE + boxLine.substring(0, LINE_WIDTH - 2) + PIPE);
            logBoxLine(boxLine.substring(LINE_WIDTH - 2));
        }
    }

    /**
     * All output goes to the info level under ERROR_TAG.
     */
    private static void logMessage(String msg) {
        Log.i(ERROR_TAG, msg);
    }

    /**
     * Returns true only when a toast was shown. An AMapException always counts as handled. An
     * ApiException counts only if its code is in ERROR_MESSAGES. Any other throwable is passed to
     * ThrowableExtension.printStackTrace and returns false.
     */
    public static boolean handleException(final Throwable tr) {
        // Uses the application context, so callers need no Context and the toast is not tied to an
        // activity.
        Context context = App.getAppContext();

        if (tr instanceof AMapException) {
            // Map-service errors always count as handled, because handleQueryError shows a toast
            // for every code, listed or not.
            handleQueryError(context, ((AMapException) tr).getErrorCode());
        } else if (tr instanceof ApiException) {
            // Returning false lets the caller deal with codes that ERROR_MESSAGES does not hold.
            if (!showMappedToast(context, ((ApiException) tr).getCode()))
                return false;
        } else {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(tr);
            return false;
        }

        return true;
    }

    /**
     * errorCode is a key of ERROR_MESSAGES, not a resource id.
     */
    public static boolean showMappedToast(Context context, int errorCode) {
        // The toast is shown only for a mapped code; the boolean tells the caller whether anything
        // was displayed.
        Toast toast = getMappedToast(context, errorCode);
        if (toast != null) {
            toast.show();
            return true;
        }
        return false;
    }

    public static Toast getMappedToast(Context context, int errorCode) {
        // Boxed lookup that gives null when the code has no entry.
        Integer resourceId = ERROR_MESSAGES.get(errorCode);

        // The null check guards the unboxing, and a non-positive id is treated as unmapped.
        if (resourceId != null && resourceId > 0)
            return Toast.makeText(context, resourceId, Toast.LENGTH_SHORT);

        return null;
    }

}
