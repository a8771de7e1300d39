/*
 * Syncs amy's server contacts into the local cache, opens the contact screen and checks its flat
 * adapter list: a search row first, then each section letter followed by its contacts. It then
 * opens the in-page search. Part of a nick finds the contact, and empty text clears the results.
 * The highlight span must land on the original characters even when lower-casing changes the
 * name's length.
 */
package com.zalnorio.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import com.zalnorio.R;
import com.zalnorio.entity.ContactItem;
import com.zalnorio.entity.impl.SearchItem;
import com.zalnorio.entity.impl.SectionItem;
import com.zalnorio.repo.DataSyncer;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.ContactActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The synced contacts grouped by initial with a letter index, and the local search. */
@RunWith(RobolectricTestRunner.class)
public class ContactListTest extends PeopleTestBase {
    @Test
    public void contactsUnderTheirLettersAndFoundBySearch() throws Exception {
        long zhang = TestAccounts.signIn("张三");
        long bob = TestAccounts.signIn("bob");
        TestAccounts.signIn("amy");
        addContact(zhang);
        addContact(bob);
        // The sync must finish before the screen opens, so the list is built from a filled cache;
        // offMain keeps the database work off the main thread.
        offMain(() -> DataSyncer.getInstance().syncUsers());

        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.rl_contact_list);
        // Five items: the search row, B, bob, Z, and the other contact. Amy herself is not listed.
        await(() -> items(list).size() == 5);
        List<?> items = items(list);
        assertTrue(items.get(0) instanceof SearchItem);
        assertEquals("B", ((SectionItem) items.get(1)).getSection());
        assertEquals(bob, ((ContactItem) items.get(2)).getUserId());
        assertEquals("Z", ((SectionItem) items.get(3)).getSection());
        assertEquals(zhang, ((ContactItem) items.get(4)).getUserId());

        // The search row opens the search bar; typing searches the contacts by nick.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        final View results = activity.findViewById(R.id.rl_search_contact_list);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_search_contact_layout).getVisibility());
        final TextView search = activity.findViewById(R.id.search_view);
        // A leading space followed by a single character of the nick still finds exactly that
        // contact.
        search.setText(" 三");
        await(() -> items(results).size() == 1);
        assertEquals(zhang, ((ContactItem) items(results).get(0)).getUserId());
        search.setText("");
        await(() -> items(results).isEmpty());
    }

    @Test
    public void searchHighlightsTheKeywordInANameThatLowerCasesLonger() throws Exception {
        // In Java, each İ lowercases to two chars, an i plus a combining dot. The lower-cased nick
        // is therefore seven chars with bob at index 4, while in the shown name bob sits at
        // positions 2 to 5.
        long ilker = TestAccounts.signIn("İİbob");
        TestAccounts.signIn("amy");
        addContact(ilker);
        offMain(() -> DataSyncer.getInstance().syncUsers());

        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rl_contact_list);
        await(() -> items(list).size() == 3);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((TextView) activity.findViewById(R.id.search_view)).setText("bob");
        RecyclerView results = activity.findViewById(R.id.rl_search_contact_list);
        await(() -> results.getChildCount() == 1);
        Spanned name = (Spanned) ((TextView) results.getChildAt(0).findViewById(R.id.tv_user_name)).getText();
        ForegroundColorSpan span = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
        // The span must cover bob in the displayed name, positions 2 to 5, not the offset 4 found
        // in the lower-cased copy.
        assertEquals(2, name.getSpanStart(span));
        assertEquals(5, name.getSpanEnd(span));
    }
}
