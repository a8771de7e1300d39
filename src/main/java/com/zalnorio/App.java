/*
 * Bootstraps process-wide services in onCreate, in an order the later steps depend on. The static
 * context is set and preferences are built first, because the profile restore and the stored login
 * pair passed to the chat SDK both read preferences. The chat SDK is initialised in every process,
 * but its parser, online-status observer and AppInitializer run only in the main process. After
 * that come push, social sharing, the area-data fetch service and the emoji provider. Push
 * notification clicks carrying a custom payload of type 2018 open MainActivity with chatroom
 * extras.
 */
package com.zalnorio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StrictMode;

import cn.jpush.android.api.JPushInterface;

import com.zalnorio.entity.UPushChatRoomEntity;
import com.zalnorio.prefs.PreferenceUtil;
import com.zalnorio.service.FetchAreaService;
import com.zalnorio.service.YunxinManager;
import com.zalnorio.ui.activity.MainActivity;
import com.zalnorio.utils.AnalyticsEvents;
import com.zalnorio.utils.Logger;
import com.zalnorio.utils.ProcessUtils;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.twitter.TwitterEmojiProvider;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.json.JSONException;
import org.json.JSONObject;

public class App extends android.support.multidex.MultiDexApplication {

    public static final String APP_NAME = "Alice";
    public static boolean debugEnabled = false;

    /**
     * Stays null until onCreate runs. It is used by code without its own Context, such as the
     * notification click handler.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static Context getAppContext(){
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both policies only log violations (disk or network use on the main thread, leaked
        // closables), so nothing crashes because of them.
        StrictMode.setThreadPolicy(
                new StrictMode.ThreadPolicy.Builder()
                        .detectDiskReads()
                        .detectDiskWrites()
                        .detectNetwork()
                        .penaltyLog()
                        .build()
        );
        StrictMode.setVmPolicy(
                new StrictMode.VmPolicy.Builder()
                        .detectLeakedSqlLiteObjects()
                        .detectLeakedClosableObjects()
                        .penaltyLog()
                        .build()
        );
        appContext = this;
        // This must run before restoreUserInfo and getLoginInfo, which read through
        // PreferenceUtil.
        new PreferenceUtil.PrefsBuilder().setContext(this).setMode(MODE_PRIVATE).setPrefsName(getPackageName())
                .setUseDefault(true).build();
        AccountManager.getInstance().restoreUserInfo();
        // Any Rx error that reaches no onError handler, such as one from AccountManager.logout's
        // bare subscribe, is printed here instead of being rethrown.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(throwable -> {
            throwable.printStackTrace();
        });

        // getLoginInfo may be null when no account and token are stored.
        YunxinManager.getInstance().init(this , getLoginInfo() , createSdkOptions());
        // Compares process names, so services started in other processes of this app get only the
        // common setup.
        if (isMainProcess()) {
            YunxinManager.getInstance().registerAttachmentParser();
            YunxinManager.getInstance().observeOnlineStatus();
            AppInitializer.initialize(this);
        }

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        //umeng social sdk
        initShare();

        //umeng push
        initPush();


        startFetchService(); //初始化时拉取区域数据

        //emoji sdk
        EmojiManager.install(new TwitterEmojiProvider());

    }

    private void initShare(){
        // UMShareAPI.get is called once before the platform keys are set, then again to apply the
        // share config.
        UMShareAPI.get( this );

        Config.DEBUG=true;
        //新浪微博
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET","http://sns.whalecloud.com/sina2/callback");
        //QQ空间
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        //微信
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");

        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(this).setShareConfig(config);
    }

    private void initPush(){
        UMConfigure.setLogEnabled(true);

        // The push SDK is configured before the vendor channel registrations and the PushAgent
        // setup that follow.
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");

        MiPushRegistar.register(this,
                "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        HuaWeiRegister.register(this);
        MeizuRegister.register(this,
                "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.openActivityDurationTrack(false);
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.setNoDisturbMode(0, 0, 7, 0);
        pushAgent.setNotificationPlaySound(1);
        UmengNotificationClickHandler umengNotificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                // Only type 2018 payloads are acted on; other types are ignored after the default
                // handling. A payload that is not JSON, or lacks "type" or "data", throws
                // JSONException, which is caught and printed.
                super.dealWithCustomAction(context, uMessage);
                Logger.log("blmm : " + uMessage.custom);
                try {
                    JSONObject jsonObject = new JSONObject(uMessage.custom);
                    int type = jsonObject.getInt("type");
                    if (type == 2018) {
                        AnalyticsEvents.trackEvent(getApplicationContext(), "open_notify_create_room");
                        String chatroomInfo = jsonObject.getString("data");
                        Gson gson = new Gson();
                        // The "data" field holds a JSON string that Gson maps onto
                        // UPushChatRoomEntity, giving the chatroom id and title placed in the
                        // intent.
                        UPushChatRoomEntity upushChatRoomEntity = gson.fromJson(chatroomInfo, UPushChatRoomEntity.class);

                        Intent mainIntent = new Intent(getAppContext(), MainActivity.class);
                        mainIntent.putExtra("notify_chatroomId",upushChatRoomEntity.getChatroomId());
                        mainIntent.putExtra("notify_createRoom",true);
                        mainIntent.putExtra("chatroomTitle", upushChatRoomEntity.getChatroomTitle());
                        // started from the application context, so a new task is required
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(mainIntent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        pushAgent.setNotificationClickHandler(umengNotificationClickHandler);
        //注册推送服务
        pushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                Logger.log("blmmm  注册成功 " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Logger.log("blm  注册失败 " + s + "  " + s1);
            }

        });

    }

    /**
     * Runs on every start of every process, because onCreate calls it outside the main-process
     * check.
     */
    private void startFetchService() {
        Intent intent = new Intent(this , FetchAreaService.class);
        startService(intent);
    }

    public boolean isMainProcess() {
        return getPackageName().equals(ProcessUtils.getCurrentProcessName(this));
    }

    private SDKOptions createSdkOptions() {
        SDKOptions options = new SDKOptions();
        // With external storage at /storage/emulated/0 and package com.zalnorio, this yields
        // /storage/emulated/0/com.zalnorio/nim.
        options.sdkStorageRootPath = Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/" + "nim";
        return options;
    }

    /**
     * Delegates to the package-private AccountManager method, so App does not read the preference
     * keys itself.
     */
    private LoginInfo getLoginInfo() {
        return AccountManager.getLoginInfo();
    }

}
