/*
 * Runs one content-type task on a background thread. It builds a writer, a parser and a reader
 * loaded by reflection, all sharing one ItemArray, gives each thread the handlers of the other
 * two, and starts them. It then polls their running flags every 100 ms and reports progress and
 * the result to the manager handler. Each report carries the task's content type under "task_mod".
 * SetTask and SetMgrHandler must be called before StartTask, because the worker thread reads mTask
 * and every report goes through mMgrHandler.
 */
package com.lorritor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorritor.config.Constants;
import com.lorritor.config.Logger;
import com.lorritor.publicobj.ItemArray;
import com.lorritor.publicobj.TaskParameter;
import com.lorritor.service.DMIMsgParam;

import java.lang.reflect.Constructor;

/* External task proc.
 * Write thread, parse thread, read thread are controlled by this proc.
 */

public class DMITaskProc {
    private String TAG = "DMITaskProc";

    private Context mContext = null;
    private TaskParameter mTask = null;
    private Handler mMgrHandler = null;

    private boolean bReadEndBeSent = false;
    private boolean bSyncMLRetry = false;

    private ReadThread rThread = null;
    private ParseThread pThread = null;
    private WriteThread wThread = null;

    private ItemArray itemArray = new ItemArray();
    private int mWriteCount = 0;

    // used by local variable to update Write Count.
    private Handler mProcHandler = null;

    public DMITaskProc(Context context, Looper looper) {
        Logger.pld(TAG, "DMITaskProc");
        mContext = context;

        // Bound to the looper of DMITaskMgr.mLooper, so handleMessage runs on that thread and not
        // on the caller's.
        mProcHandler = new Handler(DMITaskMgr.mLooper.getLooper()) {
            public void handleMessage(Message msg) {
                // Message 413 carries the writer's count in arg1. It is kept for the final 402
                // report and pushed to the parser, so pThread must already have been created by
                // InitThread when a 413 arrives.
                if (msg.what == 413) {
                    mWriteCount = msg.arg1;
                    pThread.SetWriteCount(mWriteCount);
                    Logger.pld(TAG, "Update Write Count: "
                            + mWriteCount);
                }
                // Every message, 413 included, is then relayed unchanged to the manager.
                SendMessageToMgr(msg.what, msg.arg1, msg.arg2, msg.obj);
            }
        };
    }

    public void SetTask(TaskParameter task) {
        // task.rPara and task.pPara are dereferenced by the logging before the task is stored, so
        // a task lacking either throws and is never stored.
        Logger.pld(TAG, "SetTask: " + task);
        Logger.pld(TAG, "rParam: " + task.rPara.commuClassName);
        Logger.pld(TAG, "pParam: " + task.pPara.parserClassName);
        mTask = task;
    }

    // for syncml retry count
    public void ConMLRetry() {
        // Changes the stored task object itself, so SetTask must have run first.
        mTask.retryTimes += 1;
    }

    // set dmi proc handler to update the write count
    public void UpdateProcHandler() {
        Logger.pld(TAG, "update proc handler: " + mProcHandler);
        // After this, anything posted to the task's uiHandler passes through mProcHandler, which
        // updates the write count on 413 before relaying to the manager.
        mTask.uiHandler = mProcHandler;
    }

    public void SetMgrHandler(Handler handler) {
        Logger.pld(TAG, "SetMgrHandler: " + handler);
        mMgrHandler = handler;
    }

    public int GetTaskContent() {
        return mTask.contentType;
    }

    // set the popup cancel status of all three threads
    public void SetPauseStatus(boolean bPause) {
        // All three threads must exist, so call this only after InitThread has succeeded.
        Logger.pld(TAG, "Task " + mTask.contentType + " Proc Pause: "
                + bPause);
        wThread.bPopupCancel = bPause;
        pThread.bPopupCancel = bPause;
        rThread.bPopupCancel = bPause;
    }

