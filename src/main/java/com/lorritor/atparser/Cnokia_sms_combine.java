/*
 * Merges multipart text messages held in a store. Records are bucketed first by status (first
 * field of type 2) and then by the integer group ID in field type 999001. Each bucket is sorted
 * and collapses into its first record, whose body (first field of type 7) becomes the bodies of
 * all members joined in sorted order. Records with no field list for the group type pass through
 * untouched. The input store is cleared and refilled, with pass-through records first and merged
 * buckets in HashMap order.
 */
package com.lorritor.atparser;

import com.lorritor.data.ItemField;
import com.lorritor.data.ItemRecord;
import com.lorritor.data.ItemStore;
import com.lorritor.log.LorriTorLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class Cnokia_sms_combine implements ItemCombiner
{
	private int groupKey = 999001;
	
	int statusKey = 999002;
	
	private int contentKey = 999003;
	
	private String logTag = "Cnokia_sms_combine";
	
	public Cnokia_sms_combine() {
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean combine(ItemStore input) {
		ItemStore tmp = new ItemStore();
		
		HashMap<Integer, HashMap<Integer, ArrayList<ItemRecord>>> statusGroupRecords = new HashMap<Integer, HashMap<Integer, ArrayList<ItemRecord>>>();
		int size = input.size();
		
		for (int i = 0; i < size; i++) {
			ItemRecord curItemRecord = input.getItem(i);
			// A present but empty group list leaves the ID at 0, so all such records with the same
			// status merge into one message.
			Integer groupID = 0;
			ArrayList<ItemField> IDList = curItemRecord.itemsByType.get(groupKey);
			if (IDList == null) {
				groupID = -1;
			} else if (IDList.size() > 0) {
				groupID = IDList.get(0).getIntValue();
			}
			
			int curStatus = 0;
			ArrayList<ItemField> statusList = curItemRecord.itemsByType.get(2);
			if (statusList.size() > 0) {
				curStatus = statusList.get(0).getIntValue();
			}
			
			//put in result
			if (groupID == -1) {
				tmp.addItem(curItemRecord);
			} else {
				// The same group ID under different statuses stays in separate buckets and yields
				// separate messages.
				if (statusGroupRecords.containsKey(curStatus)) {
					HashMap<Integer, ArrayList<ItemRecord>> tempCurStatusGroupRecords = statusGroupRecords.get(curStatus);
					if (!tempCurStatusGroupRecords.containsKey(groupID))
					{
						ArrayList<ItemRecord> newGroupIDRecords = new ArrayList<ItemRecord>();
						newGroupIDRecords.add(curItemRecord);
						tempCurStatusGroupRecords.put(groupID, newGroupIDRecords);
					} else {
						ArrayList<ItemRecord> tempCurGroupIDRecords = tempCurStatusGroupRecords.get(groupID);
						tempCurGroupIDRecords.add(curItemRecord);
					}
				} else {
					HashMap<Integer, ArrayList<ItemRecord>> newCurStatusGroupRecords = new HashMap<Integer, ArrayList<ItemRecord>>();
					ArrayList<ItemRecord> newGroupIDRecords = new ArrayList<ItemRecord>();
					newGroupIDRecords.add(curItemRecord);
					newCurStatusGroupRecords.put(groupID, newGroupIDRecords);
					statusGroupRecords.put(curStatus, newCurStatusGroupRecords);	
				}
			}
		}
		
		Iterator<Map.Entry<Integer, HashMap<Integer, ArrayList<ItemRecord>>>> curStatusIter = statusGroupRecords.entrySet().iterator();
		while (curStatusIter.hasNext()) {
			HashMap.Entry<Integer, HashMap<Integer, ArrayList<ItemRecord>>> curStatusGroupIDEntry = curStatusIter.next();
			HashMap<Integer, ArrayList<ItemRecord>> internalIDEntrys = curStatusGroupIDEntry.getValue();
			//this map groups the records by their group id
			Iterator<Map.Entry<Integer, ArrayList<ItemRecord>>> internalIter = internalIDEntrys.entrySet().iterator();
			
			while (internalIter.hasNext())
			{
				HashMap.Entry<Integer, ArrayList<ItemRecord>> internalEntry = internalIter.next();
				ArrayList<ItemRecord> recList = internalEntry.getValue();
				// NokiaSmsComparator receives this combiner, and bodies are joined in the order it
				// produces.
				Collections.sort(recList, new NokiaSmsComparator(this));
				
				String bigContent = "";
				int number = recList.size();
				for (int i = 0; i < number; i++) {
					//add all bodies together.
					ArrayList<ItemField> temList = recList.get(i).itemsByType.get(7);
					// A record without a body adds nothing: sorted parts "ab", then no body, then
					// "cd" join to "abcd".
					if (temList.size() > 0) {
						bigContent += temList.get(0).value;
					}
				}
				
				if (Integer.valueOf(recList.size()).intValue() > 0) {
					if (Integer.valueOf(recList.get(0).itemsByType.get(7).size()).intValue() > 0) {
						// Only the first sorted record is kept, with its body field changed in
						// place. The other records in the bucket are dropped from the store.
						recList.get(0).itemsByType.get(7).get(0).value = bigContent;
						tmp.addItem(recList.get(0));
					} else {
						// If the first sorted record has no body, the whole bucket is dropped and
						// only a warning is logged.
						LorriTorLog.logWarn(logTag, "Content size error!");
					}
				} else {
					LorriTorLog.logWarn(logTag, "ItemList size Error!");
				}
			}
		}
		input.clear();
		input.addAllItems(tmp.items);
		return true;
	}
}
