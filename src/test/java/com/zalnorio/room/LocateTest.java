/*
 * Drives the locate button through a success and a failure, using system properties that the
 * location client reads. A set location must end with the camera on exactly those coordinates at
 * zoom 15.9. A set error must produce the generic unknown-error toast while the button stays
 * enabled.
 */
package com.zalnorio.room;

import static org.junit.Assert.assertTrue;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.model.CameraPosition;
import com.zalnorio.R;
import com.zalnorio.testing.TestAccounts;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The locate button moves the map to my position; a failed fix shows the generic error and leaves the button for another try. */
@RunWith(RobolectricTestRunner.class)
public class LocateTest extends RoomTestBase {
    @After
    public void defaultLocation() {
        // Both properties are cleared after every test, so a set fix or error cannot carry over to
        // later tests in the same JVM.
        System.clearProperty(AMapLocationClient.PROPERTY_LOCATION);
        System.clearProperty(AMapLocationClient.PROPERTY_ERROR);
    }

    @Test
    public void locateMovesTheMapToMyPositionOrShowsTheError() throws Exception {
        TestAccounts.signIn();
        openHome();
        System.setProperty(AMapLocationClient.PROPERTY_LOCATION, "39.916345,116.397155");
        view(R.id.btn_locate).performClick();
        await(() -> {
            CameraPosition c = map().getMap().getCameraPosition();
            // Exact equality is used, so the camera must land on the given fix unchanged, with no
            // rounding.
            return c.target.latitude == 39.916345 && c.target.longitude == 116.397155 && c.zoom == 15.9f;
        });

        // The error code is passed as given; the test only checks that it ends in the generic
        // message.
        System.setProperty(AMapLocationClient.PROPERTY_ERROR, "12");
        view(R.id.btn_locate).performClick();
        String unknown = RuntimeEnvironment.getApplication().getString(R.string.toast_unknown_error);
        await(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(view(R.id.btn_locate).isEnabled()); // and the button takes another try
    }
}
