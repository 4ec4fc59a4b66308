/*
 * Base Android activity that the app's screens extend. In onCreate it builds shared state: the
 * static innerMemory map, the activityParams bundle, a DialogManager built on that bundle, a wake
 * lock and the vibrator. That state is saved in onSaveInstanceState and read back in onCreate. The
 * onCreate, onResume, onPause, onDestroy, onSaveInstanceState, onRestoreInstanceState and
 * onConfigurationChanged callbacks each run the platform method and then a matching "...Equally"
 * hook inside a try block, so an exception from a subclass hook is printed and logged by
 * handleException instead of ending the activity. Dialog names stored under "DMIDialogManager" in
 * activityParams are replayed by reflection, and startWithTransition both opens the next screen
 * and finishes this one.
 */
package com.lorritor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.widget.Toast;

import com.lorritor.R;
import com.lorritor.log.LorriTorLog;
import com.lorritor.service.SvrAllInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

public class BaseActivity extends Activity {
	/******************************************** Variables*******************************************************/
	public static HashMap innerMemory = null;
	/**
	 * Created in onCreate with the SCREEN_BRIGHT and ON_AFTER_RELEASE flags; it is not acquired
	 * anywhere in this class, and recycle only drops the reference.
	 */
	PowerManager.WakeLock wakeLock = null;

	DialogManager dialogManager = null;
	Vibrator vibrator = null;
	Toast toast = null;
	Timer timer = null;
	
	/**
	 * When true, onDestroyEqually also calls recycle, which clears the static innerMemory shared
	 * by every BaseActivity instance.
	 */
	public boolean closeApp = false;
	public boolean paramsRestored = false;
	Bundle activityParams = null;
	UIHandler sessionHelper = null;

	/**
	 * Reset to 30 each time showToastWithVibration starts a new timer, whose CountdownTask
	 * receives this activity.
	 */
	int toastCountdown = 0;
	
	// Bluetooth Service configuration variables
	ServiceConnection serviceConnection = null;
	Intent serviceIntent = null;
	SvrAllInterface bluetoothService = null;
	protected String prefsName = "dmi_cfg";

	/**
	 * Guards handlingEvent so a subclass click handler can check and set it as one step; onCreate
	 * sets handlingEvent back to false.
	 */
	Object lockObject = new Object();
	boolean handlingEvent = false;
	
