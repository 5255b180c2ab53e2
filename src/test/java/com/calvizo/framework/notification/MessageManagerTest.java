/*
 * Tests the message service that the application's ServiceManager returns for id 10. The test uses
 * that one object through both its MessageManager and AsyncMessageManager types. setUp installs
 * MessageProvider under its authority and fetches the service. query() starts an asynchronous
 * query and blocks on a latch until onQueryResult, collecting the delivered messages and keeping
 * the result code in lastResult. The tests cover posting, counting, flag updates and deletion; a
 * callback that stops the walk early; and per-id notification switches.
 */
package com.calvizo.framework.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.launcher.provider.MessageProvider;
import com.calvizo.launcher.provider.ProviderAuthority;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    /**
     * Kept as Object because each test casts it to whichever interface it is calling.
     */
    private Object service;

    /**
     * Written on the executor's thread before the latch is counted down; reading it after await
     * sees that write.
     */
    private int lastResult;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MessageProvider.class, ProviderAuthority.MESSAGE_AUTHORITY);
        service = ((BaseApplication) app).getServiceManager().getService(10);
    }

    /**
     * Queries through the service and waits for the executor to deliver.
     */
    private List<Message2> query(long userId, int type, int flag, final int stopAfter)
            throws InterruptedException {
        // Filled on the executor's thread and only read after the latch opens.
        final List<Message2> messages = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        ((AsyncMessageManager) service).queryMessages(userId, type, flag, new MessageCallback() {
            @Override
            public void onQueryStart() {
            }

            @Override
            public boolean onMessage(Message2 message) {
                messages.add(message);
                // Returns false once stopAfter messages are in, asking the service to end the
                // walk; Integer.MAX_VALUE never stops it.
                return messages.size() < stopAfter;
            }

            @Override
            public void onQueryResult(int code) {
                lastResult = code;
                // The only countDown, so a query that never reports a result makes the await below
                // time out after 10 seconds and fail.
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return messages;
    }

    @Test
    public void messagesAreStoredAndQueriedThroughServiceTen() throws Exception {
        // callers hold service 10 as either manager
        MessageManager manager = (MessageManager) service;
        AsyncMessageManager async = (AsyncMessageManager) service;

        // Contact 5 gets Mail (2, 64) and Chat (1, 2); Maps goes to contact 6. The query below
        // with 3 and 4095 finds both contact-5 messages but not Maps.
        manager.postMessage("Mail", "hidden", 2, 64, 5L, "com.example.mail");
        async.postMessage("Chat", "hidden", 1, 2, 5L, "com.example.chat");
        async.postMessage("Maps", "hidden", 2, 64, 6L, "com.example.maps");

        List<Message2> found = query(5L, 3, 4095, Integer.MAX_VALUE);
        assertEquals(2, found.size());
        assertEquals(0, lastResult);
        assertEquals(5L, found.get(0).contactId);

        // -1 matches every contact, so Mail and Maps both count; Chat, with 1 and 2, does not
        // match 1 and 64.
        assertEquals(2, manager.countMessages(-1L, 2, 64));
        assertEquals(0, manager.countMessages(5L, 1, 64));

        Message2 mail = query(5L, 2, 64, Integer.MAX_VALUE).get(0);
        assertEquals("com.example.mail", mail.packageName);
        // 65 is 64 | 1, so the count with flag 1 now finds Mail.
        async.updateMessageFlag(mail.id, 65);
        assertEquals(1, manager.countMessages(5L, 2, 1));
        async.deleteMessage(mail.id);
        // Clears whatever is left, so the next query finds nothing and reports 61, while a query
        // that finds messages reports 0.
        async.deleteMessages(-1L, 3, null);
        assertTrue(query(-1L, 3, 4095, Integer.MAX_VALUE).isEmpty());
        assertEquals(61, lastResult);
    }

    @Test
    public void aCallbackStopsTheWalk() throws Exception {
        AsyncMessageManager async = (AsyncMessageManager) service;
        async.postMessage("Mail", "hidden", 2, 64, 5L, "com.example.mail");
        async.postMessage("Maps", "hidden", 2, 64, 5L, "com.example.maps");
        List<Message2> found = query(5L, 2, 64, 1);
        assertEquals(1, found.size());
        // A walk ended by the callback reports 8.
        assertEquals(8, lastResult);
    }

    @Test
    public void notificationsAreOnUntilSwitchedOff() {
        AsyncMessageManager async = (AsyncMessageManager) service;
        // No switch has been made yet, so id 1 starts enabled.
        assertTrue(((MessageManager) service).isNotificationEnabled(1));
        async.disableNotification(1);
        assertFalse(((MessageManager) service).isNotificationEnabled(1));
        assertTrue(async.isNotificationEnabled(2));
        async.enableNotification(1);
        assertTrue(async.isNotificationEnabled(1));
    }
}
