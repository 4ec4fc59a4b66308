/*
 * Runs the selected modules' tasks one after another on a shared looper thread. FromUIParam fills
 * one TaskParameter slot per selected module, and it must come before ThreadDoTask, whose doTask
 * builds the handler, turns each slot into a DMITaskProc in mTaskList and starts the first.
 * TaskStartToWork moves the head of the pending list into mRunningList, and the manager handler
 * starts the next task when a DMI_TASK_START message arrives. Finished tasks leave the running
 * list on DMI_TASK_END. doTask polls until TaskMgrFinish sets the exit flag, then tells running
 * procs to exit and quits the looper.
 */
package com.lorritor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorritor.config.Constants;
import com.lorritor.config.Logger;
import com.lorritor.publicobj.ParametersFromUI;
import com.lorritor.publicobj.TaskParameter;
import com.lorritor.serializer.ConfigReader;
import com.lorritor.serializer.PhoneSetting;
import com.lorritor.service.DMIPhone;

import java.util.ArrayList;
import java.util.List;

public class DMITaskMgr
{
	/**
	 * The handler acts on DMI_TASK_START, DMI_TASK_END and DMI_TASK_CONML_RETRY; DMI_TASK_NOTIFY
	 * and any other code fall to the default case and are forwarded to the UI handler.
	 */
	public static final int DMI_TASK_START = 0x1001;
	public static final int DMI_TASK_END = 0x1002;
	public static final int DMI_TASK_NOTIFY = 0x1003;
	public static final int DMI_TASK_CONML_RETRY = 0x1004;
	/**
	 * Bundle key that carries the module index; the handler drops messages whose bundle is empty.
	 */
	public static final String TASK_MOD_ID = "task_mod";

	/**
	 * Static, so one looper thread serves every manager; PreInit creates it when null and doTask
	 * quits and clears it on exit.
	 */
	public static DMITaskLooper mLooper = null;

	private String TAG = "DMITaskMgr";
	/**
	 * Set when a pending task is started and cleared by its DMI_TASK_START message, so TaskRetry
	 * and the resume path start a new task only when no task is reading.
	 */
	private boolean bTaskReading = false;
	/**
	 * Volatile because TaskMgrFinish sets it on a caller's thread while doTask's thread polls it.
	 */
	private volatile boolean bExitFlag = false;
	/**
	 * Indexed by module index; a null slot means the module was not selected, and an index of 9 or
	 * more would throw in FromUIParam.
	 */
	private TaskParameter[] mTaskParameterArray =
			new TaskParameter[9];
	/**
	 * Pending tasks, taken first-in first-out.
	 */
	private ArrayList<DMITaskProc> mTaskList = new ArrayList<DMITaskProc>(0);
	/**
	 * Started tasks, kept until their DMI_TASK_END message removes them.
	 */
	private ArrayList<DMITaskProc> mRunningList = new ArrayList<DMITaskProc>(0);
	/**
	 * Holds pending tasks parked by SetCancelPopupDialog until SetCancelPopupDialogNo puts them
	 * back.
	 */
	private ArrayList<DMITaskProc> mTempList = new ArrayList<DMITaskProc>(0);
	private Context mContext = null;
	private String psPolicy = null;
	private Handler mUIHandler = null;
	private Handler mMgrHandler = null;
	private String msCurSrcBTAddress = "";
	
	public String GetCurSrcBTAddress()
	{
		Logger.pli(TAG, "enter function GetCurSrcBTAddress");
		Logger.pli(TAG, "exit function GetCurSrcBTAddress; " + msCurSrcBTAddress);
		return msCurSrcBTAddress;
	}
	/**
	 * Only modules that are selected and have m_result 3 get a slot. One ParametersFromUI instance
	 * goes to every TaskParameter, and its account fields end up holding the last matching
	 * module's values.
	 */
	public void FromUIParam(DMIPhone dmiph, Context cont, Handler handler)
	{
		mContext = cont;
		mUIHandler = handler;
		ParametersFromUI para = new ParametersFromUI();
		para.btDevice = dmiph.m_bt.m_device;
		para.uiHandler = handler;
		para.context = cont;
		para.strSPhoneInfo = dmiph.m_cfgPhoneInfo;
		psPolicy = dmiph.m_phoneProcType;
		
		// Needs dmiph.m_bt.m_device to be non-null.
		msCurSrcBTAddress = para.btDevice.getAddress();
		Logger.pli(TAG, "source phone address is " + msCurSrcBTAddress);

		// fill task parameter list by UI selection.
		for (int i = 0; i < mTaskParameterArray.length; i++)
		{
			// Cleared first so slots from an earlier call don't survive.
			mTaskParameterArray[i] = null;
		}
		for (int i = 0; i < dmiph.m_supportMods.size(); i++)
		{
			DMIPhone.DMIPhoneModule module = dmiph.m_supportMods.get(i);
			if (module.m_bSelected && module.m_result == 3)
			{
				para.sParserPolicy[module.m_moduleIndex] = module.m_policy;
				para.strAccountName = module.strAccountName;
				para.strAccountType = module.strAccountType;
				mTaskParameterArray[module.m_moduleIndex] =
						new TaskParameter(module.m_moduleIndex,
								Constants.supportedModXMLmarks[module.m_moduleIndex],
								para);

			}
		}
	}