    // initial proc parameter and construct needed proc entity
    private void InitThread() {
        // The writer and parser are built directly. The reader is built by reflection, so
        // rPara.commuClassName must name a ReadThread subclass with a public constructor taking
        // TaskParameter.
        Logger.pld(TAG, "InitThread");
        // create local proc
        wThread = new WriteThread(mTask, itemArray);
        Logger.pld(TAG, "Write " + wThread.toString());
        // create external parser
        pThread = new ParseThread(mTask, itemArray);
        Logger.pld(TAG, "Parse " + pThread.toString());
        // create external reader
        try {
            Class<?> rClz = Class.forName(mTask.rPara.commuClassName);
            Constructor<?> con = rClz
                    .getConstructor(TaskParameter.class);
            rThread = (ReadThread) (con).newInstance(mTask);
            // The reader gets the parser through SetInterface, the link the reader uses to hand
            // data on.
            rThread.SetInterface(pThread);
            Logger.pld(TAG, "Read " + rThread.toString());
        } catch (Exception e) {
            // Any failure here (unknown class, no such constructor, constructor throws, wrong
            // type) leaves rThread unassigned. The task is cancelled and the cancel flags below
            // are never reset, so StartTask later skips StartAllThread.
            Logger.ple(TAG, "ERROR: Cause:");
            e.printStackTrace();
            CancelCurrentTask();
            return;
        }

        // reset all proc cancel status
        wThread.CancelFlag = -1;
        pThread.CancelFlag = -1;
        rThread.CancelFlag = -1;
    }

    // set all threads interface to other threads and start them
    private void  StartAllThread() {
        // All wiring happens before any thread starts, so no thread runs with a peer's handler
        // unset.
        wThread.SetHandler(rThread.GetReadHandler(), pThread.GetParseHandler());
        pThread.SetHandler(rThread.GetReadHandler(), wThread.GetWriteHandler());
        rThread.SetHandler(pThread.GetParseHandler(), wThread.GetWriteHandler());

        wThread.start();
        pThread.start();
        rThread.start();
    }

    public void CancelCurrentTask() {
        // Each thread is null-checked, so this can run from InitThread's failure path while the
        // reader is still null.
        Logger.pld(TAG, " CancelCurrentTask: " + mTask.contentType);
        if (rThread != null) {
            rThread.SetCancelFlag(0);
            rThread.SetRecvCancelFlag(true);
        }
        if (pThread != null) {
            pThread.SetCancelFlag(0);
        }
        if (wThread != null) {
            wThread.SetCancelFlag(0);
        }
    }

    // when proc is cancelled from UI and no need to wait
    public void SetProcExit() {
        // Unlike CancelCurrentTask, this sets exit flags instead of cancel flags. It also ends the
        // reader's resume wait.
        Logger.pld(TAG, "SetProcExit: " + mTask.contentType);
        ClearReadResume();
        if (rThread != null) {
            rThread.bResumeCancel = true;
        }
        // This is a static field, so it resets the resume timeout for every ReadThread, not only
        // rThread.
        ReadThread.bResumeTimeout = false;
        // Like the resume flag above, each line is skipped when its thread does not exist.
        if (rThread != null) {
            rThread.bExitThread = true;
        }
        if (pThread != null) {
            pThread.bExitThread = true;
        }
        if (wThread != null) {
            wThread.bExitThread = true;
        }
    }

    // clear the resume popup flag of the read thread
    public void ClearReadResume() {
        if (rThread != null) {
            rThread.bPopResume = false;
        }
    }

