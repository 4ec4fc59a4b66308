/*
 * Callback that receives an Android Message delivered to a listener.
 */
package com.lorritor;

import android.os.Message;

public interface MessageListener {

    void onMessage(Message msg);
}
