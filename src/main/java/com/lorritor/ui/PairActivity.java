/*
 * Drives the screen that pairs with a remote Bluetooth device and then connects to it. prepareData
 * reads the device and phone info from activityParams, and populateViews shows the step, progress
 * and tip, then posts message 159 to sessionHelper. startInit starts and binds
 * DMIPairQueryService, and beginToPair hands phone and device data to the bound service. That
 * method asks the service to connect if the device is already paired, and to start pairing if it
 * is not. Step, progress, title and dialog arguments are written back into activityParams so that
 * a restored screen and its Dlg_* methods can rebuild the same state.
 */
package com.lorritor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorritor.R;
import com.lorritor.log.LorriTorLog;
import com.lorritor.service.DMIBTDevice;
import com.lorritor.service.DMIPairQueryService;
import com.lorritor.service.DMIPhone;
import com.lorritor.service.RemoteServiceCallback;

import java.util.Objects;

/**
 * <h1>PairActivity</h1>
 * Controls pairing UI
 */
public class PairActivity extends ViewController {
	public PairActivity() {
		logTag = "[pairing with x]";
	}

	@Override
	void setLayout() {
		setContentView(R.layout.layout_general);
	}

	@Override
	Boolean findWidgets() {
		centerImage = findViewById(R.id.CenterImage);
		progressBar = findViewById(R.id.progressBar_pair);
		tips1View = findViewById(R.id.TextViewTips1);
		tips2View = findViewById(R.id.TextViewTips2);
		return true;
	}
	@Override
	Boolean populateViews() {
		viewReady = true;
		headerTitle.setText(R.string.UI_TITLE_PAIRACTIVITY);
		// pair_step is stored by beginToPair, as 3 once paired and 2 otherwise. Without a stored
		// step the screen starts at step 2.
		if (getValue("pair_step") != null) {
			setStep((int) getValue("pair_step"));
		} else
			setStep(2);
		progressBar.setVisibility(View.VISIBLE);
		tips1View.setText(R.string.UI_TITLE_PAIRING_STATUS);
		backButton.setVisibility(View.GONE);// cannot go back;
		nextButton.setVisibility(View.GONE);// cannot go next;
		sessionHelper.setCallback(new PairActivityHandler(this));
		// With titleId 0, getTipText returns "", so tips2View keeps its layout text.
		String tip_show = getTipText(titleId);
		if (tip_show.length() > 0) {
			tips2View.setText(tip_show);
		}

		if (activityParams.containsKey("DMIDialogManager"))
			runDialogsNoArg();
		nextButton.setOnClickListener(backPressListener);
		// The saved "progress" value is the 40 that beginToPair stores after pairing is confirmed.
		if (paramsRestored) {
			paramsRestored = false;
			progressBar.setProgress((int) getValue("progress"));
		}
		// start pairing after a one second delay
		sessionHelper.sendMessageDelayed(sessionHelper.obtainMessage(159), 1000);
		return true;
	}

	@Override
	Boolean prepareData(Object[] previous) {
		// The listener is created before the key check, so handleBack still has one when
		// prepareData returns false.
		backPressListener = new PairCancelDialogListener(this, this, "com.lorritor.ui.ViewAppFinish");
		if (!hasKey("m_rmtDevice")) {
			return false;
		}

		LorriTorLog.logDebug(logTag, "m_rmtDevice");

		if (hasKey("phone_info"))
			phone = (DMIPhone) getValue("phone_info");
		if (phone == null)
			phone = new DMIPhone();
		// When activityParams is empty, the phone's module list is cleared, so a fresh session
		// starts with no modules.
		if (activityParams.isEmpty()) {
			phone.modules.clear();
		}
		btDevice = (DMIBTDevice) getValue("m_rmtDevice");
		LorriTorLog.logDebug(logTag, "device name: " + btDevice.name + " ; device address: " + btDevice.address);

		phone.btDevice = btDevice;

		return true;
	}
	@Override
	void handleBack() {
		super.handleBack();
		// Back presses are ignored until populateViews has set viewReady. After that they go to
		// the cancel listener with a null view.
		if (viewReady) {
			if (backPressListener == null) {
				LorriTorLog.logError(logTag, "on_back_key,m_btnBackPress is null");
				closeApp = true;
				finish();
			} else {
				backPressListener.onClick(null);
			}
		}
	}