    // poll until all threads finish, reporting read end and the result
    // to the manager
    public void WaitTaskFinish() {
        // Status 1 (reader running) just waits. Status 2 or 3 means the reader is done while the
        // parser or writer still runs, so read-end 4097 is sent. Status 0 sends result 402, then
        // 4097 if it is still pending, then 4098, and returns.
        while (true) {
            int nTaskCode = GetTaskStatus();
            switch (nTaskCode) {
            case 0:
                Logger.pld(TAG, "Proc finish: " + mTask.contentType);
                DMIMsgParam mQuestionToCancel = new DMIMsgParam();
                int iErrorCode = GetErrorCode();
                // Success needs both error code 0 and a writer CancelFlag still at -1. For
                // example, error 0 with flag -1 sends mWriteCount and result 1. A cancel (flag 0)
                // or any error sends count 0 and result 0.
                if (0 == iErrorCode && -1 == wThread.CancelFlag) {
                    // The resource dmihandler_ver picks the payload form. Value 41 wraps the
                    // result in DMIMsgParam.iData; any other value passes it as a boxed Integer in
                    // obj.
                    if (mContext.getResources().getInteger(R.integer.dmihandler_ver) == 41) {
                        mQuestionToCancel.iData = 1;
                        SendMessageToMgr(402, mTask.contentType,
                                mWriteCount, mQuestionToCancel);
                    } else {
                        SendMessageToMgr(402, mTask.contentType,
                                mWriteCount, 1);
                    }
                } else {
                    if (mContext.getResources().getInteger(R.integer.dmihandler_ver) == 41) {
                        mQuestionToCancel.iData = 0;
                        SendMessageToMgr(402, mTask.contentType, 0,
                                mQuestionToCancel);
                    } else {
                        SendMessageToMgr(402, mTask.contentType, 0, 0);
                    }
                }

                // bReadEndBeSent is never reset, so 4097 goes out at most once per DMITaskProc,
                // whichever branch sends it first.
                if (!bReadEndBeSent) {
                    SendMessageToMgr(4097, 0, 0, null);
                    bReadEndBeSent = true;
                }
                SendMessageToMgr(4098, 0, 0, null);

                return;
            case 1:
                break;
            default:
                if (!bReadEndBeSent) {
                    SendMessageToMgr(4097, 0, 0, null);
                    bReadEndBeSent = true;
                }
                break;
            }
            // An interrupt is only logged and polling goes on, so the loop ends only at status 0.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // 0 none, 1 reading, 2 parsing, 3 writing
    public int GetTaskStatus() {
        // The first running thread wins in reader, parser, writer order, so status 1 can hide a
        // parser or writer that is still running. Status 0 means none is running or none exists.
        int nTaskStatus = 0;
        if (rThread != null && rThread.Thread_isRunning) {
            nTaskStatus = 1;
        } else {
            if (pThread != null && pThread.Thread_isRunning) {
                nTaskStatus = 2;
            } else {
                if (wThread != null && wThread.Thread_isRunning) {
                    nTaskStatus = 3;
                }
            }
        }
        return nTaskStatus;
    }

    // get current task running status
    // 0 means success, other value define in reader&parser&writer
    public int GetErrorCode() {
        // Returns the first nonzero code in reader, parser, writer order. It returns 0 only when
        // all three exist with code 0. For example, if the reader failed to load (rThread null)
        // and the others report 0, the result is 1.
        if (rThread != null && rThread.ThreadErrorCode != 0) {
            Logger.pld(TAG, "read error: " + rThread.ThreadErrorCode);
            return rThread.ThreadErrorCode;
        } else if (pThread != null && pThread.ThreadErrorCode != 0) {
            Logger.pld(TAG, "Parser error: " + pThread.ThreadErrorCode);
            return pThread.ThreadErrorCode;
        } else if (wThread != null && wThread.ThreadErrorCode != 0) {
            Logger.pld(TAG, "write error: " + wThread.ThreadErrorCode);
            return wThread.ThreadErrorCode;
        } else if (rThread != null && rThread.ThreadErrorCode == 0
                && pThread != null && pThread.ThreadErrorCode == 0
                && wThread != null && wThread.ThreadErrorCode == 0) {
            Logger.pld(TAG, "all success ");
            return 0;
        }
        return 1;
    }

    public void StartTask() {
        Thread thread = new Thread() {
            public void run() {
                // Adds this worker's toString to TAG so log lines from separate tasks can be told
                // apart.
                TAG += " " + this.toString();
                InitThread();
                Logger.pld(TAG, "Task Run: " + mTask.contentType);
                SendMessageToMgr(401,
                        mTask.contentType, 0, null);
                SendMessageToMgr(406,
                        0, 0, null);
                long iCurTime = System.currentTimeMillis();
                // rThread is null only when InitThread failed. Nothing is started, WaitTaskFinish
                // sees status 0 at once, and GetErrorCode cannot return 0 without a reader, so 402
                // reports failure.
                if (rThread != null) {
                    StartAllThread();
                }
                WaitTaskFinish();
                SendMessageToMgr(410,
                        0, 0, null);
                // contentType indexes supportedModXMLmarks, so it must be a valid index.
                Logger.p(Constants.supportedModXMLmarks[mTask.contentType]
                        + " time " + String.valueOf(System.currentTimeMillis() - iCurTime));
                // Only for content type 0: a writer mismatch adds message 408 after 410, and the
                // writer's stored items are then cleared through the static RemoveAllItem.
                if (mTask.contentType == 0
                        && wThread.mismatch) {
                    SendMessageToMgr(408, 0, 0, null);
                }
                // clear the cached items once the task has finished
                if (mTask.contentType == 0) {
                    WriteThread.RemoveAllItem(mContext);
                }

            }
        };
        thread.start();
    }

    private void SendMessageToMgr(int msgId, int arg1, int arg2, Object obj) {
        // Every message carries the content type under "task_mod" in its data bundle, next to
        // arg1, arg2 and obj.
        Bundle b = new Bundle();
        b.putInt("task_mod", mTask.contentType);
        Message msg = mMgrHandler.obtainMessage(msgId, arg1, arg2, obj);
        msg.setData(b);
        mMgrHandler.sendMessage(msg);
    }
}
