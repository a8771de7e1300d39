/*
 * Base class for the people tests. Before each test the in-process chat server is started and
 * reset and the local user table is emptied, so users, contacts and relations begin blank. Helpers
 * run blocking work on an io thread and read a list's adapter items.
 */
package com.zalnorio.people;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import chatservice.ChatServer;
import com.zalnorio.repo.Repos;
import com.zalnorio.service.ApiClient;
import com.zalnorio.testing.LooperTestBase;
import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import java.util.List;
import me.drakeet.multitype.MultiTypeAdapter;
import org.junit.Before;

/** Shared set-up for the people tests: an empty backend and local user cache, and a bounded wait. */
abstract class PeopleTestBase extends LooperTestBase {
    @Before
    public void emptyBackend() throws Exception {
        ChatServer.start();
        ChatServer.reset();
        offMain(() -> Repos.getInstance().userDao().deleteAll());
    }

    /** Runs database work on an io thread, as the app does (Room refuses the main thread). */
    static void offMain(Action work) {
        // blockingAwait waits for the work to finish and rethrows any failure on the calling test
        // thread.
        Completable.fromAction(work).subscribeOn(Schedulers.io()).blockingAwait();
    }

    /** Adds other to the signed-in user's contact book through the app's ApiClient. */
    static void addContact(long other) {
        assertTrue(ApiClient.getInstance().addContact(other).blockingFirst().isOk());
    }

    static List<?> items(View list) {
        // Precondition: the view is a RecyclerView backed by a MultiTypeAdapter; otherwise the
        // casts throw ClassCastException.
        return ((MultiTypeAdapter) ((RecyclerView) list).getAdapter()).getItems();
    }
}
