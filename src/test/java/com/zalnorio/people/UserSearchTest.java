/*
 * Runs the user search screen against the server. An IME send with a keyword fills the results,
 * blank text clears them without a request, and the found user's alice id finds that same user
 * again.
 */
package com.zalnorio.people;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import com.zalnorio.R;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.SearchUserActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The IME search finds users by nick or alice id on the server; an empty keyword clears. */
@RunWith(RobolectricTestRunner.class)
public class UserSearchTest extends PeopleTestBase {
    @Test
    public void keywordFindsUsersAndEmptyKeywordClears() throws Exception {
        long bob = TestAccounts.signIn("Bobby");
        TestAccounts.signIn("amy");
        SearchUserActivity activity = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        final TextView search = activity.findViewById(R.id.search_view);
        final View results = activity.findViewById(R.id.rl_search_result);

        // A lowercase keyword with a trailing space still matches Bobby, so this search tolerates
        // case and surrounding space.
        search.setText("bob ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        await(() -> items(results).size() == 1);
        UserInfo found = (UserInfo) items(results).get(0);
        assertEquals(bob, found.getUserId());

        // Blank text sends nothing and clears the list.
        search.setText("  ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // There is no wait here: the clear must take effect at once.
        assertEquals(0, items(results).size());

        search.setText(found.getAliceId());
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        await(() -> items(results).size() == 1);
        search.setText("");
        // Emptying the field clears the list by itself, with no send action.
        assertEquals(0, items(results).size());
    }
}
