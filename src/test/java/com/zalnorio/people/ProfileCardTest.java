/*
 * Opens bob's profile card the way a user does, through the server user search, and checks what
 * the card's buttons do. Sending a message starts the chat and closes the card. The relation
 * button toggles the contact in both the local cache and the server's contact book. The settings
 * button opens a screen whose block switch, report list and unblock all act on the server. Signed
 * out, the card hides settings and refuses messaging, and a card for an unknown id only shows a
 * toast.
 */
package com.zalnorio.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.repo.Repos;
import com.zalnorio.repo.entity.AliceSession;
import com.zalnorio.service.ApiClient;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.ChatActivity;
import com.zalnorio.ui.activity.SearchUserActivity;
import com.zalnorio.ui.activity.UserSettingsActivity;
import com.zalnorio.ui.dialog.UserProfileDialog;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 38-40: the profile card opened from a search row: message, add / remove contact, block and report. */
@RunWith(RobolectricTestRunner.class)
public class ProfileCardTest extends PeopleTestBase {
    private long bob;
    private SearchUserActivity activity;
    /**
     * Set by settings(). Each call replaces it with the newest screen, which the report and
     * unblock steps then use.
     */
    private UserSettingsActivity settingsActivity;

    /** Signs in as amy, finds bob by the user search and taps his row; returns the card once loaded. */
    private Dialog openBobsCard() throws Exception {
        bob = TestAccounts.signIn("bob");
        TestAccounts.signIn("amy");
        return openCard();
    }

    /**
     * Searches for bob through the IME send action and taps the single result. Of the shown
     * dialogs, the last UserProfileDialog is kept; if none appeared, card is null and the wait
     * fails. Waiting for bob's name ensures the card's user data has loaded before any button is
     * pressed.
     */
    private Dialog openCard() throws Exception {
        activity = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        TextView search = activity.findViewById(R.id.search_view);
        final RecyclerView results = activity.findViewById(R.id.rl_search_result);
        search.setText("bob");
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        await(() -> results.getChildCount() == 1);
        results.getChildAt(0).performClick();
        Dialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UserProfileDialog) shown = dialog;
        }
        final Dialog card = shown;
        await(() -> "bob".equals(text(card, R.id.tv_user_name)));
        return card;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void cardShowsTheUserAndSendMessageOpensTheChat() throws Exception {
        Dialog card = openBobsCard();
        // Bob is not yet a contact, so the relation button offers to add him.
        assertEquals(activity.getString(R.string.add_to_contacts), text(card, R.id.tv_build_relationships));
        card.findViewById(R.id.tv_send_msg).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The session handed to the chat targets bob's id.
        assertEquals(bob, ((AliceSession) chat.getParcelableExtra("alice_session")).targetId);
        assertFalse(card.isShowing());
    }

    @Test
    public void relationButtonAddsAndRemovesTheContact() throws Exception {
        final Dialog card = openBobsCard();
        final String remove = activity.getString(R.string.remove_from_contacts);
        card.findViewById(R.id.tv_build_relationships).performClick();
        // The label flips to remove only after the add completes. Both the local relation-1 rows
        // and the server contact book must then hold exactly one user.
        await(() -> remove.equals(text(card, R.id.tv_build_relationships)));
        assertEquals(1, contacts().size());
        assertEquals(1, contactBook().size());

        card.findViewById(R.id.tv_build_relationships).performClick();
        // The second tap removes him: the label leaves remove, and both lists go back to empty.
        await(() -> !remove.equals(text(card, R.id.tv_build_relationships)));
        assertEquals(0, contacts().size());
        assertEquals(0, contactBook().size());
    }

    @Test
    public void settingsBlockReportAndUnblock() throws Exception {
        Dialog card = openBobsCard();
        card.findViewById(R.id.button_setting).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The card must pass bob's id; the fallback 0 would fail this check.
        assertEquals(bob, open.getLongExtra("userId", 0));
        final Switch block = settings(open);
        assertFalse(block.isChecked());
        block.performClick();
        await(() -> blacklist().size() == 1);
        // A fresh screen reads the stored state: blocked.
        assertTrue(settings(open).isChecked());

        settingsActivity.findViewById(R.id.tv_report).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView reasons = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the first reason. The row view is built from the adapter so performItemClick has a
        // view to report.
        reasons.performItemClick(reasons.getAdapter().getView(0, null, reasons), 0, 0);
        // Waits for the exact toast text the report shows on success.
        await(() -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));

        // settingsActivity is the fresh screen built above, so the unblock is done from there.
        settingsActivity.findViewById(R.id.switch_block).performClick();
        await(() -> blacklist().isEmpty());
    }

    @Test
    public void signedOutCardRefusesMessagingAndUnknownUserIsReported() throws Exception {
        // Bob's account exists so the search can find him, and the session is then ended so the
        // card opens with no one signed in.
        bob = TestAccounts.signIn("bob");
        AccountManager.getInstance().logout();
        await(() -> !AccountManager.getInstance().isLoggedIn());
        Dialog card = openCard();
        assertEquals(View.GONE, card.findViewById(R.id.button_setting).getVisibility());
        card.findViewById(R.id.tv_send_msg).performClick();
        assertEquals(activity.getString(R.string.toast_not_login), ShadowToast.getTextOfLatestToast());
        assertTrue(card.isShowing());

        // Bob is the only user registered in this test, so bob + 1 is expected to match nobody,
        // and the card must report that with a toast.
        new UserProfileDialog(activity, bob + 1).show();
        final String notFound = activity.getString(R.string.toast_user_not_found);
        await(() -> notFound.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the user settings as the card's intent asks; returns its block switch once it is usable. */
    private Switch settings(Intent open) throws Exception {
        settingsActivity = Robolectric.buildActivity(UserSettingsActivity.class, open).setup().get();
        final Switch block = settingsActivity.findViewById(R.id.switch_block);
        // Waits until the switch is enabled, so its checked state reflects the loaded data before
        // the test reads or clicks it.
        await(block::isEnabled);
        return block;
    }

    private static List<UserInfo> blacklist() {
        return ApiClient.getInstance().getBlacklist().blockingFirst().getData();
    }

    /** The local contacts (relation 1) the contact list reads. */
    private static List<UserInfo> contacts() {
        AtomicReference<List<UserInfo>> users = new AtomicReference<>();
        // Room reads go through offMain. The AtomicReference carries the result out of the lambda,
        // which can only capture effectively final locals.
        offMain(() -> users.set(Repos.getInstance().userDao().getUsersByRelation(1).blockingFirst()));
        return users.get();
    }

    /** The server's contact book of the signed-in user. */
    private static List<UserInfo> contactBook() {
        return ApiClient.getInstance().fetchUserList().blockingFirst().getData();
    }
}
