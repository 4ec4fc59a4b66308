/*
 * Runs per-module sync sessions, starting the next only after the current one's reader ends, and
 * relays their progress to a caller's Handler. configure stores one SyncSession per eligible
 * module, and startTaskMgr runs run on a TaskMgrThread, which wraps each session in a TaskProc,
 * queues them in pendingTasks and starts the first. Procs post events to procHandler on the shared
 * queueThread looper, where TaskMgrHandler starts the next proc, drops finished procs from
 * runningTasks and forwards the rest to mgrHandler. The run loop polls until onFinish sets
 * finished, then makes every running proc exit and quits the looper.
 */
package com.lorritor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorritor.data.SyncConfig;
import com.lorritor.data.SyncSession;
import com.lorritor.defaultsmsapp.DefaultSmsHelper;
import com.lorritor.log.LorriTorLog;
import com.lorritor.log.ModuleConstants;
import com.lorritor.serializer.PhoneSetting;
import com.lorritor.serializer.PolicyLoader;
import com.lorritor.service.DMIPhone;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskManager {

    /**
     * Suffixed with the manager's toString in run, so log lines from separate managers can be told
     * apart.
     */
    String logTag = "DMITaskMgr";

    /**
     * Shared by every manager and TaskProc: its looper runs TaskMgrHandler and each
     * TaskProcHandler. It is created in preInit and reused while non-null.
     */
    public static TaskHandler queueThread = null;

    /**
     * True from startNextTask until the handler receives 4097 from the running proc; while it is
     * set, retryTask and resumeAllTasks do not start another proc.
     */
    boolean busy = false;
    /**
     * Written by onFinish and read by the run loop on another thread, hence volatile; once it is
     * set, TaskMgrHandler ignores every message.
     */
    volatile boolean finished = false;
    /**
     * Indexed by module id, 0 to 8; a slot is null unless configure found a completed module with
     * sync mode 3 for that id.
     */
    SyncSession[] moduleTasks = new SyncSession[9];
    /**
     * TaskProcs waiting to start; startNextTask takes them from the front.
     */
    private ArrayList pendingTasks = new ArrayList(0);
    /**
     * Procs whose thread has been started; each is removed when its 4098 message arrives.
     */
    ArrayList runningTasks = new ArrayList(0);
    /**
     * Holds procs moved out of pendingTasks by pauseAllTasks until resumeAllTasks appends them
     * back.
     */
    private ArrayList pausedTasks = new ArrayList(0);
    private Context context = null;
	/**
	 * The phone's procType, used by setupTasks to look up the setting type.
	 */
	private String sourceKey = null;
    Handler mgrHandler = null;
    /**
     * TaskMgrHandler on the queue thread; every TaskProc posts its messages here.
     */
    private Handler procHandler = null;
    private String sourceAddress = "";

    /**
     * Builds a fresh proc for a session: the proc is bound to the session, posts to procHandler,
     * and replaces the session's handler with its own. Both handlers use queueThread's looper, so
     * preInit must have run.
     */
    TaskProc createProc(SyncSession syncSession) {
        TaskProc proc = new TaskProc(this.context, queueThread.getLooper());
        proc.setTask(syncSession);
        proc.setMgrHandler(procHandler);
        proc.updateProcHandler();
        return proc;
    }

    /**
     * A new Message is obtained because the incoming one is still owned by the looper dispatching
     * it. Only what, arg1, arg2, obj and task_mod are copied, so other bundle entries are dropped;
     * a message without task_mod, such as the one from onFinish, goes out with 0.
     */
    void forwardMessage(Message msg) {
        int moduleIndex = msg.getData().getInt("task_mod");
        LorriTorLog.logDebug(logTag, "TaskMgr Nofity: " + moduleIndex + " | " + msg.what + " | " + msg.arg1 + " | " + msg.arg2 + " | " + msg.obj);

        Message forwardMsg = mgrHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
        Bundle bundle = new Bundle();
        bundle.putInt("task_mod", moduleIndex);
        forwardMsg.setData(bundle);

        mgrHandler.sendMessage(forwardMsg);
    }

    /**
     * Appends to the end, so procs start in the order they are added.
     */
    void addTaskToList(TaskProc taskProc) {
        LorriTorLog.logDebug(logTag, "AddTaskToList: " + taskProc.getTaskKey());
        pendingTasks.add(taskProc);
    }

    /**
     * True if a proc with this key is pending or running; paused procs are not checked.
     */
    private boolean moduleExists(int taskId) {
        LorriTorLog.logDebug(logTag, "CheckModExist in");
        boolean exists = false;

        if (runningTasks.isEmpty() && pendingTasks.isEmpty()) {
        }

        Iterator pendingIt = pendingTasks.iterator();
        while(pendingIt.hasNext()) {
            TaskProc curTask = (TaskProc)pendingIt.next();
            if (taskId == curTask.getTaskKey()) {
                exists = true;
            }
        }

        Iterator runningIt = runningTasks.iterator();
        while(runningIt.hasNext()) {
            TaskProc curTask = (TaskProc)runningIt.next();
            if (taskId == curTask.getTaskKey()) {
                exists = true;
            }
        }

        LorriTorLog.logDebug(logTag, "CheckModExist out: " + exists);
        return exists;
    }

    /**
     * Removes only the first running proc with this key; does nothing if none matches.
     */
    final void removeRunningTask(int taskId) {
        LorriTorLog.logDebug(logTag, "RemoveTaskFromRunningList: " + taskId);
        for (int i = 0; i < runningTasks.size(); i++) {
            if (((TaskProc)runningTasks.get(i)).getTaskKey() == taskId) {
                runningTasks.remove(i);
                break;
            }
        }

        LorriTorLog.logDebug(logTag, "Running: " + runningTasks.size());
    }

    /**
     * Drops pending procs without starting them and asks each running proc to exit; pausedTasks is
     * left as is.
     */
    private void clearAllTasks() {
        LorriTorLog.logDebug(logTag, "ClearAllTask, Task size: " + pendingTasks.size() + " | Running size: " + runningTasks.size());

        pendingTasks.clear();

        Iterator runningIt = runningTasks.iterator();
        while(runningIt.hasNext()) {
            TaskProc curTask = (TaskProc)runningIt.next();
            curTask.markExit();
        }
    }

    /**
     * Makes sure the shared queue thread exists and has a looper before procHandler is bound to
     * it; a later manager reuses the same thread while it is non-null.
     */
    private void preInit() {
        LorriTorLog.logDebug(logTag, "PreInit");

        if (queueThread == null) {
            queueThread = new TaskHandler();
        }

        // Wait until the queue thread has prepared its looper.
        while (queueThread.getLooper() == null) {
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        procHandler = new TaskMgrHandler(this, queueThread.getLooper());
    }

    /**
     * Wraps each configured session in a proc in ascending module id, after applying the setting
     * type for sourceKey and resetting its retry count to 0. On KitKat or later, if the SMS module
     * (task id 2) is queued but not at the head, the app requests the default SMS role.
     */
    private void setupTasks() {
        PhoneSetting.SettingType sType = PolicyLoader.getSettingType(context, sourceKey);
        for (int i = 0; i < 9; ++i) {
            if (null != moduleTasks[i]) {
                moduleTasks[i].applySettings(sType);

                TaskProc taskProc = createProc(moduleTasks[i]);
                moduleTasks[i].pending = 0;
                addTaskToList(taskProc);
            }
        }
		if (DefaultSmsHelper.isKitKatOrLater() && isSmsModuleSelected() && !isSmsModuleFirst()) {
			setAsDefaultSmsApp();
		}
    }

	private boolean isSmsModuleSelected() {
		boolean smsModuleSelected = false;
		if(pendingTasks != null) {
			Iterator it = pendingTasks.iterator();
            while(it.hasNext()) {
				if(((TaskProc)it.next()).getTaskId() == 2) {
					smsModuleSelected = true;
					break;
				}
            }
        }
		LorriTorLog.logInfo(logTag, "smsModuleSelected returns " + String.valueOf(smsModuleSelected));

		return smsModuleSelected;
	}

	/**
	 * Called only after isSmsModuleSelected found a match, through the && in setupTasks, so get(0)
	 * has an element.
	 */
	private boolean isSmsModuleFirst() {
		boolean smsModuleFirst = false;
		if(pendingTasks != null) {
			if(((TaskProc)pendingTasks.get(0)).getTaskId() == 2) {
				smsModuleFirst = true;
			}
		}
		LorriTorLog.logInfo(logTag, "smsModuleIsFirst returns " + String.valueOf(smsModuleFirst));

		return smsModuleFirst;
	}

	private void setAsDefaultSmsApp() {
		LorriTorLog.logInfo(logTag, "enter function setAsDefaultSmsApp");
		// If the app already holds the role, nothing changes; otherwise saveDefaultSmsPackage runs
		// before the request is made.
		if(DefaultSmsHelper.isDefaultSmsApp(context)) {
			LorriTorLog.logInfo(logTag, "exit setAsDefaultSmsApp, DataTransfer has been the default sms app.");
		} else {
			DefaultSmsHelper.saveDefaultSmsPackage(context);

			DefaultSmsHelper.requestDefaultSms(context);

			LorriTorLog.logInfo(logTag, "exit function setAsDefaultSmsApp");
		}
	}

    /**
     * Body of the manager thread. It clears serialized items, prepares the queue, queues the procs
     * and starts the first, then polls finished every 100 ms. After onFinish it makes running
     * procs exit and quits the shared looper, which stops TaskMgrHandler and every TaskProcHandler
     * on it.
     */
    final void run() {
        logTag = logTag + " " + toString();
        LorriTorLog.logDebug(logTag, "TaskMgr Run");
        WriteThread.removeAllSerializeItems(context);
        preInit();
        setupTasks();
        
        // With no configured module nothing starts, and the loop waits for onFinish.
        if (!isIdle() && !finished) {
            startNextTask();
        }

        while(!finished) {
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        clearAllTasks();
        queueThread.getLooper().quit();
        LorriTorLog.logDebug(logTag, "TaskMgr Exit");
    }

    /**
     * Starts at most one proc: it leaves the head of pendingTasks, its thread starts, and it joins
     * runningTasks. An empty list leaves busy unchanged.
     */
    final void startNextTask() {
        LorriTorLog.logDebug(logTag, "TaskStartToWork. ");

        LorriTorLog.logDebug(logTag, "Prepare:  " + pendingTasks.size());
        if (!pendingTasks.isEmpty()) {
            busy = true;

            TaskProc taskProc = (TaskProc)pendingTasks.remove(0);
            taskProc.startProcThread();
            runningTasks.add(taskProc);
        }
    }

    /**
     * Paused procs do not count, so once all procs are paused or done, the 4098 handling reports
     * 405.
     */
    final boolean isIdle() {
        boolean runningIdle = runningTasks.isEmpty();
        boolean prepareIdle = pendingTasks.isEmpty();
        boolean idle = runningIdle && prepareIdle;
        LorriTorLog.logDebug(logTag, "Prepare: " + pendingTasks.size() + " | Running: " + runningTasks.size());

        return idle;
    }

    public String getSourceBTAddress() {
        LorriTorLog.logInfo(logTag, "enter function GetCurSrcBTAddress");
        LorriTorLog.logInfo(logTag, "exit function GetCurSrcBTAddress; " + sourceAddress);
        return sourceAddress;
    }

    /**
     * Re-queues a module unless it is already pending or running, and starts it only when not
     * busy. taskId must index a configured session, because createProc reads it. The retry count
     * is reset to 0 here, unlike the 4100 path in TaskMgrHandler, which raises it.
     */
    public void retryTask(int taskId) {
        LorriTorLog.logDebug(logTag, "TaskRetry: " + taskId);
        if (moduleExists(taskId)) {
            LorriTorLog.logDebug(logTag, "Retry Module has existed." + taskId);
        }
        else {
            TaskProc taskProc = createProc(moduleTasks[taskId]);
            moduleTasks[taskId].pending = 0;
            addTaskToList(taskProc);
            if (!busy) {
                startNextTask();
            }
        }
    }

    /**
     * Affects running procs only; pending ones have not started.
     */
    public void pauseTask(int taskId, boolean paused) {
        LorriTorLog.logDebug(logTag, "Pause task: " + taskId);
        Iterator runningIt = runningTasks.iterator();
        while(runningIt.hasNext()) {
            TaskProc curTask = (TaskProc)runningIt.next();
            if (taskId == curTask.getTaskKey()) {
                curTask.setPaused(paused);
            }
        }
    }

    public void setHandler(Handler handler) {
        mgrHandler = handler;
    }

    /**
     * Must run before startTaskMgr. It clears every slot, then creates one session per module that
     * is completed and has sync mode 3, stored under its moduleId, which must be 0 to 8. One
     * SyncConfig instance goes to all these sessions, so shortName and packageName end up with the
     * last match's summary and title, while uuids collects each match's profile name by id.
     */
    public void configure(DMIPhone phone, Context context, Handler handler) {
        this.context = context;
        mgrHandler = handler;

        SyncConfig btInfo = new SyncConfig();
        btInfo.device = phone.btDevice.device;
        btInfo.handler = handler;
        btInfo.context = context;
        btInfo.defaultName = phone.cfgPhoneInfo;
        this.sourceKey = phone.procType;
        sourceAddress = btInfo.device.getAddress();
		LorriTorLog.logInfo(logTag, "source phone address is " + sourceAddress);

        for (int i = 0; i < moduleTasks.length; i++) {
            moduleTasks[i] = null;
        }

        for (int i = 0; i < phone.modules.size(); i++) {
            DMIPhone.DMIPhoneModule dmiPhoneModule = phone.modules.get(i);

            if(dmiPhoneModule.completed && (dmiPhoneModule.syncMode == 3)) {
                btInfo.uuids[dmiPhoneModule.moduleId] = dmiPhoneModule.profileName;
                btInfo.shortName = dmiPhoneModule.summary;
                btInfo.packageName = dmiPhoneModule.title;

                SyncSession session = new SyncSession(dmiPhoneModule.moduleId, ModuleConstants.moduleNames[dmiPhoneModule.moduleId], btInfo);
                moduleTasks[dmiPhoneModule.moduleId] = session;
            }
        }
    }

    /**
     * Returns at once; the work runs on a new TaskMgrThread.
     */
    public void startTaskMgr() {
        (new TaskMgrThread(this)).start();
    }

    /**
     * Only running procs are cancelled; a pending proc with this key stays queued.
     */
    public void cancelOneTask(int taskId) {
        LorriTorLog.logDebug(logTag, "CancelOneTask: " + taskId);

        Iterator runningIt = runningTasks.iterator();
        while(runningIt.hasNext()) {
            TaskProc curTask = (TaskProc)runningIt.next();
            if (taskId == curTask.getTaskKey()) {
                curTask.cancelCurrentTask();
            }
        }
    }

    /**
     * Keys, as strings, of running procs whose reader thread is still running (run state 1).
     */
    public List getReadingTaskIds() {
        LorriTorLog.logDebug(logTag, "getReadingTaskID");
        List<String> readingTasks = new ArrayList<String>();

        Iterator runningIt = runningTasks.iterator();
        while(runningIt.hasNext()) {
            TaskProc curTask = (TaskProc)runningIt.next();
            if (curTask.getRunState() == 1) {
                readingTasks.add(curTask.getTaskKey() + "");
            }
        }

        return readingTasks;
    }

    /**
     * Clears the reader's retry flag for running procs with this key.
     */
    public void resumeTask(int taskId) {
        LorriTorLog.logDebug(logTag, "ClearResume ");

        Iterator runningIt = runningTasks.iterator();
        while(runningIt.hasNext()) {
            TaskProc curTask = (TaskProc)runningIt.next();
            if (taskId == curTask.getTaskKey()) {
                curTask.clearResume();
            }
        }
    }

    public List getRunningTaskIds() {
        LorriTorLog.logDebug(logTag, "getRunningTask: ");
        ArrayList list = new ArrayList();

        Iterator runningIt = runningTasks.iterator();
        while(runningIt.hasNext()) {
            TaskProc curTask = (TaskProc)runningIt.next();
            list.add(curTask.getTaskKey() + "");
        }

        return list;
    }

    /**
     * Unlike clearAllTasks, running procs are cancelled rather than told to exit, finished is not
     * set, and pausedTasks is kept.
     */
    public void cancelAllTasks() {
        LorriTorLog.logDebug(logTag, "CancelAllTask: ");
        pendingTasks.clear();

        Iterator runningIt = runningTasks.iterator();
        while(runningIt.hasNext()) {
            TaskProc curTask = (TaskProc)runningIt.next();
            curTask.cancelCurrentTask();
        }
    }

    /**
     * Pending procs move to pausedTasks in order, so startNextTask finds nothing; running procs
     * are paused in place.
     */
    public void pauseAllTasks() {
        LorriTorLog.logDebug(logTag, "Pause all task ");

        Iterator pendingIt = pendingTasks.iterator();
        while(pendingIt.hasNext()) {
            TaskProc curTask = (TaskProc)pendingIt.next();
            pausedTasks.add(curTask);
        }
        pendingTasks.clear();
        LorriTorLog.logDebug(logTag, "mTaskList.size:" + pendingTasks.size() + "...mTempList.size" + pausedTasks.size());
        Iterator runningIt = runningTasks.iterator();
        while(runningIt.hasNext()) {
            TaskProc curTask = (TaskProc)runningIt.next();
            curTask.setPaused(true);
        }
    }

    /**
     * Paused procs go after any procs queued since the pause.
     */
    public void resumeAllTasks() {
        LorriTorLog.logDebug(logTag, "resume all task");

        Iterator pausedIt = pausedTasks.iterator();
        while(pausedIt.hasNext()) {
            TaskProc curTask = (TaskProc)pausedIt.next();
            pendingTasks.add(curTask);
        }
        pausedTasks.clear();
        LorriTorLog.logDebug(logTag, "mTaskList.size:" + pendingTasks.size() + "...mTempList.size" + pausedTasks.size());

        Iterator runningIt = runningTasks.iterator();
        while(runningIt.hasNext()) {
            TaskProc curTask = (TaskProc)runningIt.next();
            curTask.setPaused(false);
        }

        // Only when no proc is reading, so reads stay one at a time.
        if (!busy) {
            startNextTask();
        }
    }

    /**
     * Sets the flag the run loop waits on, then forwards 410 with task_mod 0, because the obtained
     * message carries no bundle.
     */
    public void onFinish() {
        LorriTorLog.logDebug(logTag, "TaskMgrFinish");
        finished = true;
        forwardMessage(mgrHandler.obtainMessage(410));
    }
}
