/*
 * Keeps a list of ItemRecord objects, and each method locks on the store while it reads or changes
 * the list.
 */
package com.lorritor.data;

import java.util.ArrayList;

public class ItemStore {

    public ArrayList items = new ArrayList();

    public void clear() {
        synchronized (this) {
            items.clear();
        }
    }

    public boolean removeAt(int index) {
        boolean ret = false;
        synchronized (this) {
            // Returns false for an index at or past the end, or when the removed element was null.
            if (index < items.size()) {
                if (items.remove(index) != null)
                    ret = true;
            }
        }
        return ret;
    }

    public boolean addItem(ItemRecord item) {
        boolean ret = false;
        synchronized (this) {
            // A record with no countable items and an empty name is dropped but still reported as
            // added.
            if (item.countItems() > 0 || item.name.length() > 0) {
                ret = items.add(item);
            } else {
                ret = true;
            }
        }
        return ret;
    }

    public boolean addAllItems(ArrayList list) {
        boolean ret = false;
        synchronized (this) {
            ret = items.addAll(list);
        }
        return ret;
    }

    public int size() {
        synchronized (this) {
            return items.size();
        }
    }

    public ItemRecord getItem(int index) {
        ItemRecord item = null;
        synchronized (this) {
            // An index out of range makes ArrayList.get throw.
            item = (ItemRecord)items.get(index);
        }
        return item;
    }

}
