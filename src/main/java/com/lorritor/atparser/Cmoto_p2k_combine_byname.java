/*
 * Merges records that share the first string value of field group 999001 into one new record per
 * value, then replaces the store's contents with those merged records. Records with no value in
 * that group are not carried into the result. The output order follows HashMap iteration, not
 * input order.
 */
package com.lorritor.atparser;

import com.lorritor.data.ItemField;
import com.lorritor.data.ItemRecord;
import com.lorritor.data.ItemStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class Cmoto_p2k_combine_byname implements ItemCombiner
{	
	private int groupKey = 999001;
	
	public Cmoto_p2k_combine_byname()
	{
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean combine(ItemStore items)
	{
		ItemStore combinedItems = new ItemStore();
		HashMap<String, ArrayList<ItemRecord>> recordsMap = new HashMap<String, ArrayList<ItemRecord>>();
		int itemSize = items.size();
		ArrayList<ItemRecord> recList;
		for (int i = 0; i < itemSize; i++) {
			ItemRecord rec = items.getItem(i);
			ArrayList<ItemField> IDList = rec.getGroup(groupKey);
			if (IDList.size() > 0) {
				String key = IDList.get(0).getStringValue();
				if (recordsMap.containsKey(key)) {
					ArrayList<ItemRecord> tempRecList = recordsMap.get(key);
					tempRecList.add(rec);
				} else {
					recList = new ArrayList<ItemRecord>();
					recList.add(rec);
					recordsMap.put(key, recList);
				}
			}
		}
		Iterator<Map.Entry<String, ArrayList<ItemRecord>>> iter = recordsMap.entrySet().iterator();
		HashMap.Entry<String, ArrayList<ItemRecord>> entry;
		while (iter.hasNext()) {
			entry = iter.next();
			recList = entry.getValue();
			ItemRecord newRec = new ItemRecord();
			newRec.clear();
			int size = recList.size();
			for (int i = 0; i < size; i++)
			{
				ItemRecord curRec = recList.get(i);
				// Only the first record in a bucket keeps its group 1 and 2 fields, because later
				// members lose them before copying. The members themselves are changed in place.
				if (i > 0) {
					curRec.removeGroup(1);
					curRec.removeGroup(2);
				}
				// The key group is stripped from every member, so the merged record never carries
				// the key.
				curRec.removeGroup(groupKey);
				newRec.addAllFrom(curRec);
			}
			combinedItems.addItem(newRec);
		}
		items.clear();
		items.items.addAll(combinedItems.items);
		return true;
	}
}
