/*
 * Runs one sync session as three cooperating threads: a writer, a parser that shares the writer's
 * ItemStore, and a reader whose class is named in the session's configuration. Each thread gets
 * the handlers of the other two before any starts. finishProc, on the TaskProcThread, polls until
 * all three stop and posts 4097 once the reader is done, so the manager can start the next
 * session. It then reports the result as 402 and ends with 4098. Every message to the manager goes
 * through postToMgr, tagged with the session type.
 */
package com.lorritor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorritor.data.ItemStore;
import com.lorritor.data.SyncSession;
import com.lorritor.log.LorriTorLog;
import com.lorritor.service.DMIMsgParam;

public class TaskProc {

    /**
     * TaskProcThread appends its thread name.
     */
    String logTag = "DMITaskProc";

    Context context = null;
    SyncSession task = null;
    private Handler mgrHandler = null;
    /**
     * Guards against sending 4097 twice from finishProc.
     */
    private boolean readEndSent = false;
    private boolean exited = false;

    private BaseReadThread reader = null;
    ParseThread parser = null;
    WriteThread writer = null;
    private ItemStore procState = new ItemStore();

    /**
     * Set from 413 messages by TaskProcHandler and reported as arg2 of a successful 402.
     */
    int writeCount = 0;

    private Handler procHandler = null;

    /**
     * The handler is bound to TaskManager.queueThread's looper, so TaskManager.preInit must have
     * run first.
     */
    public TaskProc(Context context, Looper looper) {
        LorriTorLog.logDebug(logTag, "DMITaskProc");
        this.context = context;
        procHandler = new TaskProcHandler(this, TaskManager.queueThread.getLooper());
    }

    /**
     * Needs setTask and setMgrHandler first; task_mod carries task.type, which TaskMgrHandler uses
     * as the module index.
     */
    final void postToMgr(int what, int arg1, int arg2, Object obj) {
        Bundle bundle = new Bundle();
        bundle.putInt("task_mod", task.type);

        Message msg = this.mgrHandler.obtainMessage(what, arg1, arg2, obj);
        msg.setData(bundle);
        this.mgrHandler.sendMessage(msg);
    }

    /**
     * If the reader class cannot be loaded or built, the task is cancelled and reader stays null.
     * linkAndStartThreads then starts nothing, and getErrorCode returns non-zero, so the run is
     * reported as a failure.
     */
    final void initThreads() {
        LorriTorLog.logDebug(logTag, "InitThread");

        writer = new WriteThread(task, procState);
        LorriTorLog.logDebug(logTag, "Write " + writer.toString());

        parser = new ParseThread(task, procState);
        LorriTorLog.logDebug(logTag, "Parse " + parser.toString());

        // getConstructor finds only a public constructor taking exactly one SyncSession; any
        // reflective failure lands in the catch.
        try {
            // The reader implementation is chosen by class name from the task's configuration.
            reader = (BaseReadThread) Class.forName(task.comInfo.parserClassName).getConstructor(SyncSession.class).newInstance(task);
            reader.setCallback(parser);
            LorriTorLog.logDebug(logTag, "Read " + reader.toString());
        }
        catch (Exception e) {
            LorriTorLog.logError(logTag, "ERROR: Cause:");
            e.printStackTrace();
            cancelCurrentTask();
            return;
        }

        // finishProc counts the run as successful only if writer.state is still -1 at the end.
        writer.state = -1;
        parser.state = -1;
        reader.state = -1;
    }

    /**
     * Handlers are wired before any start(), so no thread runs without its peers' handlers; the
     * writer starts first and the reader last.
     */
    final void linkAndStartThreads() {
        if (reader == null) {
            return;
        }
        writer.setHandlers(reader.getHandler(), parser.getTaskHandler());
        parser.setTaskHandlers(reader.getHandler(), writer.getThreadHandler());
        reader.setHandlers(parser.getTaskHandler(), writer.getThreadHandler());
        writer.start();
        parser.start();
        reader.start();
    }

    public int getTaskId() {
        // Returns -1 before setTask, whereas getTaskKey needs the task to be set.
        return (task != null ? task.type : -1);
    }

    public void setMgrHandler(Handler handler) {
        LorriTorLog.logDebug(logTag, "SetMgrHandler: " + handler);
        mgrHandler = handler;
    }

    public void setTask(SyncSession syncSession) {
        LorriTorLog.logDebug(logTag, "SetTask: " + syncSession);
        LorriTorLog.logDebug(logTag, "rParam: " + syncSession.comInfo.parserClassName);
        LorriTorLog.logDebug(logTag, "pParam: " + syncSession.parserInfo.className);
        task = syncSession;
    }

    /**
     * Applies to all three threads together; initThreads must have created them.
     */
    public void setPaused(boolean paused) {
        LorriTorLog.logDebug(logTag, "Task " + task.type + " Proc Pause: " + paused);
        writer.paused = paused;
        parser.paused = paused;
        reader.paused = paused;
    }

    /**
     * Raises the session's retry count; setupTasks and retryTask reset it to 0.
     */
    public void incrementRetry() {
        this.task.pending++;
    }

