/*
 * Handles a tapped Umeng push notification by unwrapping its nested JSON payload and, for
 * chat-room-creation messages, opening MainActivity with the room's id and title before finishing.
 * onCreate reports app start to PushAgent and shows its own layout. That layout stays visible for
 * any other message type or for a payload that fails to parse. Back navigation goes to
 * MainActivity or AccountActivity depending on login state.
 */
package com.zalnorio.umpush;

import android.content.Intent;
import android.os.Bundle;

import com.zalnorio.AccountManager;
import com.zalnorio.App;
import com.zalnorio.R;
import com.zalnorio.entity.UPushChatRoomEntity;
import com.zalnorio.ui.activity.AccountActivity;
import com.zalnorio.ui.activity.MainActivity;
import com.zalnorio.utils.AnalyticsEvents;
import com.zalnorio.utils.Logger;
import com.google.gson.Gson;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotifyClickActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UpushActivity extends UmengNotifyClickActivity {

    private static String className = UpushActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.activity_u_push);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        // The extra holds a JSON string, and each layer below stores the next layer as a string
        // field: body, then custom, then an object with an integer type.
        String message = intent.getStringExtra("body");

        Logger.log("blmmmmm" + message);

        // A missing field or malformed layer throws JSONException. The exception is only printed,
        // so no activity is opened and this one stays open.
        try {
            JSONObject jsonObject = new JSONObject(message);
            final String msg = jsonObject.getString("body");
            final JSONObject jObject = new JSONObject(msg);
            final String custom = jObject.getString("custom");
            final JSONObject js = new JSONObject(custom);
            final int type = js.getInt("type");
            // 2018: 聊天室创建通知
            if (type == 2018) {
                // The data field is one more JSON string, which Gson maps onto the chat room
                // entity.
                final String data = js.getString("data");
                Gson gson = new Gson();
                UPushChatRoomEntity entity = gson.fromJson(data, UPushChatRoomEntity.class);

                Logger.log("blmmm" + entity.getChatroomTitle());

                AnalyticsEvents.trackEvent(getApplicationContext(), "open_notify_create_room");
                Intent intentChatRoom = new Intent(App.getAppContext(), MainActivity.class);
                intentChatRoom.putExtra("notify_chatroomId", entity.getChatroomId());
                // The flag tells the launched screen that it came from a room-creation
                // notification, alongside the room id and title extras.
                intentChatRoom.putExtra("notify_createRoom", true);
                intentChatRoom.putExtra("chatroomTitle",entity.getChatroomTitle());
                startActivity(intentChatRoom);
                // Finishing here keeps this notification screen out of the back stack once the
                // chat room has been opened.
                finish();
            }

        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Back navigation never returns to a previous screen; it always starts a fresh destination
        // chosen by login state.
        if (AccountManager.getInstance().isLoggedIn()) {
            intent.setClass(this, MainActivity.class);
        } else {
            intent.setClass(this, AccountActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
