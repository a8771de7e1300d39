// Stand-in for the AMap search SDK's exception: the error code is looked up from the message text,
// with the SDK's messages for codes 1001-4001; an unknown message gets 1900 (unknown error).
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final String AMAP_CLIENT_INVALID_PARAMETER = "无效的参数 - IllegalArgumentException";
    public static final String AMAP_CLIENT_UNKNOWN_ERROR = "未知错误";

    private static final String[] MESSAGES = {
            "用户签名未通过", "用户key不正确或过期", "请求服务不存在", "访问已超出日访问量",
            "用户访问过于频繁", "用户IP无效", "用户域名无效", "用户MD5安全码未通过",
            "请求key与绑定平台不符", "IP访问超限", "服务不支持https请求", "权限不足，服务请求被拒绝",
            "开发者删除了key，key被删除后无法正常使用",
            "请求服务响应错误", "引擎返回数据异常", "服务端请求链接超时", "读取服务结果超时",
            "请求参数非法", "缺少必填参数", "请求协议非法", "其他未知错误",
            "没有对应的错误", "协议解析错误 - ProtocolException", "socket 连接超时 - SocketTimeoutException",
            "url异常 - MalformedURLException", "未知主机 - UnKnowHostException",
            "http或socket连接失败 - ConnectionException",
            AMAP_CLIENT_UNKNOWN_ERROR, AMAP_CLIENT_INVALID_PARAMETER, "IO 操作异常 - IOException",
            "空指针异常 - NullPointException",
            "tableID格式不正确不存在", "ID不存在", "服务器维护中", "key对应的tableID不存在",
            "找不到对应的userid信息,请检查您提供的userid是否存在", "App key未开通“附近”功能,请注册附近KEY",
            "已开启自动上传", "USERID非法", "NearbyInfo对象为空", "两次单次上传的间隔低于7秒",
            "Point为空，或与前次上传的相同",
            "规划点（包括起点、终点、途经点）不在中国陆地范围内", "规划点（起点、终点、途经点）附近搜不到路",
            "路线计算失败，通常是由于道路连通关系导致", "起点终点距离过长",
            "短串分享认证失败", "短串请求失败"};
    private static final int[] CODES = {
            1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010, 1011, 1012, 1013,
            1100, 1101, 1102, 1103,
            1200, 1201, 1202, 1203,
            1800, 1801, 1802, 1803, 1804, 1806,
            1900, 1901, 1902, 1903,
            2000, 2001, 2002, 2003, 2100, 2101,
            2200, 2201, 2202, 2203, 2204,
            3000, 3001, 3002, 3003,
            4000, 4001};

    private final int errorCode;

    public AMapException(String message) {
        super(message);
        int code = 1900;
        for (int i = 0; i < MESSAGES.length; i++) {
            if (MESSAGES[i].equals(message)) {
                code = CODES[i];
                break;
            }
        }
        errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
