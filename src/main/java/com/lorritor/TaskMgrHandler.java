/*
 * Handles the messages TaskProcs post to their manager, on the shared queue thread's looper. 4097,
 * from a proc whose reader has ended, frees the manager to start the next pending proc. 4098
 * removes a finished proc and reports 405 once nothing is pending or running. 4100 queues a new
 * proc for the same module with its retry count raised, and every other code goes to the caller's
 * handler. Nothing is handled once the manager has finished, and messages with an empty bundle are
 * dropped.
 */
package com.lorritor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorritor.log.LorriTorLog;

class TaskMgrHandler extends Handler {

    final TaskManager taskMgr;

    TaskMgrHandler(TaskManager taskMgr, Looper looper) {
        super(looper);
        this.taskMgr = taskMgr;
    }

    public void handleMessage(Message msg) {
        try {
            LorriTorLog.logDebug(taskMgr.logTag, "TaskMgr Handler: type(" + msg.what + ")");
            if (this.taskMgr.finished) {
                LorriTorLog.logDebug(taskMgr.logTag, "TaskMgr Exit: " + taskMgr.finished);
            }
            else {
                Bundle bundle = msg.getData();
                // Every postToMgr message carries task_mod; a message without it is logged and
                // dropped.
                if (bundle.isEmpty()) {
                    LorriTorLog.logDebug(this.taskMgr.logTag, "TaskMgr Handler: empty bundle.(" + msg.what + ")");
                }
                else {
                    int taskIndex = bundle.getInt("task_mod");
                    switch (msg.what) {
                        case 4097:
                            LorriTorLog.logDebug(taskMgr.logTag, "TaskMgr read end: " + taskIndex + " | " + msg.what);
                            taskMgr.busy = false;

                            taskMgr.startNextTask();
                            break;

                        case 4098:
                            LorriTorLog.logDebug(taskMgr.logTag, "TaskMgr finish: " + taskIndex + " | " + msg.what);

                            taskMgr.removeRunningTask(taskIndex);
                            if (taskMgr.isIdle()) {
                                taskMgr.forwardMessage(taskMgr.mgrHandler.obtainMessage(405));
                            }
                            break;

                        case 4100:
                            LorriTorLog.logDebug(taskMgr.logTag, "TaskMgr ConML Retry: " + taskIndex + " | " + msg.what);

                            TaskProc retryProc = taskMgr.createProc(taskMgr.moduleTasks[taskIndex]);
                            retryProc.incrementRetry();
                            taskMgr.addTaskToList(retryProc);
                            // Starts at once only if nothing is running, a stricter test than the
                            // busy flag used elsewhere.
                            if (taskMgr.runningTasks.isEmpty()) {
                                taskMgr.startNextTask();
                            }
                            break;

                        default:
                            taskMgr.forwardMessage(msg);
                            break;

                    }
                }
            }
        }
        catch(Exception e) {
            // Exceptions are caught so the shared looper keeps dispatching later messages.
            e.printStackTrace();
            LorriTorLog.logError(taskMgr.logTag, "TaskMgr Handler: " + e.toString());
        }
    }
}
