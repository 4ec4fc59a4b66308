package com.lorritor.ui;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Handles the Bluetooth device picker's DEVICE_SELECTED broadcast. FilePushActivity registers it
 * in findWidgets and removes it in onDestroy.
 */
public class FilePushActivity$BluetoothOppReceiver extends BroadcastReceiver {
    final FilePushActivity activity;

    public FilePushActivity$BluetoothOppReceiver(
            FilePushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("BluetoothOppReceiver", "onReceive,action:" + action);
        if (action
                .equals("android.bluetooth.devicepicker.action.DEVICE_SELECTED")) {
            BluetoothDevice device = (BluetoothDevice) intent
                    .getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        }
    }

}