    /**
     * Makes this proc's handler the session's handler, so messages sent there reach
     * TaskProcHandler and are relayed to the manager.
     */
    public void updateProcHandler() {
        LorriTorLog.logDebug(logTag, "update proc handler: " + procHandler);
        this.task.handler = procHandler;
    }

    public int getTaskKey() {
        return this.task.type;
    }

    /**
     * Sets each existing thread's state to 0; the null checks let it run before or after a partial
     * initThreads, as when the reader failed to load.
     */
    public void cancelCurrentTask() {
        LorriTorLog.logDebug(logTag, " CancelCurrentTask: " + this.task.type);

        if (reader != null) {
            reader.setState(0);
            reader.setEncryption(true);
        }

        if (parser != null) {
            parser.setState(0);
        }

        if (writer != null) {
            writer.setState(0);
        }
    }

    /**
     * Used when TaskManager shuts down: clears the retry flag, asks the reader to stop and marks
     * all three threads finished. BaseReadThread.retryExhausted is static, so this resets it for
     * every reader, not only this one.
     */
    public void markExit() {
        LorriTorLog.logDebug(logTag, "SetProcExit: " + this.task.type);
        clearResume();

        if (reader != null) {
            reader.stopRequested = true;
        }

        BaseReadThread.retryExhausted = false;
        if (reader != null) {
            reader.finished = true;
        }
        parser.finished = true;
        writer.finished = true;
    }

    public void clearResume() {
        if (reader != null) {
            reader.retryPending= false;
        }
    }

    /**
     * Blocks on the TaskProcThread, polling every 100 ms. Once the reader stops (run state 2 or
     * 3), 4097 lets the manager start the next proc while this parser or writer still work. When
     * all have stopped, three threads with error code 0 and writer.state -1 give a 402 whose arg2
     * is writeCount; anything else gives arg2 0.
     */
    public void finishProc() {
        while(true) {
            int runState = getRunState();
            if (0 == runState) {
                break;
            }

            if (1 != runState) {
                if (!readEndSent) {
                    postToMgr(4097, 0, 0, null);
                    readEndSent = true;
                }
            }

            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        LorriTorLog.logDebug(logTag, "Proc finish: " + this.task.type);

        DMIMsgParam cParam = new DMIMsgParam();

        // The resource integer picks the result's form: 41 wraps the flag in a DMIMsgParam code,
        // and any other value sends it as a bare Integer.
        if ((getErrorCode() == 0) && writer.state == -1) {
            if (this.context.getResources().getInteger(R.integer.dmihandler_ver) == 41) {
                cParam.code = 1;
                postToMgr(402, this.task.type, this.writeCount, cParam);
            }
            else {
                postToMgr(402, this.task.type, this.writeCount, Integer.valueOf(1));
            }
        }
        else {
            if (this.context.getResources().getInteger(R.integer.dmihandler_ver) == 41) {
                cParam.code = 0;
                postToMgr(402, this.task.type, 0, cParam);
            }
            else {
                postToMgr(402, this.task.type, 0, Integer.valueOf(0));
            }
        }
        // Covers the case where no thread was running at the first check, so the loop never posted
        // 4097.
        if (!this.readEndSent) {
            postToMgr(4097, 0, 0, null);
            this.readEndSent = true;
        }

        // Last message: TaskMgrHandler removes this proc from the running list.
        postToMgr(4098, 0, 0, null);
    }

    /**
     * Reports the first thread still running, in the order reader, parser, writer, as 1, 2 or 3; 0
     * means none runs or none exists.
     */
    public int getRunState() {
        int state = 0;
        if (reader != null && reader.running) {
            state = 1;
        }
        else if (parser != null && parser.running) {
            state = 2;
        }
        else if (writer != null && writer.running) {
            state = 3;
        }
        return state;
    }

    /**
     * Returns the first non-zero error code, in the order reader, parser, writer; with no errors
     * it is 0 only if all three exist, else 1. E.g. a null reader and no other error gives 1.
     */
    public int getErrorCode() {
        int errorCode = 1;
        if (reader != null && reader.errorCode != 0) {
            LorriTorLog.logDebug(logTag, "read error: " + reader.errorCode);
            errorCode = reader.errorCode;
        }
        else if (parser != null && parser.errorCode != 0) {
            LorriTorLog.logDebug(logTag, "Parser error: " + parser.errorCode);
            errorCode = parser.errorCode;
        }
        else if (writer != null && writer.errorCode != 0) {
            LorriTorLog.logDebug(logTag, "write error: " + writer.errorCode);
            errorCode = writer.errorCode;
        }
        else if (reader == null || reader.errorCode != 0 || parser == null || parser.errorCode != 0 || writer == null || writer.errorCode != 0) {
            errorCode = 1;
        }
        else {
            LorriTorLog.logDebug(logTag, "all success ");
            errorCode = 0;
        }
        return errorCode;
    }

    /**
     * Returns at once; the proc's lifecycle runs on a new TaskProcThread.
     */
    public void startProcThread() {
        (new TaskProcThread(this)).start();
    }
}
