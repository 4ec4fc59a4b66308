/*
 * Receives the messages that a UIHandler passes on while not paused.
 */
package com.lorritor.ui;

import android.os.Message;

interface MessageCallback {
    public void onMessage(Message m);
}
