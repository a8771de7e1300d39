/*
 * Gives amy unread messages from bob and checks how the chat screen handles history. The newest
 * page is shown first and older pages appear when scrolling to the top. The session's unread count
 * then drops to zero. The local store's latest message is the newest one. A new incoming message
 * adds no further scroll listener. openAfterAway builds this setup and stores both parties in the
 * fields the tests read.
 */
package com.zalnorio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.zalnorio.R;
import com.zalnorio.repo.Repos;
import com.zalnorio.service.ApiClient;
import com.zalnorio.testing.Peer;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.ChatActivity;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Open a one-to-one chat, read its history page by page; it is then read. */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest extends MessageTestBase {
    private long me;
    private Peer bob;

    /** bob writes m1 to mN while amy is away; she then logs in and opens his chat. */
    private ChatActivity openAfterAway(int count) throws Exception {
        String mobile = TestAccounts.newMobile();
        me = TestAccounts.register(mobile, "amy");
        // amy signs out before bob sends, so none of his messages reaches a running session of
        // hers.
        TestAccounts.signOut();
        bob = Peer.register("bob");
        for (int i = 1; i <= count; i++) bob.sendText(me, "m" + i);
        TestAccounts.login(mobile, TestAccounts.PASSWORD);
        return Chats.open(bob.id, "bob");
    }

    @Test
    public void historyLoadsNewestPageThenOlderOnScroll() throws Exception {
        ChatActivity chat = openAfterAway(25);
        assertEquals("bob", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.rl_msg_list);
        Chats.await(() -> Chats.find(list, "m25"));
        // With 25 messages, m5 lies outside the first page shown, so its absence shows that only
        // the newest page was loaded.
        assertNull(Chats.find(list, "m5"));
        list.smoothScrollToPosition(0);
        Chats.await(() -> {
            // The scroll is repeated inside the poll because each loaded page adds rows above, so
            // the top reached by one scroll is no longer the top.
            list.smoothScrollToPosition(0);
            return Chats.find(list, "m1");
        });
        assertEquals(0L, Chats.await(() -> {
            long unread = ApiClient.getInstance().fetchSessionWrap(bob.id).blockingFirst().getData().session.getUnreadCount();
            // A zero count is returned as a non-null Long, which await accepts; any other count
            // maps to null, so polling continues.
            return unread == 0 ? unread : null;
        }).longValue());
    }

    @Test
    public void latestStoredMessageIsTheNewest() throws Exception {
        RecyclerView list = (RecyclerView) openAfterAway(2).findViewById(R.id.rl_msg_list);
        Chats.await(() -> Chats.find(list, "m2"));
        assertEquals("m2", Single.fromCallable(() -> Repos.getInstance().msgDao().getLatestMessage(bob.id))
                .subscribeOn(Schedulers.io()).blockingGet().message.content);
    }

    @Test
    public void newMessagesKeepOneLoadMoreListener() throws Exception {
        RecyclerView list = (RecyclerView) openAfterAway(25).findViewById(R.id.rl_msg_list);
        Chats.await(() -> atEnd(list, "m25"));
        // RecyclerView's private mScrollListeners list is read by reflection, so the number of
        // listeners before and after m26 can be compared.
        java.lang.reflect.Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        int before = ((java.util.List<?>) listeners.get(list)).size();
        bob.sendText(me, "m26");
        Chats.await(() -> atEnd(list, "m26"));
        assertEquals(before, ((java.util.List<?>) listeners.get(list)).size());
    }

    /** The row with text after scrolling to the list's end (a load of older history may have moved it). */
    private static View atEnd(RecyclerView list, String text) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return Chats.find(list, text);
    }
}
