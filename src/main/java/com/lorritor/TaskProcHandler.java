/*
 * Relays each message sent to a proc's session handler to the manager, tagged with the task type;
 * a 413 first stores arg1 as the proc's write count and passes it to the parser.
 */
package com.lorritor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorritor.log.LorriTorLog;

class TaskProcHandler extends Handler {

    final TaskProc proc;

    TaskProcHandler(TaskProc proc, Looper looper) {
        super(looper);
        this.proc = proc;
    }

    public void handleMessage(Message msg) {
        if (msg.what == 413) {
            proc.writeCount = msg.arg1;
            proc.parser.setExtraSize(proc.writeCount);
            LorriTorLog.logDebug(proc.logTag, "Update Write Count: " + proc.writeCount);
        }
        proc.postToMgr(msg.what, msg.arg1, msg.arg2, msg.obj);
    }
}