	/********************************************** Protected Methods *******************************************************/
	protected void onResumeEqually() {
		// Calls setEnabled(false) on the bound service while this screen is in the foreground, and
		// onPauseEqually calls setEnabled(true). A null bluetoothService makes both do nothing,
		// and a RemoteException is only printed.
		LorriTorLog.logDebug("BaseActivity", "onResumeEqually");

		if (bluetoothService != null) {
			try {
				bluetoothService.setEnabled(false);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	void startWithTransition(Intent intent, String type) {
		// overridePendingTransition has to follow startActivity to apply to this switch. Any type
		// other than "open" (compared ignoring case, null included) picks the close animations,
		// and finish then removes the current screen so it does not stay on the back stack.
		startActivity(intent);
		if("open".equalsIgnoreCase(type)){
			overridePendingTransition(R.anim.slide_open_enter, R.anim.slide_open_exit);
		}else {
			overridePendingTransition(R.anim.slide_close_enter, R.anim.slide_close_exit);
		}
		finish();
	}
	protected void onConfigurationChangedEqually(Configuration newConfig) {

	}
	protected boolean containsDialog(String dialogName){
		boolean containing = false;
		// A null name returns false without touching activityParams, and a missing or empty list
		// also gives false; activityParams must already exist, which onCreate ensures.
		if(dialogName != null){
			ArrayList dialogList = activityParams.getStringArrayList("DMIDialogManager");
			if ((dialogList != null) && (dialogList.size() != 0)) {
				containing = dialogList.contains(dialogName);
			}else{
				containing =  false;
			}
		}
		
		return containing;
	}

	protected void onCreateEqually(Bundle savedInstanceState) {
		LorriTorLog.logDebug("BaseActivity", "on onCreateEqually");
	}
	protected void onDestroyEqually() {
		LorriTorLog.logDebug("BaseActivity", "onDestroy,m_close_app:"
				+ closeApp);
		// paramsRestored is true only when onCreate found "activityParam" in the saved state, so
		// removeAll gets true on a fresh start and false after recreation. The flag is cleared at
		// the end so the next onCreate decides again.
		if (dialogManager != null) {
			if (!paramsRestored) { //first time to enter, not restoring paramters
				dialogManager.removeAll(true);
			} else {
				dialogManager.removeAll(false);
			}
		}

		// Cancelling here also cancels the Timer, so its scheduled task stops running once the
		// activity is destroyed.
		cancelToast();

		if (closeApp) {
			recycle();
		}

		paramsRestored = false;
	}
	protected void onPauseEqually() {
		LorriTorLog.logDebug("BaseActivity", "onPauseEqually");

		// The service is only re-enabled when this pause is not part of finishing, so a screen
		// that is closing leaves it as onResume set it.
		if (!isFinishing()) {
			if (bluetoothService != null) {
				try {
					bluetoothService.setEnabled(true);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
	protected void onRestoreEqually(Bundle savedInstanceState) {

	}
	protected void onSaveEqually(Bundle savedInstanceState) {

	}
	protected void runDialogsNoArg() {

		ArrayList dialogList = activityParams
				.getStringArrayList("DMIDialogManager");

		if ((dialogList != null) && (dialogList.size() != 0)) {
			// Each name has its own try, so a name that fails to resolve or throws does not
			// skip the later names in the list. The do-while is safe only because the list was
			// checked to be non-empty.
			Iterator<String> gt = dialogList.iterator();

			do {

				String methodName = gt.next();

				try {
					// getDeclaredMethod finds only methods declared in the exact class asked, not
					// inherited ones, so "Dlg_APP_Exit" is looked up on ViewController and every
					// other name must be declared by the concrete subclass itself.
					if (methodName.equalsIgnoreCase("Dlg_APP_Exit")) {
						Method dm = ViewController.class
								.getDeclaredMethod(methodName);
						dm.invoke(this);

					} else {
						Method dm = this.getClass().getDeclaredMethod(
								methodName);
						dm.invoke(this);

					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}

			} while (gt.hasNext());

		}

	}
	protected void runDialogsWithModId() {

		ArrayList dialogList = activityParams
				.getStringArrayList("DMIDialogManager");

		if ((dialogList != null) && (dialogList.size() != 0)) {
			Iterator<String> gt = dialogList.iterator();

			do {

				String methodName = gt.next();

				// getInt returns 0 when "modid" is absent. Each listed name must be declared by
				// the concrete class with a single int parameter, or it is skipped after a printed
				// NoSuchMethodException.
				int parm = activityParams
						.getInt("modid");

				try {
					Method dm = this.getClass().getDeclaredMethod(methodName,
							int.class);
					dm.invoke(this, parm);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}

			} while (gt.hasNext());

		}

	}

	/********************************************** Private Methods********************************************************/
	@SuppressWarnings("deprecation")
	@SuppressLint("WorldReadableFiles")
	void countRunTimes() {
		// getInt defaults to 0, so the first call stores and logs 1 and each later call adds one;
		// commit writes synchronously before the log line.
		SharedPreferences settings = getSharedPreferences(prefsName, MODE_PRIVATE);
		Integer nRunTimes =  settings.getInt(
				"run_count", 0);
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt("run_count", ++nRunTimes);
		edit.commit();
		LorriTorLog.logInfo("BaseActivity", String.format(
				"%d(st/nd/rd/th) time use DMI", nRunTimes));
	}
	void deleteStaleFiles() {
		try {
			// remove unexpected files starting with prefix"fditem_"
			String[] files = fileList();
			int i = 0;
			for (i = 0; i < files.length; i++) {
				String fileName = files[i];
				if (fileName.startsWith("fditem_")) {
					LorriTorLog.logInfo("BaseActivity", String.format(
							"unexpected file :%s -> delete", fileName));
					if (!deleteFile(fileName)) {
						LorriTorLog.logInfo("BaseActivity", String.format(
								"unexpected file :%s -> delete failed!",
								fileName));
					}
				}
			}
		} catch (Exception e) {
		}
	}
	public void cancelToast() {
		if (toast != null) {
			// Either field may be null before the first toast or after recycle, hence the separate
			// checks.
			toast.cancel();
		}

		if (timer != null) {
			timer.cancel();
		}
	}
	@Override
	public void finish() {
		// Prevents a second super.finish, for example when another click reaches
		// startWithTransition while the first finish is still pending.
		if (!isFinishing()) {
			super.finish();
		}
	}

	public void handleException(Exception e) {
		e.printStackTrace();
		LorriTorLog.logError("BaseActivity", e.toString());
	}
	@SuppressLint("ShowToast")
	void showToastWithVibration(String text, int times) {
		if (vibrator != null) {
			// Vibrator.vibrate takes milliseconds, so times is a duration; 500 vibrates for half a
			// second.
			vibrator.vibrate(times);
		}
		// makeText only builds the toast; it is kept in toast so cancelToast can cancel it.
		toast = Toast.makeText(BaseActivity.this, text, Toast.LENGTH_LONG);

		// Any earlier timer is cancelled before being replaced, so at most one CountdownTask is
		// scheduled from here; the new one runs at once and then every 3000 ms.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		toastCountdown = 30;
		timer.schedule(new CountdownTask(BaseActivity.this), 0, 1000 * 3);
	}

	protected void onStart() {
		super.onStart();
		AnalyticsTracker tracker;
		String title;
		// A screen view is sent on every start, with the "&cd" screen-name parameter set to
		// getPageTitle(), so returning to a screen counts again.
		tracker = new AnalyticsTracker(getApplicationContext());
		title = getPageTitle();
		tracker.getTracker().send(
				com.google.analytics.tracking.android.MapBuilder.createAppView().set("&cd",
						title).build());
	}
	public void setCloseApp(boolean closeApp) {
		this.closeApp = closeApp;
		// Also stored in activityParams, so the value is written out with that bundle in
		// onSaveInstanceState.
		activityParams
				.putBoolean("m_close_app",
						closeApp);
	}

	/**
	 * release memory
	 */
	void recycle() {
		LorriTorLog.logInfo("BaseActivity", "recycle");

		// innerMemory is static, so clearing it empties the map for every screen, not only this
		// one.
		if (innerMemory != null) {
			innerMemory.clear();
		}

		if (dialogManager != null) {
			dialogManager.removeAll(true);
		}

		timer = null;
		toast = null;
		vibrator = null;
		wakeLock = null;
	}

	protected String getPageTitle() {
		// getLocalClassName gives the class name relative to the app package, so
		// "ui.GuideActivity" maps to "Guide Screen"; a name not listed is returned unchanged.
		String title_t = this.getLocalClassName();
		if ((title_t != null) && (title_t != "")) {
			if (title_t.equals("ui.HomeActivity")) {
				title_t = "Home Screen";
			} else if (title_t.equals("ui.SelectManufacturerActivity")) {
				title_t = "SelectManufacturer Screen";
			} else if (title_t.equals("ui.SelectModelActivity")) {
				title_t = "SelectModel Screen";
			} else if (title_t.equals("ui.PairActivity")) {
				title_t = "Bluetooth Pair Screen";
			} else if (title_t.equals("ui.ReadWriteDataActivity")) {
				title_t = "Transfer Screen";
			} else if (title_t.equals("ui.SelectDataTypeActivity")) {
				title_t = "SelectDataType Screen";
			} else if (title_t.equals("ui.GuideActivity")) {
				title_t = "Guide Screen";
			} else if (title_t.equals("ui.BluetoothManualActivity")) {
				title_t = "Bluetooth prompt Screen";
			} else if (title_t.equals("ui.ScanActivity")) {
				title_t = "Bluetooth Scan Screen";
			} else if (title_t.equals("ui.WelcomActivity")) {
				title_t = "Welcome Screen";
			}
		} else {
			title_t = "Unknown Page";
		}

		return title_t;
	}


	/******************************************** Override Methods *****************************************************/

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LorriTorLog.logDebug("DMI", "onConfigurationChanged");
		// RecoverableException and every other exception are handled the same way here and in the
		// other wrappers; the separate catch only names the type.
		try {
			onConfigurationChangedEqually(newConfig);
		} catch (RecoverableException recoverEx) {
			handleException(recoverEx);
		} catch (Exception exEx) {
			handleException(exEx);
		}
	}
	//Hook With onCreate
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LorriTorLog.logInfo("BaseActivity", "enter function onCreate");
		super.onCreate(savedInstanceState);
		handlingEvent =false;

		if (savedInstanceState != null) {

			// Only the presence of "instance_flag", written by onSaveInstanceState, is checked, so
			// it is true after any recreation from saved state.
			instanceFlagRestored = savedInstanceState
					.containsKey("instance_flag");

			// The restored map replaces the static innerMemory, so it applies to every screen, not
			// only the one being recreated.
			if (savedInstanceState
					.containsKey("m_innerMem")) {
				LorriTorLog.logDebug("BaseActivity", "Rostore all paramter");
				//restore memory
				innerMemory = (HashMap) savedInstanceState
						.getSerializable("m_innerMem");

			}

			if (savedInstanceState
					.containsKey("activityParam")) {
				paramsRestored = true;

				LorriTorLog.logDebug("BaseActivity", "Rostore current paramter");
				activityParams = savedInstanceState
						.getBundle("activityParam");
			}
			if (savedInstanceState.containsKey("isAboutShow")) {
				MenuDialog.menuShown = savedInstanceState.getBoolean("isAboutShow");
			}
		}

		// These run after the restore block, so restored values win and a fresh start gets empty
		// containers; activityParams has to exist before DialogManager is built on it.
		if (innerMemory == null) {
			innerMemory = new HashMap();
		}

		if (activityParams == null) {
			activityParams = new Bundle();
		}

		if (sessionHelper == null) {
			sessionHelper = new UIHandler();
		}

		if (dialogManager == null) {

			LorriTorLog.logDebug("DMI", "DialogManager created!!");

			dialogManager = new DialogManager(activityParams);

		}

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager
				.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.ON_AFTER_RELEASE,
						"DMI");

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		try {
			onCreateEqually(savedInstanceState);
		} catch (RecoverableException recoverEx) {
			handleException(recoverEx);
		} catch (Exception exEx) {
			handleException(exEx);
		}

		LorriTorLog.logInfo("BaseActivity", "exit function onCreate");

	}
	//Hook With onDestroy
	@Override
	protected void onDestroy() {
		LorriTorLog.logDebug("BaseActivity", "onDestroy");
		super.onDestroy();
		try {
			onDestroyEqually();
		} catch (RecoverableException recoverEx) {
			handleException(recoverEx);
		} catch (Exception exEx) {
			handleException(exEx);
		}
	}
	//Hook With onPause
	@Override
	protected void onPause() {
		super.onPause();
		try {
			onPauseEqually();
		} catch (RecoverableException recoverEx) {
			handleException(recoverEx);
		} catch (Exception exEx) {
			handleException(exEx);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			onRestoreEqually(savedInstanceState);
		} catch (RecoverableException recoverEx) {
			handleException(recoverEx);
		} catch (Exception exEx) {
			handleException(exEx);
		}
	}

	//Hook With onResume
	@Override
	protected void onResume() {
		LorriTorLog.logInfo("BaseActivity", "enter function onResume");
		super.onResume();
		
		try {
			onResumeEqually();
		} catch (RecoverableException recoverEx) {
			handleException(recoverEx);
		} catch (Exception exEx) {
			handleException(exEx);
		}
		
		LorriTorLog.logInfo("BaseActivity", "exit function onResume");
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// These keys are the ones onCreate reads back. innerMemory goes in through
		// putSerializable, so every value put in it must itself be serializable for the bundle to
		// be written.
		savedInstanceState.putString("instance_flag",
				"instance_flag");
		savedInstanceState.putSerializable("m_innerMem",
				innerMemory);
		savedInstanceState.putBundle("activityParam",
				activityParams);
		savedInstanceState.putBoolean("isAboutShow", MenuDialog.menuShown);

		try {
			onSaveEqually(savedInstanceState);
		} catch (RecoverableException recoverEx) {
			handleException(recoverEx);
		} catch (Exception exEx) {
			handleException(exEx);
		}
	}
	
	/**
	 * Set in onCreate; no method in this class reads it.
	 */
	boolean instanceFlagRestored = false;
}