	/**
	 * doTask blocks until TaskMgrFinish, so it runs on its own thread.
	 */
	public void ThreadDoTask()
	{
		new Thread()
		{
			public void run()
			{
				doTask();
			}
		}.start();
	}

	private boolean CheckModExist(int mod)
	{
		Logger.pld(TAG, "CheckModExist in");
		boolean ret = false;
		// With both lists empty the loops don't run and the result stays false anyway.
		if (mRunningList.isEmpty() && mTaskList.isEmpty())
		{
			ret = false;
		}
		for (DMITaskProc proc : mTaskList)
		{
			if (mod == proc.GetTaskContent())
			{
				ret = true;
			}
		}
		for (DMITaskProc proc : mRunningList)
		{
			if (mod == proc.GetTaskContent())
			{
				ret = true;
			}
		}
		Logger.pld(TAG, "CheckModExist out: " + ret);
		return ret;
	}

	public void TaskRetry(int nModeID)
	{
		Logger.pld(TAG, "TaskRetry: " + nModeID);
		if (CheckModExist(nModeID))
		{
			// task has existed.
			Logger.pld(TAG, "Retry Module has existed." + nModeID);
		} else
		{
			// Needs a non-null slot, meaning the module was selected in FromUIParam; a fresh proc
			// is built because the earlier one may already have been removed.
			DMITaskProc proc = InitTaskProc(mTaskParameterArray[nModeID]);
			mTaskParameterArray[nModeID].retryTimes = 0;
			AddTaskToList(proc);
			// If a task is still reading, the retried task waits for the next DMI_TASK_START.
			if (!bTaskReading)
			{
				TaskStartToWork();
			}
		}
	}

	/**
	 * Affects only running procs; a pending proc for the same module stays in mTaskList.
	 */
	public void CancelOneTask(int mod)
	{
		Logger.pld(TAG, "CancelOneTask: " + mod);
		for (DMITaskProc proc : mRunningList)
		{
			if (mod == proc.GetTaskContent())
			{
				proc.CancelCurrentTask();
			}
		}
	}

	public List<String> getReadingTaskID()
	{
		Logger.pld(TAG, "getReadingTaskID");
		List<String> readingList = new ArrayList<String>();

		for (DMITaskProc proc : mRunningList)
		{
			// Returns the module indices, as strings, of running procs whose status is TS_READ.
			if (proc.GetTaskStatus() == BaseThread.ThreadStatus.TS_READ)
			{
				readingList.add("" + proc.GetTaskContent());
			}
		}

		return readingList;
	}

	public List<String> getRunningTask()
	{
		Logger.pld(TAG, "getRunningTask: ");
		List<String> runningList = new ArrayList<String>();

		for (DMITaskProc proc : mRunningList)
		{
			runningList.add("" + proc.GetTaskContent());
		}

		return runningList;
	}

	public void CancelAllTask()
	{
		Logger.pld(TAG, "CancelAllTask: ");
		// clear prepare list
		mTaskList.clear();
		// cancel running task
		for (DMITaskProc proc : mRunningList)
		{
			// Cancelled procs stay in mRunningList until their DMI_TASK_END arrives.
			proc.CancelCurrentTask();
		}

	}

	public void SetTaskPauseStatus(int mod, boolean status)
	{
		Logger.pld(TAG, "Pause task: " + mod);

		for (DMITaskProc proc : mRunningList)
		{
			if (mod == proc.GetTaskContent())
			{
				proc.SetPauseStatus(status);
			}

		}
	}

