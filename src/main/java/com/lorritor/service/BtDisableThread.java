/*
 * Runs disableBluetooth off the caller's thread between messages 106 and 107, locked on the
 * interned log tag so that disable runs never overlap.
 */
package com.lorritor.service;

class BtDisableThread extends Thread {
	final BluetoothScanner owner;
	
	BtDisableThread(BluetoothScanner owner)
	{
		super();
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		synchronized( owner.logTag )
		{		
			owner.sendMessage( 106 );
			owner.disableBluetooth();
			owner.sendMessage( 107 );
		}
	}
}
