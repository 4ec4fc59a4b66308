/*
 * Runs the selected module tasks one after another on a background thread. Each task is a writer,
 * a parser and a reader loaded by reflection, sharing one ItemArray. FromUIParam builds a
 * TaskParameter for each selected module from a DMIPhone, and Init applies the phone's setting
 * type to them. doTask then runs modules 0, 1, 2, 3 and 7 in that order and skips the rest once
 * bExitFlag is set. Progress goes to uiHandler as bare message codes, and each module waits until
 * no thread runs and the static read-resume timeout has cleared.
 */
package com.lorritor;

import android.content.Context;
import android.os.Handler;

import com.lorritor.config.Constants;
import com.lorritor.config.Logger;
import com.lorritor.publicobj.ItemArray;
import com.lorritor.publicobj.ParametersFromUI;
import com.lorritor.publicobj.TaskParameter;
import com.lorritor.serializer.ConfigReader;
import com.lorritor.serializer.PhoneSetting;
import com.lorritor.service.DMIMsgParam;
import com.lorritor.service.DMIPhone;

import java.lang.reflect.Constructor;

public class DmiHandler {
	private final String TAG = "DmiHandler";
	ReadThread rThread = null;
	ParseThread pThread = null;
	WriteThread wThread = null;
	ItemArray itemArray = new ItemArray();
	Handler uiHandler;
	/**
	 * Indexed by module index 0 to 8. Slots stay null for modules that were not selected, and
	 * doOneTask skips those.
	 */
	TaskParameter tpTaskPara[] = new TaskParameter[9];
	/**
	 * volatile, so a write from another thread, such as SetExitAllThread, is seen by the running
	 * doTask.
	 */
	volatile boolean bExitFlag = false;
	Context context = null;
	String psPolicy;

	/*
	 * *********************************************************************************
	 * -------############## 初始化操作,设置
	 * uiHandler\rThread\pThread\wThread\itemArray
	 * ##############-------
	 * *********************************************************************************
	 */

	public DmiHandler() {
	}

	/**
	 * One ParametersFromUI object is shared by every TaskParameter built here. Account name and
	 * type are set on it for each selected module, so after the loop it holds the last selected
	 * module's values. m_moduleIndex must lie in 0 to 8.
	 */
	public void FromUIParam(DMIPhone phone, Context cont, Handler hand) {
		int i = 0;
		context = cont;
		uiHandler = hand;
		ParametersFromUI paraFromUI = new ParametersFromUI();
		paraFromUI.btDevice = phone.m_bt.m_device;
		paraFromUI.uiHandler = hand;
		paraFromUI.context = cont;
		paraFromUI.strSPhoneInfo = phone.m_cfgPhoneInfo;
		psPolicy = phone.m_phoneProcType;
		for (i = 0; i < phone.m_supportMods.size(); i++) {
			DMIPhone.DMIPhoneModule phoneMod = phone.m_supportMods.get(i);
			if (phoneMod.m_bSelected) {
				paraFromUI.sParserPolicy[phoneMod.m_moduleIndex] = (phoneMod).m_policy;
				paraFromUI.strAccountName = phoneMod.strAccountName;
				paraFromUI.strAccountType = phoneMod.strAccountType;
				tpTaskPara[phoneMod.m_moduleIndex] = new TaskParameter(
						phoneMod.m_moduleIndex,
						Constants.supportedModXMLmarks[phoneMod.m_moduleIndex],
						paraFromUI);
			}
		}
	}

	public void setHandler(Handler hand) {
		uiHandler = hand;
		// Any thread that already exists also gets the new handler in its uiHandler field.
		if (rThread != null) {
			rThread.uiHandler = hand;
		}

		if (pThread != null)
			pThread.uiHandler = hand;
		if (wThread != null)
			wThread.uiHandler = hand;

	}

	/**
	 * FromUIParam must run first, because context and psPolicy come from it. The setting type is
	 * read once and applied to every non-null task.
	 */
	private void Init() {
		PhoneSetting.SettingType settingType = ConfigReader.GetSettingType(
				this.context,
				psPolicy);
		// specific parse\write,iteminfo class
		for (int i = 0; i < 9; i++) {
			if (tpTaskPara[i] != null) {
				tpTaskPara[i].InitFromPhoneSetting(settingType);
			}
		}
	}

	void StartReadThread(TaskParameter tPara) {
		try {
			// rPara.commuClassName must name a ReadThread subclass with a public TaskParameter
			// constructor. On failure, CancelTask cancels the writer and parser, which are already
			// running.
			Class<?> rClz = Class.forName(tPara.rPara.commuClassName);
			Constructor<?> con = rClz.getConstructor(TaskParameter.class);
			rThread = (ReadThread) (con).newInstance(tPara);
			Logger.pld(TAG, rThread.toString());
			rThread.start();
		} catch (Exception e) {
			Logger.ple(TAG, "ERROR: Cause:");
			e.printStackTrace();
			CancelTask();
		}
	}