	public void SetCancelPopupDialog()
	{
		Logger.pld(TAG, "Pause all task ");
		// clear prepare task to mTempList
		for (DMITaskProc temp : mTaskList)
		{
			// mTempList is only appended here, so two calls in a row collect both batches.
			mTempList.add(temp);
		}
		mTaskList.clear();
		Logger.pld(TAG, "mTaskList.size:" + mTaskList.size() + "..."
				+ "mTempList.size" + mTempList.size());

		// pause all running task
		for (DMITaskProc proc : mRunningList)
		{
			proc.SetPauseStatus(true);
		}
	}

	public void SetCancelPopupDialogNo()
	{
		Logger.pld(TAG, "resume all task");
		// resume prepare task
		for (DMITaskProc temp : mTempList)
		{
			mTaskList.add(temp);
		}
		mTempList.clear();
		Logger.pld(TAG, "mTaskList.size:" + mTaskList.size() + "..."
				+ "mTempList.size" + mTempList.size());

		// resume all pause task
		for (DMITaskProc proc : mRunningList)
		{
			proc.SetPauseStatus(false);
		}
		// restart task
		if (!bTaskReading)
		{
			TaskStartToWork();
		}
	}

	public void ClearResume(int mod)
	{
		Logger.pld(TAG, "ClearResume ");
		for (DMITaskProc proc : mRunningList)
		{
			if (mod == proc.GetTaskContent())
			{
				proc.ClearReadResume();
			}
		}
	}

	public void TaskMgrFinish()
	{
		Logger.pld(TAG, "TaskMgrFinish");
		bExitFlag = true;
		// Message 410 has an empty bundle, so SendMessageToUI reports module id 0, the
		// Bundle.getInt default.
		SendMessageToUI(mUIHandler.obtainMessage(410));
	}

	private void ClearAllTask()
	{
		Logger.pld(TAG, "ClearAllTask, Task size: " + mTaskList.size()
				+ " | Running size: " + mRunningList.size());
		mTaskList.clear();
		for (DMITaskProc proc : mRunningList)
		{
			// Running procs are told to exit, but mRunningList itself is not cleared.
			proc.SetProcExit();
		}

	}

