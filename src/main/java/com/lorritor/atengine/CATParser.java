/*
 * Exposes AtPolicyEngine through DmiOperations. prepare must run first: it creates the engine,
 * loads the policy named by protocalIn and runs preProcess, returning 0 on success and 1 on
 * failure. sendString and sendBytes then feed response data to that engine, and configure hands a
 * store to its records checker.
 */
package com.lorritor.atengine;

import android.content.Context;

import com.lorritor.DmiOperations;
import com.lorritor.data.ItemStore;
import com.lorritor.log.LorriTorLog;

public class CATParser implements DmiOperations {
	String logTag = "at parser";
	
	AtPolicyEngine engine = null;

	
	
	
	@Override
	public int sendString(int portId,
						  String data, 
						  ItemStore storeMain, 
						  ItemStore storeFav) {
		
		// processAtData decodes only aSize bytes, so the byte count is passed, not the char count.
		byte[] bytes = data.getBytes();
		return sendBytes(portId,bytes,bytes.length, storeMain, storeFav);

	}

	@Override
	public int sendBytes(int portId,
						 byte[] aBuffer, 
						 int aSize, 
						 ItemStore storeMain,
						 ItemStore storeFav) {
		
		// The engine's result is not passed on; 0 is returned either way.
		engine.processAtData(portId, 
							aBuffer, 
							aSize,
							storeMain, 
							storeFav);
		return 0;
	}

	
	@Override
	public  int prepare(Context context,int portId,String protocalIn) {		
			
			String protocalKey = protocalIn;
			LorriTorLog.logError(logTag,"parse policy:" + protocalKey);
			LorriTorLog.logDebug(logTag,"initModule()");
			Boolean regexEnabled = new Boolean(false);

			engine = new AtPolicyEngine(context);

			// && short-circuits, so preProcess runs only after loadPolicy succeeds.
			if(false == (engine.loadPolicy(protocalKey) 
					&& engine.preProcess()))
			{
				return 1;
			}
			
			LorriTorLog.logDebug(logTag,"initModule()...finish");
			return 0;
	}

	@Override
	public void configure(ItemStore records) {
		engine.processRecords(records);
	}


	
	

}
