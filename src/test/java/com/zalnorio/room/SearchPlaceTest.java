/*
 * Exercises the place search screen, which home starts for a result, and the history it keeps in
 * the Repos database. Typing shows tips, and the send key shows places. A blank query empties the
 * list. Picking a place returns it to home, which moves the camera there at zoom 17.9. The history
 * tests seed the database on an io thread and then check the list, a double tap on remove, and a
 * read held back until the screen has shown. The database survives between tests, so seeded tests
 * empty it again when done.
 */
package com.zalnorio.room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.services.core.PoiItem;
import com.zalnorio.R;
import com.zalnorio.data.PlaceSearcher;
import com.zalnorio.repo.Repos;
import com.zalnorio.repo.entity.AddressEntity;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.SearchLocationActivity;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Search a place (tips while typing, places on the search key), move the map there, keep it in the history. */
@RunWith(RobolectricTestRunner.class)
public class SearchPlaceTest extends RoomTestBase {
    private static String name(RecyclerView list, int row) {
        // Reads the place name from a visible row, so the row must already be laid out.
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_location_name)).getText().toString();
    }

    @Test
    public void pickedPlaceMovesTheMapAndIsRemembered() throws Exception {
        TestAccounts.signIn();
        openHome();
        view(R.id.btn_to_search_act).performClick();
        // The search screen is built from the exact intent home asked for, so its result can be
        // handed back against that request.
        ShadowActivity.IntentForResult request = shadowOf(home.get()).getNextStartedActivityForResult();
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, request.intent).setup().get();
        TextView box = search.findViewById(R.id.search_view);
        RecyclerView results = search.findViewById(R.id.rl_search_result);

        box.setText("天安");
        // While typing, the two rows are tips for the partial text, and the first must be the full
        // name.
        await(() -> results.getChildCount() == 2);
        assertEquals("天安门", name(results, 0));
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The second row's address containing the district shows that the place results have
        // replaced the tips.
        await(() -> results.getChildCount() == 2 && ((TextView) results.getChildAt(1).findViewById(R.id.tv_address)).getText().toString().contains("东城区"));
        box.setText(" ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The adapter count is checked because a blank query must leave no items at all, not just
        // no laid-out rows.
        await(() -> results.getAdapter().getItemCount() == 0);

        box.setText("故宫");
        await(() -> results.getChildCount() == 1);
        // Tapping the only row finishes the search with RESULT_OK and the place in the result
        // intent.
        results.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The two activities are built separately, so the result is passed to home by hand.
        shadowOf(home.get()).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        CameraPosition camera = map().getMap().getCameraPosition();
        assertEquals(39.916345, camera.target.latitude, 1e-9);
        assertEquals(116.397155, camera.target.longitude, 1e-9);
        assertEquals(17.9f, camera.zoom, 0);

        // The history is read on a worker thread and handed to the list on the main thread; the screen shows once it has.
        ActivityController<SearchLocationActivity> again = Robolectric.buildActivity(SearchLocationActivity.class).create();
        RecyclerView history = again.get().findViewById(R.id.rv_history);
        // The adapter count is awaited before the screen is started and the row count afterwards,
        // following the order the comment above describes.
        await(() -> history.getAdapter().getItemCount() == 1);
        again.start().resume().visible();
        await(() -> history.getChildCount() == 1);
        assertEquals("故宫博物院", name(history, 0));
    }

    @Test
    public void removeTappedTwiceBeforeTheRefreshRemovesOnlyThatPlace() throws Exception {
        history(new AddressEntity("故宫博物院", "景山前街4号", "北京市", "东城区", 39.916345, 116.397155),
                new AddressEntity("天安门", "东长安街", "北京市", "东城区", 39.908722, 116.397499));
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        RecyclerView history = search.findViewById(R.id.rv_history);
        // Two places seeded give three child rows, so the list holds one row besides the places
        // themselves.
        await(() -> history.getChildCount() == 3);
        // Counts the adapter's full refreshes, so the test knows when both taps have been
        // processed.
        AtomicInteger refreshes = new AtomicInteger();
        history.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshes.incrementAndGet();
            }
        });
        assertEquals("天安门", name(history, 0));
        history.getChildAt(0).findViewById(R.id.iv_remove).performClick();
        // Both taps hit the first row's remove button before any refresh. Only that one place may
        // go, even though it is tapped twice.
        history.getChildAt(0).findViewById(R.id.iv_remove).performClick();
        // Two refreshes, one per tap, together with the children matching the adapter, mean the
        // list has settled.
        await(() -> refreshes.get() == 2 && history.getChildCount() == history.getAdapter().getItemCount());
        assertEquals(2, history.getChildCount());
        assertEquals("故宫博物院", name(history, 0));
        // Empties the history for the next test.
        history();
    }

    @Test
    public void laterPageOfTheGivenSizeFollowsTheFirst() throws Exception {
        // Asks for a later page with a page size of one; exactly one place must come back, and it
        // must differ from the first page's result.
        List<PoiItem> second = PlaceSearcher.getInstance().searchPoi("天安", 2, 1).getPois();
        assertEquals(1, second.size());
        assertEquals("天安门广场", second.get(0).getTitle());
    }

    @Test
    public void historyReadAfterTheScreenShowsIsListed() throws Exception {
        history(new AddressEntity("故宫博物院", "景山前街4号", "北京市", "东城区", 39.916345, 116.397155));
        java.lang.reflect.Field lock = Repos.class.getDeclaredField("lock");
        // The private static lock is reached by reflection. Holding it while the activity is built
        // keeps the history read from completing until the screen has shown.
        lock.setAccessible(true);
        SearchLocationActivity search;
        synchronized (lock.get(null)) { // the history read waits until the screen is shown
            search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        }
        RecyclerView history = search.findViewById(R.id.rv_history);
        try {
            await(() -> history.getChildCount() == 1);
            assertEquals("故宫博物院", name(history, 0));
        } finally {
            history();
        }
    }

    /** Stores these places as the whole search history (none clears it); the database outlives a test. */
    private static void history(AddressEntity... places) {
        // The clear and the insert run on an io thread, and the call blocks until both are done,
        // so the rows exist before any screen reads them.
        Single.fromCallable(() -> {
            Repos.getInstance().historyDao().deleteAll();
            Repos.getInstance().historyDao().insert(places);
            // The return value is unused; fromCallable simply needs one.
            return 0;
        }).subscribeOn(Schedulers.io()).blockingGet();
    }
}
