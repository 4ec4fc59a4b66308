/*
 * Handler that passes each message to one MessageCallback, unless it has none or is paused.
 */
package com.lorritor.ui;

import android.os.Handler;
import android.os.Message;

import com.lorritor.log.LorriTorLog;

public class UIHandler extends Handler {
    protected boolean paused = false;
    String tag = "UIHandler";

    /**
     * Each setCallback replaces it; null stops delivery.
     */
    private MessageCallback callback = null;

    public void pause() {
        LorriTorLog.logDebug(tag, "handler paused");
        paused = true;
    }

    public void setCallback(MessageCallback callback) {
        this.callback = callback;
    }
    
    public void resume() {
        LorriTorLog.logDebug(tag, "handler actived");
        paused = false;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive while paused or before setCallback are logged and dropped, not kept
        // for resume.
        if (this.callback == null || paused == true) {
            LorriTorLog.logInfo(tag, "ignore msg: " + msg.what + "   handler addr:"
                    + this);
            return;
        }

        callback.onMessage(msg);
    }
}
