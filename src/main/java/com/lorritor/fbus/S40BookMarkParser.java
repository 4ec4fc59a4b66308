/*
 * Extracts one bookmark from a byte record. A zero-terminated title starts at offset 12, and the
 * address begins six bytes past the title's zero byte and runs to the next zero or the end. Both
 * are decoded with the platform default charset and stored as fields 1 and 2.
 */
package com.lorritor.fbus;

import android.content.Context;

import com.lorritor.DmiOperations;
import com.lorritor.data.ItemRecord;
import com.lorritor.data.ItemStore;
import com.lorritor.log.LorriTorLog;

public class S40BookMarkParser implements DmiOperations {
	
	@Override
	public int sendString(int type, String data, ItemStore records,
			ItemStore holdRecords) {
		return 1;
	}
	@Override
	public int sendBytes(int type, byte[] data, int count, ItemStore records,
			ItemStore holdRecords) {
		if (12 >= data.length) {
			LorriTorLog.logInfo("S40BookMarkParser", "bookmark data is not whole");
			return 10002;
		}
		String title = "", address = "";
		int index = 12;
		while (index < data.length && 0 != data[index]) {
			++index;
		}
		
		if (index > 12)
			title = new String(data, 12, index - 12);

		index += 6;
		// A record too short to reach the address gives 10002; an empty title or address is stored
		// as "".
		if (index >= data.length) {
			LorriTorLog.logInfo("S40BookMarkParser", "bookmark data is not whole");
			return 10002;
		}

		int start = index;
		while (index < data.length && 0 != data[index]) {
			++index;
		}
		
		if (index > start)
			address = new String(data, start, index - start);
		
		ItemRecord record = new ItemRecord();
		record.addStringField(1, title);
		record.addStringField(2, address);
		records.addItem(record);
		return 0;
	}
	@Override
	public int prepare(Context context, int type, String data) {
		return 0;
	}
	@Override
	public void configure(ItemStore records) {
	}
	
}
