/*
 * Runs after MessageTestBase's reset, because JUnit runs a superclass's @Before methods first. It
 * registers bob, signs amy in and opens her chat with bob, and the fields hand all three to the
 * subclasses.
 */
package com.zalnorio.message;

import com.zalnorio.testing.Peer;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.ChatActivity;
import org.junit.Before;

/** Signs amy in and opens her one-to-one chat with a new account, bob, before each test. */
abstract class OpenChatTestBase extends MessageTestBase {
    Peer bob;
    long me;
    ChatActivity chat;

    @Before
    public void openChat() throws Exception {
        bob = Peer.register("bob");
        me = TestAccounts.signIn("amy");
        chat = Chats.open(bob.id, "bob");
    }
}
