package com.lorritor.data;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

public class SyncConfig {
    public Handler handler = null;
    public Context context = null;

    public BluetoothDevice device = null;
    /**
     * One policy per SyncSession type, indexed by types 0 to 8.
     */
    public String[] uuids = new String[9];
    public String defaultName = "Unknown XXX";
    public String packageName = "com.htc.android.pcsc";
    public String shortName = "pcsc";
    public String phoneInfo = "";
}
