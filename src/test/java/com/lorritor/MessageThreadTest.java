package com.lorritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The looper thread that carries the messages between a transfer's read, parse and write threads. */
@RunWith(RobolectricTestRunner.class)
public class MessageThreadTest {

    @Test(timeout = 10000)
    public void messagesPostedRightAfterAttachArrive() throws Exception {
        BlockingQueue<Integer> received = new LinkedBlockingQueue<Integer>();
        MessageThread thread = new MessageThread(new BaseThread());
        thread.attach(msg -> received.add(-msg.what));
        // attached again at once: the one thread carries on, with the new listener
        thread.attach(msg -> received.add(msg.what));
        assertTrue(thread.postMessage(101, 0, 0, new Bundle()));
        assertEquals(101, (int) received.take());
    }
}
