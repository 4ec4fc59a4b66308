/*
 * Marks an AT reply complete once its text, decoded with the default charset, contains an OK or
 * ERROR line framed by CR LF anywhere.
 */
package com.lorritor.bluetooth;

import com.lorritor.log.LorriTorLog;

class OkResponseCheck implements DataChecker {
	OkResponseCheck(BtQuery btQuery) {
		this.btQuery = btQuery;
	}

	final BtQuery btQuery;
	@Override
	public boolean isComplete(byte[] buffer) {

		LorriTorLog.logInfo("BtQuery", "bthelper callback, check data over.");

		String str = new String(buffer);

		boolean bRet = false;
		if (str.indexOf("\r\nOK\r\n") != -1
				|| str.indexOf("\r\nERROR\r\n") != -1)
			bRet = true;
		return bRet;
	}		

}
