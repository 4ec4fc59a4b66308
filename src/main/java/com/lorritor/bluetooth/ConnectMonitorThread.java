/*
 * Polls helper.connected every 500 ms and calls closeAll if it is still false after 60 polls,
 * about 30 seconds, which aborts a connect that hangs.
 */
package com.lorritor.bluetooth;

import com.lorritor.log.LorriTorLog;

class ConnectMonitorThread extends Thread 
{

	final BluetoothCommHelper helper;	

	ConnectMonitorThread(BluetoothCommHelper helper)
	{
		this.helper = helper;
	}

	public void run()
	{
		// Locking on the logTag string makes monitors whose helpers share that string run one at a
		// time.
		synchronized (helper.logTag) {
			LorriTorLog.logInfo(helper.logTag, "Start MonitorBlueToothConnect:" + helper.connected);
			
			int i = 0;
			while(!helper.connected){
				
				if(i++ >= 60)//wait for 30 seconds
					break;
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if(i >= 60){
					LorriTorLog.logWarn(helper.logTag, "connect timeout!!!");
					LorriTorLog.logWarn(helper.logTag, "close()!!!");
					try {
						helper.closeAll();
					} catch (QueryException e) {
						e.printStackTrace();
					}
					break;
				}
			}

			LorriTorLog.logInfo(helper.logTag, "End MonitorBlueToothConnect");
		}

	}
}
