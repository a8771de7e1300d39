/*
 * Checks the blacklist screen against server state, and what a block does to sending. setBlocked
 * writes the relation from me toward other as 1 to block and 0 to unblock, and fails the test
 * unless the server accepts it. The first test blocks, opens the screen, unblocks, then cycles the
 * screen through stop and restart so it reloads. The second switches accounts to show that a
 * blocked sender's message never reaches the server.
 */
package com.zalnorio.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.zalnorio.R;
import com.zalnorio.data.RequestDispatcher;
import com.zalnorio.entity.ContactItem;
import com.zalnorio.repo.entity.AliceSession;
import com.zalnorio.service.ApiClient;
import com.zalnorio.service.MessageService;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.BlackListActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** My blacklist (refreshed when the screen comes back) and what a block does to messages. */
@RunWith(RobolectricTestRunner.class)
public class BlackListTest extends PeopleTestBase {
    private static void setBlocked(long me, long other, boolean blocked) {
        assertTrue(ApiClient.getInstance().updateRelation(me, other, blocked ? 1 : 0).blockingFirst().isOk());
    }

    @Test
    public void blacklistShowsBlockedUsersAndFollowsUnblock() throws Exception {
        long bob = TestAccounts.signIn("bob");
        // Amy signs in last, so the screen and the requests below run as her.
        long amy = TestAccounts.signIn("amy");
        setBlocked(amy, bob, true);
        ActivityController<BlackListActivity> screen = Robolectric.buildActivity(BlackListActivity.class).setup();
        final View list = screen.get().findViewById(R.id.rl_black_list);
        await(() -> items(list).size() == 1);
        assertEquals(bob, ((ContactItem) items(list).get(0)).getUserId());

        setBlocked(amy, bob, false);
        // The unblock happens while the screen is already showing. This lifecycle round trip is
        // what lets the list reload with the new state.
        screen.pause().stop().restart().resume();
        await(() -> items(list).isEmpty());
        // With no rows left, the empty-state view must be visible.
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void blockedUsersMessagesAreStopped() throws Exception {
        String amyMobile = TestAccounts.newMobile();
        long amy = TestAccounts.register(amyMobile, "amy");
        String bobMobile = TestAccounts.newMobile();
        long bob = TestAccounts.register(bobMobile, "bob");
        TestAccounts.login(amyMobile, TestAccounts.PASSWORD);
        setBlocked(amy, bob, true);

        TestAccounts.login(bobMobile, TestAccounts.PASSWORD);
        AliceSession toAmy = new AliceSession();
        toAmy.viewType = AliceSession.SessionKind.DEFAULT_TYPE;
        toAmy.targetId = amy;
        final String tag = ServiceLocator.getService(MessageService.class)
                .createTextMessage(AliceSession.SessionKind.DEFAULT_TYPE, toAmy, "hi").messageId;
        // The send path asks whether amy has blocked bob and keeps the message unsent (300).
        await(() -> RequestDispatcher.getInstance().bindCallback(tag, null) == 300);

        TestAccounts.login(amyMobile, TestAccounts.PASSWORD);
        // Back as amy, the server holds nothing from bob, so the held message never went out.
        assertEquals(0, ApiClient.getInstance().fetchMessagesBefore(bob, null, 20).blockingFirst().getData().size());
    }
}
