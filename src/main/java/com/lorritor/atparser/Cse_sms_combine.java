/*
 * Regroups the records of an ItemStore, replaces the store's contents with the result, and always
 * returns true. Records with no field under the group key pass through unchanged and come first.
 * The rest are bucketed by the first type-2 value, then the group value, then the first type-3
 * text, then the first value under the order key. In each final bucket the type-7 content of
 * consecutive records is joined in chunks of orderRef records, and only the first record of each
 * chunk is kept, carrying the joined text. Buckets are visited in HashMap order, not input order.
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

/**
 * Process of dealing with sms !!!
 */
class Cse_sms_combine implements ItemCombiner {

	private int groupKey = 999001; // Group type key
	int contentKey = 999002;
	private int orderKey = 999003; // Order type key
	private String logTag = "Cse_sms_combine";

	public Cse_sms_combine() {
	}

	/**
	 * Writes content into the first type-7 field of the record at lastIndex, changing that record
	 * in place, and adds it to the store. An index past the end, or an empty content list, only
	 * logs a warning and drops the chunk.
	 */
	private void emitChunk(ArrayList itemList, Integer lastIndex,
			String content, ItemStore itemStore) {
		ArrayList contentList;

		if (Integer.valueOf(itemList.size()).intValue() > lastIndex
				.intValue()) {
			contentList = (ArrayList) ((ItemRecord) itemList.get(lastIndex)).itemsByType
					.get(7);

			if (Integer.valueOf(contentList.size()).intValue() > 0) {
				((ItemField) contentList.get(0)).value = content;

				itemStore.addItem((ItemRecord) itemList.get(lastIndex));
			} else {
				LorriTorLog.logWarn(logTag, "Content size error!");
			}
		} else {
			LorriTorLog.logWarn(logTag, "ItemList size Error!");
		}

	}

