package com.zalnorio.room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import com.amap.api.maps.model.CameraPosition;
import com.zalnorio.R;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.SearchLocationActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Job 17: search a place (tips while typing, places on the search key), move the map there, keep it in the history. */
@RunWith(RobolectricTestRunner.class)
public class SearchPlaceTest extends RoomTestBase {
    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_location_name)).getText().toString();
    }

    @Test
    public void pickedPlaceMovesTheMapAndIsRemembered() throws Exception {
        TestAccounts.signIn();
        openHome();
        view(R.id.btn_to_search_act).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home.get()).getNextStartedActivityForResult();
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, request.intent).setup().get();
        TextView box = search.findViewById(R.id.search_view);
        RecyclerView results = search.findViewById(R.id.rl_search_result);

        box.setText("天安");
        await(() -> results.getChildCount() == 2);
        assertEquals("天安门", name(results, 0));
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        await(() -> results.getChildCount() == 2 && ((TextView) results.getChildAt(1).findViewById(R.id.tv_address)).getText().toString().contains("东城区"));
        box.setText(" ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        await(() -> results.getAdapter().getItemCount() == 0);

        box.setText("故宫");
        await(() -> results.getChildCount() == 1);
        results.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        shadowOf(home.get()).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        CameraPosition camera = map().getMap().getCameraPosition();
        assertEquals(39.916345, camera.target.latitude, 1e-9);
        assertEquals(116.397155, camera.target.longitude, 1e-9);
        assertEquals(17.9f, camera.zoom, 0);

        // The history is read on a worker thread that fills the list itself, so the screen shows once it has.
        ActivityController<SearchLocationActivity> again = Robolectric.buildActivity(SearchLocationActivity.class).create();
        RecyclerView history = again.get().findViewById(R.id.rv_history);
        await(() -> history.getAdapter().getItemCount() == 1);
        again.start().resume().visible();
        await(() -> history.getChildCount() == 1);
        assertEquals("故宫博物院", name(history, 0));
    }
}
