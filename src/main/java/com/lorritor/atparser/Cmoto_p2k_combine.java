/*
 * Merges records in an ItemStore that share a group value under property 999001, then refills the
 * store with the merged records. The first pass groups records by the first field of that
 * property. The second pass keeps single-member groups as they are and folds larger groups into
 * one new record holding every field of every member. In both cases the group property is removed.
 */
package com.lorritor.atparser;

import com.lorritor.data.ItemField;
import com.lorritor.data.ItemRecord;
import com.lorritor.data.ItemStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Cmoto_p2k_combine implements ItemCombiner {

    private int groupPropertyId = 999001;

    public Cmoto_p2k_combine() {
    }

    @Override
    public boolean combine(ItemStore store) {
        boolean result = false;

        ItemStore candidate = new ItemStore();
        // record distinct group
        HashMap<String, List<ItemRecord>> numMap = new HashMap<String, List<ItemRecord>>();
        int record_size = store.size();
        for (int i = 0; i < record_size; i++) {
            ItemRecord item_record = store.getItem(i);
            // check group UID exists or not
            ArrayList<ItemField> guid = item_record.itemsByType.get(groupPropertyId);
            // get must return a list for every record, since a null would throw here. Records with
            // an empty list join no group, so they are not in the rebuilt store.
            if (guid.size() > 0) {
                String custom_id = guid.get(0).value;
                if (numMap.containsKey(custom_id)) {
                    // group exists, record it
                    List<ItemRecord> itemList = numMap.get(custom_id);
                    itemList.add(item_record);
                } else {
                    // group no exists, add the UID first
                    List<ItemRecord> itemList = new ArrayList<ItemRecord>();
                    itemList.add(item_record);
                    numMap.put(custom_id, itemList);
                }
            }
        }

        // HashMap iteration order is unspecified, so the rebuilt store need not keep the input
        // order.
        for (Map.Entry<String, List<ItemRecord>> entry : numMap.entrySet()) {
            List<ItemRecord> itemList = entry.getValue();
            if (itemList.size() == 1) {
                // push single group
                ItemRecord item_record = itemList.get(0);
                item_record.itemsByType.remove(groupPropertyId);
                candidate.addItem(item_record);
            } else {
                // group available, combine it
                ItemRecord item_records = new ItemRecord();
                int list_size = itemList.size();
                for (int j = 0; j < list_size; j++) {
                    ItemRecord group_item = itemList.get(j);
                    for (Integer atype : group_item.itemsByType.keySet()) {
                        if (item_records.itemsByType.containsKey(atype)) {
                            ArrayList<ItemField> exists_al = item_records.itemsByType.get(atype);
                            ArrayList<ItemField> come_in = group_item.itemsByType.get(atype);
                            exists_al.addAll(come_in);
                        } else {
                            // The first list for a type is stored itself, not copied, so later
                            // addAll calls also grow that member record's own list.
                            item_records.itemsByType.put(atype,
                                    group_item.itemsByType.get(atype));
                        }
                    }
                }
                item_records.itemsByType.remove(groupPropertyId);
                candidate.addItem(item_records);
            }
        }

        // The store is cleared only after every merged record is in candidate, and the method
        // returns true whenever nothing throws.
        store.clear();
        store.items.addAll(candidate.items);

        result = true;

        return result;
    }

}