	@Override
	public boolean combine(ItemStore itemStore) {
		ItemStore tempStore;
		ItemRecord itemRecord = null;
		int recordCount;
		ArrayList itemFields;
		int messageRef = 0;
		Integer messageRef2 = -1;
		HashMap messageRefList; // Message Reference 

		tempStore = new ItemStore();
		recordCount = itemStore.size();

		messageRefList = new HashMap();

		for (int i = 0; i < recordCount; i++) {

			itemRecord = itemStore.getItem(i);

			itemFields = (ArrayList) itemRecord.itemsByType.get(2);

			// A record with no type-2 field is grouped under reference 0.
			if (itemFields.size() > 0) {
				messageRef = ((ItemField) itemFields.get(0)).getIntValue();
			} else {
				messageRef = 0;
			}

			itemFields = (ArrayList) itemRecord.itemsByType.get(groupKey);

			if (null == itemFields) {
				messageRef2 = -1;
			} else if (itemFields.size() > 0) {
				messageRef2 = ((ItemField) itemFields.get(0)).getIntValue();
			}

			if (messageRef2 == -1) { // Single record
				tempStore.addItem(itemRecord);
			} else {
				// Two-level map: reference, then group value, to a list of records in input order.
				if (messageRefList.containsKey(messageRef)) {
					HashMap tempHashMap = null;
					tempHashMap = (HashMap) messageRefList.get(messageRef);

					if (!tempHashMap.containsKey(messageRef2)) {
						ArrayList tempList = new ArrayList();

						tempList.add(itemRecord);
						tempHashMap.put(messageRef2, tempList);
					} else {
						ArrayList tempList = null;

						tempList = (ArrayList) tempHashMap.get(messageRef2);
						tempList.add(itemRecord);
					}
				} else {
					HashMap hashMapRecord = new HashMap();
					ArrayList itemRecordList = new ArrayList();

					itemRecordList.add(itemRecord);
					hashMapRecord.put(messageRef2, itemRecordList);
					messageRefList.put(messageRef, hashMapRecord);
				}
			}

		}

		Iterator messageRefIterator = messageRefList.entrySet().iterator();
		while (messageRefIterator.hasNext()) {
			Map.Entry entryMessageRef = (Map.Entry) messageRefIterator.next();
			HashMap groupRefList = (HashMap) entryMessageRef.getValue();
			Iterator groupRefIterator = groupRefList.entrySet().iterator();

			while (groupRefIterator.hasNext()) {
				Map.Entry entryGroupRef = (Map.Entry) groupRefIterator.next();
				ArrayList messageList = (ArrayList) entryGroupRef.getValue();
				HashMap orderRefList = new HashMap();

				// Within a group, records are split again by the text of their first type-3 field,
				// "" when missing.
				HashMap groupNumberList = new HashMap();
				int messageCount = messageList.size();
				for (int i = 0; i < messageCount; i++) {
					itemFields = (ArrayList) ((ItemRecord) messageList.get(i)).itemsByType
							.get(3);
					String messageNumber = "";
					if (null != itemFields && itemFields.size() > 0) {
						messageNumber = ((ItemField) itemFields.get(0)).value;
					}

					if (!groupNumberList.containsKey(messageNumber)) {
						ArrayList tempList = new ArrayList();
						tempList.add(messageList.get(i));

						groupNumberList.put(messageNumber, tempList);
					} else {
						ArrayList tempList = null;
						tempList = (ArrayList) groupNumberList
								.get(messageNumber);
						tempList.add(messageList.get(i));
					}
				}

				Iterator groupNumberIterator = groupNumberList.entrySet()
						.iterator();
				while (groupNumberIterator.hasNext()) {
					Map.Entry entryRecord = (Map.Entry) groupNumberIterator.next();
					messageList = (ArrayList) entryRecord.getValue();
					Integer orderRef = 0;

					// orderRefList is reused for each number bucket, so it is cleared first.
					orderRefList.clear();
					recordCount = messageList.size();

					for (int i = 0; i < recordCount; i++) {
						itemFields = (ArrayList) ((ItemRecord) messageList
								.get(i)).itemsByType.get(orderKey);

						// Records without an order field fall under orderRef 0.
						if (null != itemFields && itemFields.size() > 0) {
							orderRef = ((ItemField) itemFields.get(0))
									.getIntValue();
						} else {
							orderRef = 0;
						}

						if (!orderRefList.containsKey(orderRef)) {
							ArrayList itemRecordList = new ArrayList();
							itemRecordList.add(messageList.get(i));
							orderRefList.put(orderRef, itemRecordList);
						} else {
							ArrayList itemRecordList = null;
							itemRecordList = (ArrayList) orderRefList
									.get(orderRef);
							itemRecordList.add(messageList.get(i));
						}
					}

					Iterator keyIterator = orderRefList.entrySet().iterator();
					while (keyIterator.hasNext()) {
						Map.Entry keyRecord = (Map.Entry) keyIterator.next();
						messageList = (ArrayList) keyRecord.getValue();
						recordCount = messageList.size();
						orderRef = (Integer) keyRecord.getKey();

						// The bucket is sorted with SeSmsComparator only when its size equals
						// orderRef; otherwise input order is kept.
						if (orderRef == messageList.size()) {
							Collections.sort(messageList,
									new SeSmsComparator(this));
						}

						String sms = "";

						int currentCount = 0;
						int lastCount = 0;
						currentCount++;
						ArrayList itemRecordList = null;
						ItemField contentItemField = null;
						for (int i = 0; i < recordCount; i++) {

							itemRecordList = (ArrayList) ((ItemRecord) messageList
									.get(i)).itemsByType.get(7);
							if (null != itemRecordList
									&& itemRecordList.size() > 0) {
								String messageString = ((ItemField) itemRecordList
										.get(0)).value;
								sms += messageString;
							}

							// With orderRef 3 and five records, records 0 to 2 are joined into
							// record 0 at i = 2 and lastCount becomes 3; after the loop, 3 * 1 < 5
							// joins records 3 and 4 into record 3. With orderRef 0 nothing is
							// emitted in the loop, and all content goes into record 0 below.
							if (orderRef != 0 && (i + 1) % orderRef == 0) {

								emitChunk(messageList, lastCount, sms,
										tempStore);

								currentCount++;

								lastCount = orderRef * (currentCount - 1);

								sms = "";
							}
						}

						// Emits the trailing partial chunk. When the size is an exact multiple of
						// orderRef, as with 3 records and orderRef 3, the test 3 < 3 fails and
						// nothing extra is added.
						if (orderRef * (currentCount - 1) < messageList.size()) {
							emitChunk(messageList, lastCount, sms, tempStore);
						}

					}
				}
			}
		}
		// Records that were not the first of a chunk are dropped here.
		itemStore.clear();
		itemStore.addAllItems(tempStore.items);
		return true;
	}

}
