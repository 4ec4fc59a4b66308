/*
 * Closes a host activity, which must be a ViewController, and first switches Bluetooth off when
 * needed. start builds a progress dialog, reads the btInitStatus, btAirplaneStatus and phone_info
 * values from the controller, then prepares the screen. If Bluetooth was already initialized, the
 * activity is closed at once. Otherwise a BluetoothScanner switches Bluetooth off, and
 * SetupMessageHandler ends the flow on message 107.
 */
package com.lorritor.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.lorritor.R;
import com.lorritor.log.LorriTorLog;
import com.lorritor.service.BluetoothScanner;
import com.lorritor.service.DMIPhone;

public class BluetoothSetupFlow {
    /**
     * Defaults used when the controller holds no matching key: Bluetooth counts as initialized and
     * airplane mode as off.
     */
    Boolean btInitialized = true;
    Boolean airplaneMode = false;

    ProgressDialog progressDialog = null;

    DMIPhone phone = null;

    String tag = "[dmi finish]";

    Activity activity = null;

    public BluetoothSetupFlow(Activity a) {
        activity = a;
    }

    /**
     * Order matters here. The progress dialog must exist before setupView installs the handler
     * that shows it, and readArguments must fill btInitialized before setupView reads it.
     */
    void start() {
        createProgressDialog();
        readArguments();
        setupView();
    }

    /**
     * The dialog is not cancelable, so the back key cannot close it while Bluetooth is being
     * switched off.
     */
    Boolean createProgressDialog() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(((ViewController) activity).getText2(R.string.UI_ALERT_MSG_CLOSE_BT));
        progressDialog.setCancelable(false);
        return true;
    }

    void showProgress() {
        if (progressDialog != null)
            progressDialog.show();
    }

    void hideProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    Boolean readArguments() {

        LorriTorLog.logDebug(tag, "set_in_arg()");
        if (true == ((ViewController) activity).hasKey("btInitStatus")) {
            btInitialized = (Boolean) ((ViewController) activity)
                    .getValue("btInitStatus");
        }
        if (true == ((ViewController) activity).hasKey("btAirplaneStatus")) {
            airplaneMode = (Boolean) ((ViewController) activity)
                    .getValue("btAirplaneStatus");
        }

        if (true == ((ViewController) activity).hasKey("phone_info")) {
            phone = (DMIPhone) ((ViewController) activity).getValue("phone_info");
        }

        return true;
    }

    Boolean setupView() {
        LorriTorLog.logDebug(tag, "set_view()");
        ((ViewController) activity).countRunTimes();

        ((ViewController) activity).deleteStaleFiles();
        // Resets the stored runtime counter to 0; commit writes it synchronously.
        SharedPreferences pre = activity.getSharedPreferences("PAIR_Timeount", 0);
        final SharedPreferences.Editor editor = pre.edit();
        editor.putInt("runtime", 0);
        editor.commit();

        ((ViewController) activity).sessionHelper
                .setCallback(new SetupMessageHandler(this));

        // The message callback is installed just above, before the scanner starts, so its 106 and
        // 107 messages reach SetupMessageHandler.
        if (btInitialized == false) {

        	BluetoothScanner scanner = new BluetoothScanner(activity
                    .getContentResolver());
            scanner.setHandler(((ViewController) activity).sessionHelper);
            
            // Below API 17, airplane mode is written through Settings.System. The write runs only
            // when airplaneMode is true, so it always stores 1, and the change is then broadcast.
            if (Build.VERSION.SDK_INT < 17) 
            {
            	if (airplaneMode) {
            		Settings.System.putInt(activity.getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON, airplaneMode ? 1 : 0);
            		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            		intent.putExtra("state", airplaneMode);
            		activity.sendBroadcast(intent);
            	}
            }
            scanner.disableAsync();
        } else {

            ViewController vc = (ViewController) activity;
            vc.setCloseApp(true);
            vc.recycle();
           activity.finish();
        }

        return true;
    }
}
