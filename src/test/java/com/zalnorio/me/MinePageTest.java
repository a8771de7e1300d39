/*
 * Signs amy in, opens the main screen and taps the Mine tab. It checks that the nick, alice id and
 * default description are shown, and that the avatar and invite entries start their screens with
 * the expected extras.
 */
package com.zalnorio.me;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.InviteActivity;
import com.zalnorio.ui.activity.MainActivity;
import com.zalnorio.ui.activity.ProfilePreviewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Mine tab shows the signed-in user's own profile. */
@RunWith(RobolectricTestRunner.class)
public class MinePageTest extends MeTestBase {
    @Test
    public void mineTabShowsOwnProfile() throws Exception {
        TestAccounts.signIn("amy");
        String aliceId = AccountManager.getInstance().getCurrentUser().getAliceId();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        touch(main.findViewById(R.id.btn_mine));
        // The nick appears only after some delay, so the test waits for it; the id and description
        // are read only once it is there.
        await(() -> "amy".contentEquals(((TextView) main.findViewById(R.id.tv_nick)).getText()));
        assertEquals(aliceId, ((TextView) main.findViewById(R.id.tv_alice_id)).getText().toString());
        assertEquals("写一句话介绍自己吧。", ((TextView) main.findViewById(R.id.tv_desc)).getText().toString());

        // The avatar opens the own-avatar screen with the user's sex for its default picture.
        main.findViewById(R.id.profile).performClick();
        // next fails unless ProfilePreviewActivity was the screen started last; the default of -1
        // makes a missing sex extra fail the check instead of passing it.
        assertEquals(1, next(main, ProfilePreviewActivity.class).getIntent().getIntExtra("sex", -1));
        main.findViewById(R.id.invite).performClick();
        assertEquals("amy", next(main, InviteActivity.class).getIntent().getStringExtra("name"));
    }
}
