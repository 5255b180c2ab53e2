/*
 * Robolectric tests for MessageService, fed through onStartCommand intents and through its binder,
 * with results read back through the application's AsyncMessageManager. setUp registers
 * MessageProvider as the store, fetches the manager and creates a fresh service, which tearDown
 * destroys. post builds a store request with action 1 and every field set. The service works on
 * its own queue thread, so send polls until the store reaches an expected count instead of
 * checking at once. firstId waits on a latch for the id of a message of a given space and type,
 * and the deletion test uses it.
 */
package com.calvizo.launcher.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.notification.AsyncMessageManager;
import com.calvizo.framework.notification.Message2;
import com.calvizo.framework.notification.MessageCallback;
import com.calvizo.framework.notification.MessageManager;
import com.calvizo.launcher.provider.MessageProvider;
import com.calvizo.launcher.provider.ProviderAuthority;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * MessageService as MessageManager starts it (action extra 1, 2 or 3) and as clients bind it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    private Application app;
    private AsyncMessageManager messages;
    private ServiceController<MessageService> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MessageProvider.class, ProviderAuthority.MESSAGE_AUTHORITY);
        // The cast fixes the manager's type; the tests use both its async query and its direct
        // post.
        messages = (AsyncMessageManager) ((BaseApplication) app).getServiceManager().getService(10);
        controller = Robolectric.buildService(MessageService.class).create();
    }

    @After
    public void tearDown() {
        // ends the service's queue worker
        controller.destroy();
    }

    private Intent post(String pkg, int type, int flag, long userId) {
        Intent intent = new Intent("com.calvizo.launcher.action.LAUNCHER_MESSAGE_SERVICE");
        intent.putExtra("action", 1);
        intent.putExtra("title", "t");
        intent.putExtra("content", "c");
        intent.putExtra("type", type);
        intent.putExtra("flag", flag);
        intent.putExtra("userId", userId);
        intent.putExtra("pkg", pkg);
        return intent;
    }

    /** Hands the intents to the service and runs its queue until the store holds count rows. */
    private void send(final int count, Intent... intents) throws Exception {
        for (Intent intent : intents) {
            // Each intent goes straight to onStartCommand with flags 0 and start id 1; the service
            // only queues the work here.
            controller.get().onStartCommand(intent, 0, 1);
        }
        // Each round advances the main looper's clock by 10 ms and sleeps 10 ms of real time so
        // the worker thread can progress; after 1000 rounds it fails.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            // Compared with count, the number of rows expected in the whole store; the loop stops
            // at the first round that matches.
            if (messages.countMessages(-1L, 3, 4095) == count) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("store never held " + count);
    }

    private long firstId(long userId, int type) throws InterruptedException {
        // Stays -1 when no message is delivered before the latch wait ends.
        final long[] id = {-1};
        final CountDownLatch done = new CountDownLatch(1);
        messages.queryMessages(userId, type, 4095, new MessageCallback() {
            @Override
            public void onQueryStart() {
            }

            @Override
            public boolean onMessage(Message2 message) {
                id[0] = message.id;
                return false;
            }

            @Override
            public void onQueryResult(int result) {
                // The latch is released whatever the result, so a failed query still ends the
                // wait.
                done.countDown();
            }
        });
        // Waits at most 10 seconds; on timeout the method returns whatever id was set, possibly
        // -1.
        done.await(10, TimeUnit.SECONDS);
        return id[0];
    }

    @Test
    public void storesDeletesAndClearsMessagesByAction() throws Exception {
        // Three messages: two for space 5 (types 2 and 1) and one of type 2 for space 6, so the
        // store ends at 3.
        send(3, post("com.example.mail", 2, 64, 5L), post("com.example.chat", 1, 64, 5L),
                post("com.example.maps", 2, 64, 6L));

        // action 2 deletes one message by id
        Intent delete = new Intent().putExtra("action", 2).putExtra("id", firstId(6L, 2));
        // After the delete the store holds 2 and space 6 has none left.
        send(2, delete);
        assertEquals(0, messages.countMessages(6L, 3, 4095));

        // action 3 clears a space's messages of one type
        send(1, new Intent().putExtra("action", 3).putExtra("type", 2).putExtra("userId", 5L));
        // Clearing type 2 for space 5 leaves only the type 1 message, from the chat package.
        assertEquals(1, messages.countMessages(5L, 1, 4095));
    }

    @Test
    public void refusesAMessageWithoutTypeFlagSpaceOrPackage() throws Exception {
        // The first four requests lack a type, a flag, a space or a package in turn; only the last
        // is valid, so the store should reach 1.
        send(1, post("com.example.mail", 0, 64, 5L), post("com.example.mail", 2, 0, 5L),
                post("com.example.mail", 2, 64, -1L), post("", 2, 64, 5L),
                post("com.example.ok", 2, 64, 5L));
        // An extra pause and idle give any late insert from the invalid requests time to land, so
        // the count of 1 is final.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(1, messages.countMessages(-1L, 3, 4095));
    }

    @Test
    public void boundItAnswersTheNewestMessageCount() throws Exception {
        MessageManager manager = messages;
        // Posts through the manager directly rather than through start intents, so no send loop is
        // needed.
        manager.postMessage("a", "b", 2, 64, 5L, "com.example.mail");
        manager.postMessage("a", "b", 1, 64, 6L, "com.example.chat");
        manager.postMessage("a", "b", 2, 128, 5L, "com.example.maps");
        // onBind is called with the service's action and the binder is wrapped through the stub,
        // as a bound client would use it.
        IMessageRemoteService remote = IMessageRemoteService.Stub.asInterface(
                controller.get().onBind(new Intent("com.calvizo.launcher.action.LAUNCHER_MESSAGE_SERVICE")));
        // For these three posts the bound service must answer 2.
        assertEquals(2, remote.getNewestMessageCount());
    }
}
