/*
 * Callback that BluetoothSetupFlow installs on the controller's sessionHelper to follow Bluetooth
 * being switched off. Message values other than 106 and 107 are ignored.
 */
package com.lorritor.ui;

import android.os.Message;

import com.lorritor.log.LorriTorLog;

class SetupMessageHandler implements MessageCallback {
    final BluetoothSetupFlow flow;

    SetupMessageHandler(final BluetoothSetupFlow flow) {
        this.flow = flow;
    }

    @Override
    public void onMessage(Message m) {
        LorriTorLog.logDebug(flow.tag, "coming msg: " + m.what);
        switch (m.what) {

            // Bluetooth is being turned off
            case 106:
                // The progress dialog is registered with the DialogManager so its key listener
                // applies and unregister can dismiss it later.
                flow.showProgress();
                ((ViewController) flow.activity).dialogManager.register(
                        flow.progressDialog, "Dlg_close_bt");
                break;
            // Bluetooth has been turned off
            case 107:
                ((ViewController) flow.activity).sessionHelper.pause();
                // sessionHelper is paused first so later messages are dropped; the dialog is then
                // closed before the activity finishes.
                flow.hideProgress();

                ViewController vc = (ViewController) flow.activity;
                vc.dialogManager.unregister(flow.progressDialog);

                vc.setCloseApp(true);
                flow.activity.finish();
                vc.recycle();

                break;
        }
    }
}
