/*
 * Drives one proc from start to end on its own thread. It builds the proc's threads, posts 401
 * with the task type and then 406, starts the threads, blocks in finishProc, then posts 410 and
 * logs the elapsed time. For task type 0 it also posts 408 when the writer found a mismatch, and
 * clears the serialized items.
 */
package com.lorritor;

import com.lorritor.log.LorriTorLog;
import com.lorritor.log.ModuleConstants;

class TaskProcThread extends Thread {

    final TaskProc proc;

    TaskProcThread(TaskProc taskProc) {
        super();
        proc = taskProc;
    }

    public void run() {
        proc.logTag = proc.logTag + " " + toString();
        proc.initThreads();

        LorriTorLog.logDebug(proc.logTag, "Task Run: " + proc.task.type);
        proc.postToMgr(401, this.proc.task.type, 0, null);
        proc.postToMgr(406, 0, 0, null);

        long startTime = System.currentTimeMillis();

        proc.linkAndStartThreads();
        proc.finishProc();

        proc.postToMgr(410, 0, 0, null);

        long endTime = System.currentTimeMillis();
        String msg = ModuleConstants.moduleNames[proc.task.type] + " time " + String.valueOf(endTime - startTime);

        LorriTorLog.logPerformance(msg);

        if ((proc.task.type == 0) && (proc.writer.mismatchFound)) {
            proc.postToMgr(408, 0, 0, null);
        }

		if (proc.task.type == 0) {
			WriteThread.removeAllSerializeItems(proc.context);
		}
    }
}
