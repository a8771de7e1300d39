// Stand-in for the Umeng analytics agent: nothing is uploaded; open pages and event counts are kept here.
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class MobclickAgent {
    public enum EScenarioType {
        E_UM_NORMAL
    }

    private static final Set<String> openPages = new LinkedHashSet<>();
    private static final Map<String, Integer> events = new HashMap<>();
    private static EScenarioType scenarioType = EScenarioType.E_UM_NORMAL;
    private static boolean activityDurationTrack = true;
    private static Context resumed;
    private static boolean catchUncaughtExceptions = true;
    private static String profileId;

    public static synchronized void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
    }

    /**
     * Only recorded; the stub times no activities, whichever way this is set.
     */
    public static synchronized void openActivityDurationTrack(boolean open) {
        activityDurationTrack = open;
    }

    /**
     * Only recorded; the stub installs no crash handler, whereas Umeng catches and reports
     * uncaught exceptions when this is true.
     */
    public static synchronized void setCatchUncaughtExceptions(boolean catchExceptions) {
        catchUncaughtExceptions = catchExceptions;
    }

    /** Events from now on belong to this user. */
    public static synchronized void onProfileSignIn(String userId) {
        profileId = userId;
    }

    public static synchronized void onPageStart(String page) {
        openPages.add(page);
    }

    public static synchronized void onPageEnd(String page) {
        openPages.remove(page);
    }

    public static synchronized void onResume(Context context) {
        resumed = context;
    }

    public static synchronized void onPause(Context context) {
        if (resumed == context) {
            resumed = null;
        }
    }

    public static synchronized void onEvent(Context context, String eventId) {
        Integer count = events.get(eventId);
        events.put(eventId, count == null ? 1 : count + 1);
    }

    // ---------------- stand-in hand-in ----------------

    /** How often the event was sent. */
    public static synchronized int getEventCount(String eventId) {
        Integer count = events.get(eventId);
        return count == null ? 0 : count;
    }

    /** The user signed in with onProfileSignIn, or null. */
    public static synchronized String getProfileId() {
        return profileId;
    }

    /** Whether the page was started and not yet ended. */
    public static synchronized boolean isPageOpen(String page) {
        return openPages.contains(page);
    }
}
