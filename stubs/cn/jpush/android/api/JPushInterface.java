// Stand-in for the JPush SDK's client interface: no push server; init, alias and tags are only
// recorded. A run or test hands in a custom message with deliverCustomMessage, which goes to the
// app's receiver as the broadcast the real SDK sends.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean debugMode;
    private static Context appContext;
    private static String alias;
    private static Set<String> tags = Collections.emptySet();

    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Only keeps the application context, while the real SDK starts its push service and
     * connection here.
     */
    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Only records the alias. The real SDK sends it to the push server and reports the result to
     * the app's JPushMessageReceiver, which this stub never calls.
     */
    public static synchronized void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static synchronized void setTags(Context context, int sequence, Set<String> tags) {
        JPushInterface.tags = new HashSet<>(tags);
    }

    // ---------------- stand-in hand-in ----------------

    /** The alias last set, or null. */
    public static synchronized String getAlias() {
        return alias;
    }

    /** The tags last set. */
    public static synchronized Set<String> getTags() {
        return Collections.unmodifiableSet(tags);
    }

    /**
     * Delivers a custom message (content type, message text, extras JSON) to the app's receivers
     * of ACTION_MESSAGE_RECEIVED. Returns false before init.
     */
    public static boolean deliverCustomMessage(String contentType, String message, String extrasJson) {
        Context context;
        synchronized (JPushInterface.class) {
            context = appContext;
        }
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED)
                .addCategory(context.getPackageName())
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_CONTENT_TYPE, contentType)
                .putExtra(EXTRA_MESSAGE, message)
                .putExtra(EXTRA_EXTRA, extrasJson);
        context.sendBroadcast(intent);
        return true;
    }
}
