/*
 * Reassembles multipart SMS records in an ItemStore. Records with no merge id pass straight
 * through. The rest are bucketed by the type-2 field, then the merge id, then the sender (type 3),
 * then the groupKeyIndex value. A bucket is combined only when its record count equals that value:
 * its records are sorted by SamSmsComparator and their type-7 texts are joined into the first
 * record, which alone is kept. Incomplete buckets are parked in ItemCombiner.items and put back
 * into the store at the start of the next combine call, so segments can arrive across calls.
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

class Csam_sms_combine implements ItemCombiner {

    /**
     * Type keys looked up in each record's itemsByType: the merge id, the sort key and the
     * expected segment count; sortKeyIndex is package-visible rather than private.
     */
    private int mergeKeyIndex=999001;
    int sortKeyIndex=999002;
    private int groupKeyIndex=999003;
    private String logTag = "Csam_sms_combine";

    public Csam_sms_combine() {}

    /**
     * Writes fullcontent into the first type-7 field of vitems[firstItemIndex] and adds only that
     * record to s, so the other records of the bucket drop out. It logs and adds nothing when the
     * index is out of range or the record has no type-7 field.
     */
    private void addCombined(ArrayList<ItemRecord> vitems, Integer firstItemIndex, String fullcontent, ItemStore s) {
        if (Integer.valueOf(vitems.size()) <= firstItemIndex) {
            LorriTorLog.logWarn(logTag, "ItemList size Error!");
            return;
        }
        Integer ct =0;

        {
            ArrayList<ItemField> contents;
            contents = vitems.get(firstItemIndex).itemsByType.get(7);
            ct = contents != null ? Integer.valueOf(contents.size()) : 0;
        }

        if ( ct > 0)
        {
            vitems.get(firstItemIndex).itemsByType.get(7).get(0).value = fullcontent;
        } else {
            LorriTorLog.logWarn(logTag, "Content size error!");
            return;
        }
        ItemRecord r = vitems.get(firstItemIndex);
        s.addItem(r);
    }

    @Override
    public boolean combine(ItemStore sampleItemStore) {

        // Collects the output of this call; at the end it replaces the whole content of the sample
        // store.
        ItemStore combinedStore = new ItemStore();

        // take back the segments left over from the previous pass
        sampleItemStore.addAllItems(items);
        // An interface field is implicitly static, so items is one list shared by every
        // ItemCombiner. Clearing it after the re-add means it holds only the records parked during
        // this call.
        items.clear();

        // The count is read once, after the leftovers are re-added, so parked segments are grouped
        // again together with the new records.
        int totlen = sampleItemStore.size();

        //group"id" -> merge"id" -> item , item
        HashMap<Integer, HashMap<Integer, ArrayList<ItemRecord>>> mergeGroups = new HashMap<>();

        // both ids carry over to the next item when its field is empty
        int groupId = 0;
        Integer mergeId = -1;

        for (int cp = 0; cp < totlen; cp++) {

            ItemRecord item = sampleItemStore.getItem(cp);

            ArrayList<ItemField> titem = item.itemsByType.get(2);
            if (titem.size() > 0) {
                groupId = titem.get(0).getIntValue();
            }

            titem = item.itemsByType.get(mergeKeyIndex);
            // Only a missing merge-key list resets the id to -1; an empty list keeps the previous
            // record's id, as the rule above says.
            if (titem == null ) {
                mergeId = -1;
            }
            else if (titem.size() > 0) {
                mergeId = titem.get(0).getIntValue();
            }

            // Pass-through records go into combinedStore during this loop, so in the result all of
            // them come before every combined record.
            if (mergeId == -1) {
                //not merge
                combinedStore.addItem(item);
                continue;
            }

            // Builds group id → merge id → records; for example three records with group 5 and
            // merge 12 end as {5: {12: [r1, r2, r3]}}.
            if (!mergeGroups.containsKey(groupId)) {
                //new group
                HashMap<Integer, ArrayList<ItemRecord>> v = new HashMap<>();
                ArrayList<ItemRecord> items = new ArrayList<>();
                items.add(item);
                v.put(mergeId, items);
                mergeGroups.put(groupId, v);
            }
            else {
                HashMap<Integer, ArrayList<ItemRecord>> vitem = mergeGroups.get(groupId);
                if (!vitem.containsKey(mergeId)) {
                    //new item
                    ArrayList<ItemRecord> items = new ArrayList<>();
                    items.add(item);
                    vitem.put(mergeId, items);
                } else {
                    //existing group
                    vitem.get(mergeId).add(item);
                }
            }
        }

        // HashMap iteration order is unspecified, so combined records do not keep their input
        // order in the output.
        Iterator combitor = mergeGroups.entrySet().iterator();  //(group id -> merge id -> items)
        while (combitor.hasNext()) {

            HashMap.Entry p = (HashMap.Entry) combitor.next();
            HashMap<Integer, ArrayList<ItemRecord>> mitems = (HashMap<Integer, ArrayList<ItemRecord>>) p.getValue();

            for (Map.Entry<Integer, ArrayList<ItemRecord>> items : mitems.entrySet()) {

                ArrayList<ItemRecord> vitems = items.getValue();

                HashMap<String, ArrayList<ItemRecord>> senderItems = new HashMap<>();  //sender -> items
                HashMap<Integer, ArrayList<ItemRecord>> combGroupItems = new HashMap<>();

                //Get group
                int totalSegs = vitems.size();
                // Splits each merge bucket by sender, taken from the first type-3 value or "" when
                // it is absent. Records with the same merge id from different senders are never
                // joined, and all records with no sender share the "" bucket.
                for (int i = 0; i < totalSegs; i++) //traverse for one combined item
                {
                    ItemRecord vitem = vitems.get(i);
                    String sender = "";

                    //ARRAYLIST sender
                    ArrayList<ItemField> tarr = vitem.itemsByType.get(3);
                    if (tarr != null && tarr.size() > 0) {
                        sender = tarr.get(0).value;
                    }
                    if (!senderItems.containsKey(sender)) {
                        //new item
                        ArrayList<ItemRecord> itemrecords = new ArrayList<>();
                        itemrecords.add(vitems.get(i));

                        senderItems.put(sender, itemrecords);
                    } else {
                        //existing group
                        senderItems.get(sender).add(vitems.get(i));
                    }
                }

                for (Map.Entry<String, ArrayList<ItemRecord>> items_per_sender : senderItems.entrySet()) {

                    ArrayList<ItemRecord> records = items_per_sender.getValue();
                    // Reused for every sender, so it must be cleared before each sender's records
                    // are bucketed.
                    combGroupItems.clear();

                    totalSegs = records.size();
                    for (int i = 0; i < totalSegs; i++) //traverse for items in one sender
                    {
                        Integer combGroup = 0;
                        // A record without a groupKeyIndex field goes under key 0; since a bucket
                        // always holds at least one record, such records are never combined and
                        // are parked again on every call.
                        ArrayList<ItemField> tarr = records.get(i).itemsByType.get(groupKeyIndex);
                        if (tarr != null && tarr.size() > 0) {
                            combGroup = tarr.get(0).getIntValue();
                        }

                        if (!combGroupItems.containsKey(combGroup)) {
                            //new item
                            ArrayList<ItemRecord> itemrecords = new ArrayList<>();
                            itemrecords.add(records.get(i));
                            combGroupItems.put(combGroup, itemrecords);
                        } else {
                            //existing group
                            combGroupItems.get(combGroup).add(records.get(i));
                        }
                    }

                    //one sender one combGroup
                    for (Map.Entry<Integer, ArrayList<ItemRecord>> items_per_combGroup : combGroupItems.entrySet()) {

                        // For example, key 3 with two records sends both to items, while key 3
                        // with three records is combined now.
                        records = items_per_combGroup.getValue();

                        //total_seg == group numbers
                        Integer totalSegments = items_per_combGroup.getKey();
                        // The groupKeyIndex key is taken as the expected segment count. When it
                        // differs from the number of this sender's records under that key, all of
                        // them wait in items for the next pass.
                        if (totalSegments != records.size()) {

                            // Parked records are not added to combinedStore, so after this call
                            // they exist only in ItemCombiner.items.
                            for (int i = 0; i < records.size(); i++) {
                                //incomplete: keep for the next pass
                                ItemCombiner.items.add(records.get(i));
                            }

                            continue;
                        }

                        //just do the compare here
                        Collections.sort(records, new SamSmsComparator(this));

                        // Texts are joined in the comparator's order; a record with no type-7
                        // field adds nothing.
                        String sReconstContent = "";
                        for (int i = 0; i < records.size(); i++) {

                            ArrayList<ItemField> contents = records.get(i).itemsByType.get(7);
                            int s_x = contents != null ? contents.size() : 0;
                            if (s_x > 0) {
                                sReconstContent += contents.get(0).value;
                            }
                        }

                        // The first record after sorting receives the joined text and stands for
                        // the whole message.
                        addCombined(records, 0, sReconstContent, combinedStore);
                    }
                }
            }
        }
        // The sample store ends with the pass-through records followed by the combined ones, and
        // combine always returns true.
        sampleItemStore.clear();
        sampleItemStore.addAllItems(combinedStore.items);
        return true;
    }
}