	public void ThreadDoTask() {

		Thread thread = new Thread() {
			public void run() {
				doTask();
			}
		};
		thread.start();
	}

	void doOneTask(int nModel) {
		if (tpTaskPara[nModel] != null) {
			// A module starts only when no thread from an earlier module is still running.
			// Otherwise it is skipped with no message.
			if (GetTaskStatus() == 0) {
				uiHandler.sendMessage(uiHandler.obtainMessage(
						401, nModel, 0));
				uiHandler.sendMessage(uiHandler
						.obtainMessage(406, 0, 0));

				long iCurTime = System.currentTimeMillis();
				doOneContent(tpTaskPara[nModel]);
				Logger.p("Write "
						+ Constants.supportedModXMLmarks[nModel]
						+ " Task ");
				WaitForTaskEnd(nModel);
				uiHandler
						.sendMessage(uiHandler
								.obtainMessage(410));
				Logger.p(Constants.supportedModXMLmarks[nModel]
						+ " time "
						+ String.valueOf(System.currentTimeMillis() - iCurTime));
				// For module 0 only, a writer mismatch adds message 408 after 410.
				if (nModel == 0 && wThread.mismatch)
					uiHandler
							.sendMessage(uiHandler
									.obtainMessage(408));
			}
		}
	}

	public void doTask() {
		Init();
		// run the module tasks in order until cancelled
		doOneTask(0);
		if (!bExitFlag)
			doOneTask(1);
		if (!bExitFlag)
			doOneTask(2);
		if (!bExitFlag)
			doOneTask(3);
		if (!bExitFlag)
			doOneTask(7);

		// 407 is sent when the run ended early, 405 when every module got its turn.
		if (bExitFlag)
			uiHandler.sendMessage(uiHandler
					.obtainMessage(407));
		else
			uiHandler
					.sendMessage(uiHandler
							.obtainMessage(405));
	}

	public void SetCancelPopupDialog() {
	}

	public void SetCancelPopupDialogNo() {
	}

	public void ClearResume() {
		if (rThread != null)
			rThread.bPopResume = false;
	}

	/*
	 * *********************************************************************************
	 * -------############## 启动'读取\解析\写'线程 ##############-------
	 * *********************************************************************************
	 */

	private void doOneContent(TaskParameter tPara) {
		// create write thread
		wThread = new WriteThread(tPara, this.itemArray);
		// The writer and parser start before the reader exists, and this.itemArray is the same
		// object for every module.
		Logger.pld(TAG, wThread.toString());
		wThread.start();

		// create parsing thread
		pThread = new ParseThread(tPara, this.itemArray);
		Logger.pld(TAG, pThread.toString());
		pThread.start();
		// create reader
		StartReadThread(tPara);

	}

	private void WaitForTaskEnd(int nType) {
		// First wait: poll every 100 ms until no thread runs. Second wait: poll until the static
		// ReadThread.bResumeTimeout clears, which SetExitAllThread forces.
		while (true) {
			if (GetTaskStatus() == 0)
				break;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

		while (true) {
			if (ReadThread.bResumeTimeout) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
		}

		// An exit request reported here stops the modules that would follow.
		if (bExitFlag) {
			uiHandler
					.sendMessage(uiHandler
							.obtainMessage(407));
		} else {
			new DMIMsgParam();
		}
	}

	/*
	 * *********************************************************************************
	 * -------############## 破坏'读取\解析\写'线程 ##############-------
	 * *********************************************************************************
	 */
	public void CancelTask() {
		// Logs whether the reader exists. Each thread that does exist gets cancel flag 0.
		Logger.pld(TAG, " " + (rThread == null));
		if (rThread != null)
			rThread.SetCancelFlag(0);

		if (pThread != null)
			pThread.SetCancelFlag(0);

		if (wThread != null)
			wThread.SetCancelFlag(0);
	}

	private int GetTaskStatus() {
		// The first running thread wins in reader, parser, writer order, so 0 means no thread
		// runs.
		int nTaskStatus = 0;
		if (rThread != null && rThread.Thread_isRunning) { // Thread already
															// started.
			nTaskStatus = 1;
		} else if (pThread != null && pThread.Thread_isRunning) {
			nTaskStatus = 2;
		} else if (wThread != null && wThread.Thread_isRunning) {

			nTaskStatus = 3;
		}
		return nTaskStatus;
	}

	public int GetErrorCode() {
		// Returns the first nonzero code in reader, parser, writer order. It returns 0 only when
		// all three exist with code 0, and 1 when any is null without an error.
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

	public void SetExitAllThread() {
		// Does not cancel threads; CancelTask does that. This sends 410, ends the resume wait,
		// sets bExitFlag so doTask skips the remaining modules, and clears the static timeout so
		// WaitForTaskEnd's second loop can end.
		uiHandler
				.sendMessage(uiHandler
						.obtainMessage(410));
		ClearResume();
		if (rThread != null)
			rThread.bResumeCancel = true;

		bExitFlag = true;
		ReadThread.bResumeTimeout = false;
	}
}
