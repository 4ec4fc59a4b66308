package com.lorritor.service;

import android.content.Context;

import com.lorritor.log.LorriTorLog;
import com.lorritor.ui.JsonMap;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * The transfer history in the private file op_history.txt: for each old phone's Bluetooth address,
 * module id -> 1 (last import succeeded) or 0. Ported from CHistoryManager.
 */
public class HistoryStore {
	final static String TAG = "HistoryManager";

	public synchronized static JsonMap loadHistory(Context context, DMIPhone phone) {
		// start with an empty history in case nothing can be loaded
		JsonMap opHistory = new JsonMap();
		try {
			FileInputStream fis = context.openFileInput("op_history.txt");
			ObjectInputStream ois = new ObjectInputStream(fis);
			opHistory = (JsonMap) ois.readObject();
			ois.close();
			fis.close();
		} catch (Exception e) {
			LorriTorLog.logWarn(TAG, "op history load failed(first run?)");
		}
		return opHistory;
	}

	public synchronized static void saveHistory(Context context, DMIPhone phone, JsonMap history) {
		// swap the op history with the latest results of the phone's modules
		// NOTE: for a skipped module, a previous success is kept, otherwise the entry is dropped
		if (phone == null || history == null)
			return;
		HashMap<Integer, Integer> preRes = new HashMap<Integer, Integer>();
		if (history.containsKey(phone.btDevice.address)) {
			preRes = (HashMap<Integer, Integer>) history.get(phone.btDevice.address);
		}

		HashMap<Integer, Integer> curRes = new HashMap<Integer, Integer>(preRes);
		for (int i = 0; i < phone.modules.size(); i++) {
			DMIPhone.DMIPhoneModule m = phone.modules.get(i);
			if (m.selected) {
				if (m.completed && m.syncMode == 1) {
					curRes.put(m.moduleId, 1);
				} else {
					curRes.put(m.moduleId, 0);
				}
			} else if (m.status != 1) {
				// not a previous success, drop it from the op history
				curRes.remove(m.moduleId);
			}
		}
		history.put(phone.btDevice.address, curRes);
		LorriTorLog.logInfo(TAG, "pre-op result:" + preRes.toString() + ";now result:" + curRes.toString());
		// write the op results to file
		try {
			FileOutputStream fos = context.openFileOutput("op_history.txt", Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(history);
			oos.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