	private void PreInit()
	{
		Logger.pld(TAG, "PreInit");
		if (mLooper == null)
		{
			mLooper = new DMITaskLooper();
		}
		// The looper constructor already waits, so this loop normally returns at once.
		while (mLooper.getLooper() == null)
		{
			try
			{
				Thread.sleep(100);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		// The handler runs on the looper thread, so the task lists change on that thread while the
		// public methods run on their callers' threads.
		mMgrHandler = new Handler(mLooper.getLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					Logger.pld(TAG, "TaskMgr Handler: type(" + msg.what + ")");
					// Once exiting, every message is dropped, END included, so 405 is no longer
					// sent.
					if (bExitFlag)
					{
						Logger.pld(TAG, "TaskMgr Exit: " + bExitFlag);
						return;
					}
					Bundle b = msg.getData();
					if (b.isEmpty())
					{
						Logger.pld(TAG, "TaskMgr Handler: empty bundle." + "("
								+ msg.what + ")");
						return;
					}
					int id = b.getInt(TASK_MOD_ID);

					switch (msg.what)
					{
					// START means the current task has finished reading: with modules 2 and 5
					// pending, 2 starts, and its START message starts 5 while 2 may still be
					// running.
					case DMI_TASK_START:
					{
						Logger.pld(TAG, "TaskMgr read end: " + id + " | "
								+ msg.what);
						bTaskReading = false;
						TaskStartToWork();
					}
							break;
					case DMI_TASK_END:
					{
						Logger.pld(TAG, "TaskMgr finish: " + id + " | "
								+ msg.what);
						RemoveTaskFromRunningList(id);
						// 405 reaches the UI only when both pending and running lists are empty.
						if (IsAllTaskFinished())
						{
							SendMessageToUI(mUIHandler
									.obtainMessage(405));
						}
					}
							break;
					case DMI_TASK_CONML_RETRY:
					{
						Logger.pld(TAG, "TaskMgr ConML Retry: " + id + " | "
								+ msg.what);
						DMITaskProc proc =
								InitTaskProc(mTaskParameterArray[id]);
						proc.ConMLRetry();
						AddTaskToList(proc);
						// Unlike TaskRetry, this checks for an empty running list rather than
						// bTaskReading.
						if (mRunningList.isEmpty())
						{
							TaskStartToWork();
						}
					}
							break;
					default:
					{
						SendMessageToUI(msg);
					}
							break;
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Logger.ple(TAG, "TaskMgr Handler: " + ex.toString());
				}
			}
		};
	}

	/**
	 * Must follow PreInit, because InitTaskProc uses mLooper and mMgrHandler; tasks are queued in
	 * ascending module index.
	 */
	private void Init()
	{

		// init task list
		PhoneSetting.SettingType type =
				ConfigReader.GetSettingType(mContext, psPolicy);
		for (int i = 0; i < mTaskParameterArray.length; i++)
		{
			if (mTaskParameterArray[i] != null)
			{
				mTaskParameterArray[i].InitFromPhoneSetting(type);
				DMITaskProc proc = InitTaskProc(mTaskParameterArray[i]);
				mTaskParameterArray[i].retryTimes = 0;
				this.AddTaskToList(proc);
			}
		}
	}

	private void doTask()
	{
		// Appends the instance identity so log lines from different managers can be told apart.
		TAG = TAG + " " + this.toString();
		Logger.pld(TAG, "TaskMgr Run");

		// clear the write queue
		WriteThread.RemoveAllItem(mContext);
		PreInit();
		Init();

		// With no selected module nothing starts and 405 is never sent; the thread just waits for
		// TaskMgrFinish.
		if (!IsAllTaskFinished())
		{
			if (!bExitFlag)
			{
				TaskStartToWork();
			}
		}
		// wait main thread exit
		while (!bExitFlag)
		{
			try
			{
				Thread.sleep(100);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		ClearAllTask();
		// Quitting stops delivery for every proc built on this looper; clearing mLooper makes the
		// next doTask create a new one.
		mLooper.getLooper().quit();
		mLooper = null;
		Logger.pld(TAG, "TaskMgr Exit");
	}

	private void AddTaskToList(DMITaskProc proc)
	{

		Logger.pld(TAG, "AddTaskToList: " + proc.GetTaskContent());
		mTaskList.add(proc);
	}

	private DMITaskProc InitTaskProc(TaskParameter param)
	{
		// Each proc shares the manager's looper and receives mMgrHandler, through which its START
		// and END messages come back here.
		DMITaskProc proc = new DMITaskProc(mContext, mLooper.getLooper());
		proc.SetTask(param);
		proc.SetMgrHandler(mMgrHandler);
		proc.UpdateProcHandler();

		return proc;
	}

	private void RemoveTaskFromRunningList(int id)
	{
		Logger.pld(TAG, "RemoveTaskFromRunningList: " + id);
		for (int i = 0; i < mRunningList.size(); i++)
		{
			// Removes only the first proc with that module index.
			if (mRunningList.get(i).GetTaskContent() == id)
			{
				mRunningList.remove(i);
				break;
			}
		}
		Logger.pld(TAG, "Running: " + mRunningList.size());
	}

	private void TaskStartToWork()
	{
		Logger.pld(TAG, "TaskStartToWork. ");
		Logger.pld(TAG, "Prepare:  " + mTaskList.size());
		// With nothing pending, bTaskReading keeps its current value.
		if (!mTaskList.isEmpty())
		{
			bTaskReading = true;
			DMITaskProc tmp = mTaskList.remove(0);
			tmp.StartTask();
			mRunningList.add(tmp);
		}
	}

	private boolean IsAllTaskFinished()
	{
		boolean ret = false;
		if (mRunningList.isEmpty() && mTaskList.isEmpty())
		{
			ret = true;
		}
		Logger.pld(TAG, "Prepare: " + mTaskList.size() + " | " + "Running: "
				+ mRunningList.size());

		return ret;
	}

	public void setHandler(Handler handler)
	{
		mUIHandler = handler;
	}

	private void SendMessageToUI(Message m)
	{
		int id = m.getData().getInt(TASK_MOD_ID);
		Logger.pld(TAG, "TaskMgr Nofity: " + id + " | " + m.what + " | "
				+ m.arg1 + " | " + m.arg2 + " | " + m.obj);
		// A new message is built instead of resending m, because m may still be in dispatch; only
		// what, arg1, arg2, obj and the module id are copied.
		Message msgToUI =
				mUIHandler.obtainMessage(m.what, m.arg1, m.arg2, m.obj);
		Bundle b = new Bundle();
		b.putInt(TASK_MOD_ID, id);
		msgToUI.setData(b);
		mUIHandler.sendMessage(msgToUI);
	}

}
