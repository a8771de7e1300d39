/*
 * Static helpers shared by the message tests. start empties the server and the local store. launch
 * builds activities and records their controllers in OPEN, so closeAll can tear them down;
 * MessageTestBase calls it after each test. await is the polling loop the other helpers rely on,
 * and it idles the main looper between checks. The remaining methods find rows, menu entries and
 * text in view trees, or read the newest message from the server as a Peer.
 */
package com.zalnorio.message;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import chatservice.ChatServer;
import com.zalnorio.App;
import com.zalnorio.R;
import com.zalnorio.repo.Repos;
import com.zalnorio.repo.entity.AliceSession;
import com.zalnorio.testing.Peer;
import com.zalnorio.ui.activity.ChatActivity;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Opening one-to-one chats and waiting for the app's background work in message tests. */
final class Chats {
    private Chats() {
    }

    /** An empty backend and a device without stored chats (as after the app's own logout). */
    static void start() throws Exception {
        ChatServer.start();
        ChatServer.reset();
        // clearAll runs on its own thread, and join waits for it, so the store is empty before
        // start returns.
        Thread clear = new Thread(() -> Repos.getInstance().clearAll());
        clear.start();
        clear.join();
    }

    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    /** Closes the screens a test opened, so their subscriptions end with the test. */
    static void closeAll() {
        // Screens are taken through pause, stop and destroy in lifecycle order; the list is then
        // cleared, so the next test does not close them again.
        for (ActivityController<?> screen : OPEN) screen.pause().stop().destroy();
        OPEN.clear();
    }

    static <A extends Activity> A launch(Class<A> type, Intent intent) {
        ActivityController<A> screen = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(screen);
        return screen.get();
    }

    static ChatActivity open(long peerId, String name) {
        // Only targetId, name and an empty avatar are filled in; the other fields keep their
        // defaults.
        AliceSession session = new AliceSession();
        session.targetId = peerId;
        session.name = name;
        session.avatar = "";
        Intent intent = new Intent(App.getAppContext(), ChatActivity.class).putExtra(ChatActivity.EXTRA_SESSION, session);
        return launch(ChatActivity.class, intent);
    }

    /** Polls for up to 8 s, running the main looper, until the call gives non-null (or true). */
    static <T> T await(Callable<T> poll) throws Exception {
        // 80 rounds of about 10 ms of looper time plus a 100 ms sleep make the 8 s limit; for
        // example, a value first seen in the third round returns after two sleeps, about 200 ms.
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            T value = poll.call();
            // Any result that is non-null and not Boolean.FALSE ends the wait, so a poll may
            // return a boolean, a view, a JSON object or a zero Long.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** The newest message between peer and other as peer reads it from the server, or null. */
    static JsonObject lastMessage(Peer peer, long other) throws Exception {
        JsonArray list = peer.get("api/message/list?withUserId=" + other).getAsJsonArray("data");
        // An empty data array gives null, which await treats as "not yet"; the element at index 0
        // is taken as the newest message.
        return list.size() == 0 ? null : list.get(0).getAsJsonObject().getAsJsonObject("message");
    }

    /** The view with the id in the last message row that has one, once the list shows it. */
    static View row(Activity activity, int id) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rl_msg_list);
        return await(() -> {
            // Children are scanned from the last to the first, so the lowest shown row that has
            // the id wins.
            for (int i = list.getChildCount() - 1; i >= 0; i--) {
                View found = list.getChildAt(i).findViewById(id);
                if (found != null) return found;
            }
            return null;
        });
    }

    /** Picks the file in the gallery from the composer's menu (storage permission granted). */
    static void pickFromGallery(Activity chat, File file) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chat.findViewById(R.id.iv_more_action).performClick();
        clickMenu(chat, R.string.pick_image);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // 803 is the request code the chat screen is expected to use for the gallery pick; any
        // other code fails here.
        assertEquals(803, pick.requestCode);
        // The gallery's answer is simulated as RESULT_OK with the file's uri as data.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Clicks the row of the shown DialogPlus menu whose label is the string resource. */
    static void clickMenu(Activity activity, int label) {
        // Idling first lets the menu finish showing before its label is searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The label's TextView may have no listener itself, so the loop walks up its parents to
        // the view that has one; if the label is missing, row is null and the call throws.
        View row = find(activity.getWindow().getDecorView(), activity.getString(label));
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
    }

    static View find(View view, String text) {
        // Depth-first, with children in order; the first TextView whose text equals the string is
        // returned, or null when there is none.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
