/*
 * Holds a parser class name, a policy uuid, a Bluetooth device and a service id array for the
 * SyncSession that owns it, all starting null.
 */
package com.lorritor.data;

import android.bluetooth.BluetoothDevice;

public class ParserInfo {
    public String parserClassName = null;
    public String uuid = null;
    public BluetoothDevice device = null;
    public String [] uuids = null;  //service id

    final SyncSession owner;

    public ParserInfo(SyncSession session){
        owner = session;
        this.parserClassName = null;
        this.uuid = null;
        this.device = null;
        this.uuids = null;
    }
}
