/*
 * Receives JPush broadcasts, logs them, and acts on custom messages according to their content
 * type. onReceive stores the current context in appContext, then passes the extras Bundle of
 * custom-message intents to handleCustomMessage, which reads the type, message text and JSON
 * extras. Depending on the type it starts FetchAreaService with a "type" extra, logs the account
 * out, stores a banned flag in preferences, or tells ChatRoomNotifier about a new chat room.
 * Notification and connection intents are only logged.
 */
package com.zalnorio.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zalnorio.AccountManager;
import com.zalnorio.prefs.PreferenceUtil;
import com.zalnorio.service.FetchAreaService;
import com.zalnorio.utils.ChatRoomNotifier;
import com.zalnorio.utils.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JPushAliceReceiver extends BroadcastReceiver {
	private static final String TAG = "AlicePush";

	/**
	 * Assigned at the start of every onReceive, so handleCustomMessage starts the service with the
	 * context of the broadcast being handled.
	 */
	private Context appContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		appContext = context;

		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[JPushAliceReceiver] onReceive - " + intent.getAction() + ", extras: \n" + bundle.toString());

		// Only the custom-message action leads to side effects; the other two listed actions are
		// just logged, and any other action is ignored.
		if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "[JPushAliceReceiver] received custom message:\n" + bundle.getString("cn.jpush.android.MESSAGE"));
			handleCustomMessage(context, bundle);
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "[JPushAliceReceiver] received notification");
		} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
			// Defaults to false when the extra is absent.
			boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
			Log.w(TAG, "[JPushAliceReceiver]" + intent.getAction() + " connected state change to " + connected);
		}
	}

	// 将所有的 intent extra 数据拼成字符串
	private static String extrasToString(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals("cn.jpush.android.EXTRA")) {
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it = json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void handleCustomMessage(Context context, Bundle bundle) {
		final String type = bundle.getString("cn.jpush.android.CONTENT_TYPE");
		final String message = bundle.getString("cn.jpush.android.MESSAGE");
		final String extras = bundle.getString("cn.jpush.android.EXTRA");
		Logger.log("type = " + type + "; message = " + message + "; extras = " + extras);

		// The service is started only when both the type matches and a context has been stored.
		if ("1001".equals(type) && appContext != null) {
			// 启动区域数据获取服务
			Intent intent = new Intent(appContext, FetchAreaService.class);
			try {
				// Each flag is read with getBoolean, which throws when the key is missing or not a
				// boolean, and the catch then picks "10". For example {"prohibit_region":true}
				// without open_region throws on the first read and gives "10", while
				// {"open_region":false,"prohibit_region":true} gives "1".
				JSONObject json = new JSONObject(extras);
				if (json.getBoolean("open_region")) {
					intent.putExtra("type", "0");
				}else if (json.getBoolean("prohibit_region")) {
					intent.putExtra("type", "1");
				} else {
					intent.putExtra("type", "10");
				}
			} catch (JSONException e) {
				intent.putExtra("type", "10");
			}
			appContext.startService(intent);
		}else if("2001".equals(type)){
			// Logs out through the AccountManager singleton without parsing any payload.
			AccountManager.getInstance().logout();
		}else if("2002".equals(type)){
			// Only persists the flag; this receiver takes no further action on it.
			PreferenceUtil.putBoolean("user_banned",true);
		} else if ("2018".equals(type)) {
			Logger.log("收到了消息通知");
			try {
				// Both keys are required; if either is missing, getString throws, no notification
				// is sent, and the stack trace is printed instead.
				JSONObject json = new JSONObject(extras);
				String chatroom_id = json.getString("chatroomId");
				String chatroom_title = json.getString("chatroomTitle");
				ChatRoomNotifier.notifyChatRoomCreated(chatroom_id, chatroom_title);
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}
}
