/*
 * Each message test begins with an emptied backend and local store, and ends by closing every
 * screen opened through Chats.
 */
package com.zalnorio.message;

import org.junit.After;
import org.junit.Before;

/** Starts the backend and IM stand-ins clean before each test and closes the screens it opened after. */
abstract class MessageTestBase {
    @Before
    public void server() throws Exception {
        Chats.start();
    }

    @After
    public void close() {
        Chats.closeAll();
    }
}
