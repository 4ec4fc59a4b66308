/*
 * Runs the same OBEX read as ObexReadThread but always builds a SessionRequest client, whatever
 * the content type, with the thread's callback attached.
 */
package com.lorritor;

import com.lorritor.data.SyncSession;
import com.lorritor.obex.ObexClient;
import com.lorritor.obex.SessionRequest;

public class PBAPReadThread extends ObexReadThread {
    public PBAPReadThread(SyncSession session) {
        super(session);
    }

    @Override
    protected ObexClient createProtocol(int contentType) {
        ObexClient result = new SessionRequest();
        result.setCallback(this.callback);
        return result;
    }
}
