package com.zalnorio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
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

/** Job 32: open a one-to-one chat, read its history page by page; it is then read. */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest extends MessageTestBase {
    @Test
    public void historyLoadsNewestPageThenOlderOnScroll() throws Exception {
        String mobile = TestAccounts.newMobile();
        long me = TestAccounts.register(mobile, "amy");
        TestAccounts.signOut();
        Peer bob = Peer.register("bob");
        for (int i = 1; i <= 25; i++) bob.sendText(me, "m" + i); // while amy is away
        TestAccounts.login(mobile, TestAccounts.PASSWORD);
        ChatActivity chat = Chats.open(bob.id, "bob");
        assertEquals("bob", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.rl_msg_list);
        Chats.await(() -> Chats.find(list, "m25"));
        assertNull(Chats.find(list, "m5"));
        list.smoothScrollToPosition(0);
        Chats.await(() -> {
            list.smoothScrollToPosition(0);
            return Chats.find(list, "m1");
        });
        assertEquals(0L, Chats.await(() -> {
            long unread = ApiClient.getInstance().fetchSessionWrap(bob.id).blockingFirst().getData().session.getUnreadCount();
            return unread == 0 ? unread : null;
        }).longValue());
    }

    @Test
    public void latestStoredMessageIsTheNewest() throws Exception {
        String mobile = TestAccounts.newMobile();
        long me = TestAccounts.register(mobile, "amy");
        TestAccounts.signOut();
        Peer bob = Peer.register("bob");
        bob.sendText(me, "older");
        bob.sendText(me, "newer");
        TestAccounts.login(mobile, TestAccounts.PASSWORD);
        RecyclerView list = (RecyclerView) Chats.open(bob.id, "bob").findViewById(R.id.rl_msg_list);
        Chats.await(() -> Chats.find(list, "newer"));
        assertEquals("newer", Single.fromCallable(() -> Repos.getInstance().msgDao().getLatestMessage(bob.id))
                .subscribeOn(Schedulers.io()).blockingGet().message.content);
    }

    @Test
    public void newMessagesKeepOneLoadMoreListener() throws Exception {
        String mobile = TestAccounts.newMobile();
        long me = TestAccounts.register(mobile, "amy");
        TestAccounts.signOut();
        Peer bob = Peer.register("bob");
        for (int i = 1; i <= 25; i++) bob.sendText(me, "m" + i);
        TestAccounts.login(mobile, TestAccounts.PASSWORD);
        RecyclerView list = (RecyclerView) Chats.open(bob.id, "bob").findViewById(R.id.rl_msg_list);
        Chats.await(() -> Chats.find(list, "m25"));
        java.lang.reflect.Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        int before = ((java.util.List<?>) listeners.get(list)).size();
        bob.sendText(me, "m26");
        Chats.await(() -> Chats.find(list, "m26"));
        assertEquals(before, ((java.util.List<?>) listeners.get(list)).size());
    }
}
