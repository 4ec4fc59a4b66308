/*
 * Wakes every 500 ms until closed is set. While sending is false, meaning a write is in progress,
 * it calls closeAll once receiveTimeout ms have passed since lastSendTime.
 */
package com.lorritor.bluetooth;

class ReceiveTimeoutThread extends Thread
{

	final BluetoothCommHelper helper;
	ReceiveTimeoutThread(BluetoothCommHelper bluetoothcommhelper)
	{
		helper = bluetoothcommhelper;
	}

	public void run()
	{
		while(!helper.closed)
		{
			if(helper.sending)
			{
				try
				{
					Thread.sleep(500L);
				}
				catch(InterruptedException interruptedexception)
				{
					interruptedexception.printStackTrace();
				}
			}
			else
			{
				long now = System.currentTimeMillis();
				if(now - helper.lastSendTime >= (long)helper.receiveTimeout)
				{
					try {
						helper.closeAll();
					} catch (QueryException e) {
						e.printStackTrace();
					}
					// closeAll sets closed, so continue ends the loop.
					continue;
				}
				try
				{
					Thread.sleep(500L);
				}
				catch(InterruptedException interruptedexception)
				{
					interruptedexception.printStackTrace();
				}
			}
		}
	}
}
