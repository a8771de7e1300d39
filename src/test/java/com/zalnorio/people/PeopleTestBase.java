package com.zalnorio.people;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import chatservice.ChatServer;
import com.zalnorio.repo.Repos;
import com.zalnorio.service.ApiClient;
import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import me.drakeet.multitype.MultiTypeAdapter;
import org.junit.Before;

/** Shared set-up for the people tests: an empty backend and local user cache, and a bounded wait. */
abstract class PeopleTestBase {
    @Before
    public void emptyBackend() throws Exception {
        ChatServer.start();
        ChatServer.reset();
        offMain(() -> Repos.getInstance().userDao().deleteAll());
    }

    /** Runs database work on an io thread, as the app does (Room refuses the main thread). */
    static void offMain(Action work) {
        Completable.fromAction(work).subscribeOn(Schedulers.io()).blockingAwait();
    }

    /** Runs the main looper and lets the io threads work until the condition holds (at most 5 s). */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(50);
        }
        assertTrue("condition not reached in 5 s", condition.call());
    }

    /** Adds other to the signed-in user's contact book through the app's ApiClient. */
    static void addContact(long other) {
        assertTrue(ApiClient.getInstance().fetchUserDetail(other).blockingFirst().isOk());
    }

    static List<?> items(View list) {
        return ((MultiTypeAdapter) ((RecyclerView) list).getAdapter()).getItems();
    }
}
