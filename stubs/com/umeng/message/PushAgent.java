// Stand-in for the Umeng push SDK's agent: no push server. register makes a device token here,
// aliases are kept here, and a run or test hands in a notification tap with clickNotification,
// which goes to the app's click handler.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private final Map<String, String> aliases = new HashMap<>();
    private UmengNotificationClickHandler clickHandler;
    private String deviceToken;
    private int[] noDisturbMode;
    private int playSound;
    private boolean appStarted;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        // One agent per application: a new process (or test) starts afresh.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Only stored, never applied; in the Umeng SDK, notifications that arrive between the start
     * and end times come without sound or vibration.
     */
    public synchronized void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
        noDisturbMode = new int[]{startHour, startMinute, endHour, endMinute};
    }

    /**
     * Only stored; the Umeng SDK uses this mode to choose whether notifications play a sound.
     */
    public synchronized void setNotificationPlaySound(int mode) {
        playSound = mode;
    }

    public synchronized void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    /**
     * Only sets a flag, whereas the Umeng SDK reports the app start to its server.
     */
    public synchronized void onAppStart() {
        appStarted = true;
    }

    public void register(final IUmengRegisterCallback callback) {
        final String token;
        synchronized (this) {
            if (deviceToken == null) {
                deviceToken = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, 44);
            }
            token = deviceToken;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token);
            }
        });
    }

    public void setAlias(final String alias, final String type, final UTrack.ICallBack callback) {
        final boolean ok;
        synchronized (this) {
            ok = deviceToken != null;
            if (ok) {
                aliases.put(type, alias);
            }
        }
        answer(callback, ok, ok ? "alias set" : "not registered");
    }

    public void deleteAlias(final String alias, final String type, final UTrack.ICallBack callback) {
        final boolean ok;
        synchronized (this) {
            ok = deviceToken != null && alias.equals(aliases.get(type));
            if (ok) {
                aliases.remove(type);
            }
        }
        answer(callback, ok, ok ? "alias deleted" : "no such alias");
    }

    // ---------------- stand-in hand-in ----------------

    /** The device token register made, or null. */
    public synchronized String getRegistrationId() {
        return deviceToken;
    }

    /** The alias set for the type, or null. */
    public synchronized String getAlias(String type) {
        return aliases.get(type);
    }

    /**
     * A tap on a notification with a custom action and this custom payload: handed to the app's
     * click handler on the main thread. Returns false before register or without a handler.
     */
    public static boolean clickNotification(final String custom) {
        final PushAgent agent;
        final UmengNotificationClickHandler handler;
        synchronized (PushAgent.class) {
            agent = instance;
        }
        if (agent == null) {
            return false;
        }
        synchronized (agent) {
            handler = agent.clickHandler;
            if (handler == null || agent.deviceToken == null) {
                return false;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                handler.dealWithCustomAction(agent.context, new UMessage(custom));
            }
        });
        return true;
    }

    private static void answer(final UTrack.ICallBack callback, final boolean ok, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMessage(ok, message);
            }
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