	void beginToPair()  {
		LorriTorLog.logInfo("PairActivity", "enter function BeginToPair");

		// If a RemoteException occurs, paired stays false and the code takes the pairing branch.
		boolean paired = false;
		if (bluetoothService != null) {
			try {
				// Reads the "info" preferences in mode 0. A missing maker or model is sent as an
				// empty string.
				preferences = getSharedPreferences("info", 0);
				bluetoothService.setPhoneInfo(preferences.getString("m_phoneMaker", ""), preferences.getString("m_phoneModel", ""));
				bluetoothService.setDevice(btDevice);

				paired = bluetoothService.isPaired() ;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			String tip_show = getTipText(titleId);
			if (paired) {
				setStep(3);
				putValue("pair_step", 3);
				LorriTorLog.logDebug(logTag, "paired yet");
				// An empty tip comes from titleId 0 or an empty resource. In that case the title
				// switches to UI_TITLE_CONN_WITH, which is formatted with the device name.
				if (tip_show.length() <= 0) {
					setTitleId(R.string.UI_TITLE_CONN_WITH);
					tip_show = getTipText(titleId);
				}

				tips2View.setText(tip_show);
				progressBar.setProgress(40);
				putValue("progress", 40);
				// After a restore, the service calls are skipped and only the UI is redrawn.
				if (!paramsRestored)
					try {
						bluetoothService.connect(btDevice);
					} catch (RemoteException e) {
						e.printStackTrace();
					}

			} else {
				setStep(2);
				putValue("pair_step", 2);
				LorriTorLog.logDebug(logTag, "start pair");
				setTitleId(R.string.UI_TITLE_PAIRING);
				tips2View.setText(getTipText(titleId));
				if (!paramsRestored) {
					try {
						bluetoothService.startPairing();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
		LorriTorLog.logInfo("PairActivity", "exit function BeginToPair");
	}

	@Override
	void onConfigApplied() {
		super.onConfigApplied();
		if (viewReady)
			nextButton.setText(R.string.UI_MSGBOX_BTN_CANCEL);
	}

	@Override
	void loadPreferences() {
		super.loadPreferences();
		// Defaults when a key is missing: title 0 (no tip), tip UI_TIP_PaWi, pair key "1234", not
		// clickable.
		titleId = activityParams.getInt("sTitleId", 0);
		tipId = activityParams.getInt("sTipId", R.string.UI_TIP_PaWi);
		pairKey = getStringOr(activityParams, "pairkey", "1234");
		canClick = activityParams.getBoolean("bCanClick", false);
		LorriTorLog.logDebug(logTag, pairKey + ":" + titleId + ":" + tipId);
	}

	/**
	 * Each setter writes both the field and activityParams, so the value outlives the field when
	 * the screen is restored.
	 */
	void setTitleId(int title_id) {
		titleId = title_id;
		activityParams.putInt("sTitleId", titleId);
	}

	void setTipId(int tip_id) {
		tipId = tip_id;
		activityParams.putInt("sTipId", tipId);
	}

	void setPairKey(String key) {
		pairKey = key;
		activityParams.putString("pairkey", pairKey);
	}

	void setCanClick(boolean b) {
		canClick = b;
		activityParams.putBoolean("bCanClick", canClick);
	}

	/**
	 * Builds the tip for a string resource id. For example, UI_TIP_PaWi is filled with pairKey and
	 * then btDevice.name, and UI_TITLE_CONN_WITH with the name only. Other positive ids load plain
	 * text, and ids of 0 or below return "". The formatted cases need btDevice to be set.
	 */
	String getTipText(int tip_id) {
		String tip_show = "";
		if (tip_id > 0) {
			// R.string.UI_TIP_PaWi
			if (tip_id == R.string.UI_TIP_PaWi)
				tip_show = getResources().getString(tip_id, pairKey,
						btDevice.name);

			else if (tip_id == R.string.UI_TIP_CONFIRM)// R.string.UI_TIP_CONFIRM
				tip_show = getResources().getString(tip_id, pairKey,
						btDevice.name);
			else if (tip_id == R.string.UI_TITLE_CONN_WITH)// R.string.UI_TITLE_CONN_WITH
				tip_show = getResources().getString(tip_id, btDevice.name);
			else
				tip_show = getResources().getString(tip_id);
		}
		return tip_show;
	}

	@Override
	protected void startInit() {
		LorriTorLog.logInfo("PairActivity", "enter function CreateActivity");

		serviceIntent = new Intent(this, DMIPairQueryService.class);
		// A screen recreated from a saved instance does not resume pairing. It returns to
		// ScanActivity and finishes.
		if (instanceFlagRestored) {
			// Restored from a saved instance: go back to the scan page
			LorriTorLog.logInfo("PairActivity", "restore from instance, jump to scanActivity");
			Intent intent = new Intent().setClass(this, ScanActivity.class);
			startWithTransition(intent, "close");
			finish();
			LorriTorLog.logInfo("PairActivity", "exit function CreateActivity");
			return;
		}
		LorriTorLog.logDebug(logTag, "start service");
		initPage();
		startService(serviceIntent);

		serviceConnection = new PairServiceConnection(this);
		LorriTorLog.logDebug(logTag, "bind & connect service");
		// BIND_AUTO_CREATE makes sure the service exists while this screen is bound to it.
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		LorriTorLog.logInfo("PairActivity", "exit function CreateActivity");
	}
	@Override
	public void onDestroyEqually() {
		// Any failure here is ignored, for example unbinding a connection that is not bound.
		// Teardown then continues with the menu dialog.
		try{
			if (bluetoothService != null)
				bluetoothService.unregisterCallback(callback);
			unbindService(serviceConnection);
		}catch(Exception e){

		}
		// Clears the static menuShown flag together with the dialog, so a later screen can open
		// the menu again.
		if (menuDialog != null) {
			menuDialog.dismiss();
			menuDialog = null;
			MenuDialog.menuShown = false;
		}

		super.onDestroyEqually();
	}
	@Override
	void onCleanup() {
		cancelToast();
	}
	@Override
	public void finish() {
		try {
			// Failures in unregister, unbind or release only print a stack trace. stopService and
			// super.finish still run.
			bluetoothService.unregisterCallback(callback);
			unbindService(serviceConnection);
			if (bluetoothService != null)
				bluetoothService.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopService(serviceIntent);
		super.finish();
	}

	/**
	 * The ids are saved before the dialog is built, so Dlg_resume_process can show the same dialog
	 * again.
	 */
	synchronized void showResumeDialog(int title_id, int content_id) {
		this.activityParams.putInt("sdlgTitle", title_id);
		this.activityParams.putInt("sdlgContent", content_id);
		String title = getText2(title_id);
		String content = getText2(content_id);
		// requireNonNull throws NullPointerException at once if dialogManager is null.
		AlertBuilder builder = new AlertBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_resume_process", this.activityParams);
		builder.setTitle(title)
				.setMessage(content)
				.setOnCancelListener(new PairBackCancelListener(this))
				.setPositiveButton(R.string.UI_MSGBOX_BTN_RESUME, new PairResumeClickListener(this))
				.setNegativeButton(R.string.UI_MSGBOX_BTN_CANCEL, new PairCancelButtonListener(this));

		builder.show();
	}
	/**
	 * Releases the current service session before a new BluetoothSetupFlow starts.
	 */
	void restartSetup() {
		if (bluetoothService != null) {
			try {
				bluetoothService.release();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		new BluetoothSetupFlow(this).start();
	}
	void Dlg_fetchUUIDFail() {
		AlertBuilder builder = new AlertBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_fetchUUIDFail", activityParams);
		builder.setTitle(R.string.UI_MSGBOX_TITLE_QUERY_FAILED)
				.setMessage(String.format(getText2(R.string.UI_MSGBOX_TEXT_RESTART),
						btDevice.name))
				.setPositiveButton(R.string.UI_MSGBOX_BTN_OK, new PairOkClickListener(this));
		builder.show();
	}
	void showTimeoutDialog(int title_id) {
		// The dialog cannot be cancelled, so only the OK button closes it. The stored title lets
		// Dlg_resume_times_out rebuild it.
		this.activityParams.putInt("stimeoutdlgTitle", title_id);
		String title = getText2(title_id);
		AlertBuilder builder = new AlertBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_resume_times_out", this.activityParams);
		builder.setTitle(title)
				.setCancelable(false)
				.setMessage(String.format(
						getText2(R.string.UI_MSGBOX_TEXT_PAIRING_FAILED),
						btDevice.name))
				.setPositiveButton(R.string.UI_MSGBOX_BTN_OK, new PairConfirmClickListener(this));

		builder.show();
	}

	void Dlg_pair_cancel() {
		AlertBuilder builder = new AlertBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_pair_cancel", activityParams);
		builder.setTitle(R.string.app_name_0)
				.setMessage(getText2(R.string.UI_MSGBOX_TEXT_CANCEL_PAIR))
				.setOnCancelListener(new PairBackResetListener(this))
				.setPositiveButton(getText2(R.string.UI_MSGBOX_BTN_YES), new PairYesClickListener(this))
				.setNegativeButton(R.string.UI_MSGBOX_BTN_NO, new PairNoClickListener(this));

		builder.show();
	}

	void Dlg_resume_process() {
		// Missing ids fall back to 0 for both title and content.
		int sTitleId = activityParams.getInt("sdlgTitle", 0);
		int sTipId = activityParams.getInt("sdlgContent", 0);
		showResumeDialog(sTitleId, sTipId);
	}

	void Dlg_resume_times_out() {
		// Falls back to UI_MSGBOX_TITLE_PAIRING_FAILED when no title was saved.
		int sTitleId = activityParams.getInt("stimeoutdlgTitle", R.string.UI_MSGBOX_TITLE_PAIRING_FAILED);
		showTimeoutDialog(sTitleId);
	}

	/**
	 * Rebuilds the cancel-pairing question. Dismissing it goes to PairBackScanListener.
	 */
	void Dlg_cancel_resume() {
		LorriTorLog.logInfo(logTag, "retore cancel dlg");
		AlertBuilder builder = new AlertBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_cancel_resume", activityParams);
		builder
				.setOnCancelListener(new PairBackScanListener(this))
				.setTitle(R.string.app_name_0)
				.setMessage(R.string.UI_MSGBOX_TEXT_CANCEL_PAIR)
				.setNegativeButton(R.string.UI_MSGBOX_BTN_NO, new PairCancelClickListener(this))
				.setPositiveButton(R.string.UI_MSGBOX_BTN_YES, new PairYesConfirmListener(this));
		builder.show();

	}

	/**
	 * Set in prepareData from "m_rmtDevice". Tips, dialog texts and the service calls all read its
	 * name or pass it on.
	 */
	DMIBTDevice btDevice = null;
	DMIPhone phone = null;
	PairCancelDialogListener backPressListener = null;
	int titleId = 0;
	int tipId = R.string.UI_TIP_PaWi;
	String pairKey = "1234";

	boolean canClick = false;

	/**
	 * Set by populateViews. It gates back handling and the Cancel label in onConfigApplied.
	 */
	boolean viewReady = false;

	TextView tips1View;

	ImageView centerImage;
	ProgressBar progressBar;
	TextView tips2View;

	/**
	 * Forwards remote service callbacks to this screen. onDestroyEqually and finish unregister it
	 * from the service.
	 */
	RemoteServiceCallback callback = new PairMessageForwarder(this);
}
