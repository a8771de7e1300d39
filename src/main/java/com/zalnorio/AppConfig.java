/*
 * Holds app-wide settings as public static final constants that other classes read directly, so
 * each value is fixed at compile time; the class keeps no state and has no methods.
 */
package com.zalnorio;

import java.util.concurrent.TimeUnit;

/**
 * 参数配置
 */
public class AppConfig {
    public static final boolean debugEnabled = true;
    public static final int defaultLimit = 200;
    public static final long shortRetryDelayMs = 10;
    public static final long retryDelayMs = 300;
    public static final int pageSize = 20;
    public static final String resultSearchKey = "result_search";
    /**
     * 2 * 1000 gives 2,000 ms, much shorter than the 15,000 ms connect and read timeouts below.
     */
    public static final long requestTimeoutMs = 2 * 1000;
    public static final float imageScale = 16.0f;
    public static final long connectTimeoutMs = 15 * 1000;
    public static final long readTimeoutMs = 15 * 1000;
    public static final String baseUrl = "http://api.service.example/";
    public static final int minPasswordLength = 16;
    public static final int maxNameLength = 25;
    public static final int thumbnailSize = 300;
    public static final int maxRetryCount = 100;
    /**
     * 10 * 1000 gives 10,000, a decimal count rather than 10,240.
     */
    public static final int maxUploadBytes = 10 * 1000;
    public static final int codeSessionExpired = 802;
    public static final int codeTokenInvalid = 803;
    public static final long cacheTtlMs = 5 * 1000;
    public static final long pollIntervalMs = 5;
    public static final String versionCode = "00001";
    public static final String apkDownloadUrl = "http://api.service.example/download/apk";
    /**
     * TimeUnit converts 60 seconds to 60,000 milliseconds.
     */
    public static final long sessionTimeoutMs = TimeUnit.SECONDS.toMillis(60);
}
