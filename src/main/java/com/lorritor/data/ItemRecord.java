/*
 * Collects ItemField objects into lists keyed by each field's type, so fields of one type can be
 * fetched, removed or counted together. Adding goes through addItemField, which creates a type's
 * list on first use, while size and item counts walk every list.
 */
package com.lorritor.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ItemRecord implements Serializable {

    public String name = "";
    public String label = "";
    // group item fields by types in order to classify the value
    public Hashtable<Integer, ArrayList<ItemField>> itemsByType = new Hashtable<Integer, ArrayList<ItemField>>(); // store item according to
    // their type values

    public int computeTotalSize() {
        int ret = 0;
        // Sums ItemField.computeSize over every field in every group; a null or empty table gives
        // 0.
        if (itemsByType != null && !itemsByType.isEmpty()) {
            Enumeration eLists = itemsByType.elements();
            ret = 0;
            while (eLists.hasMoreElements()) {
                ArrayList fieldList = (ArrayList)eLists.nextElement();
                int size = fieldList.size();
                for (int i = 0; i < size; i++) {
                    ItemField field = (ItemField)(fieldList.get(i));
                    ret = ret + field.computeSize();
                }
            }
        }

        return ret;
    }

    public ArrayList getGroup(int type) {
        // Returns null when no field of this type was added.
        return itemsByType.get(type);
    }

    public void addAllFrom(ItemRecord item) {
        // Adds the same ItemField objects rather than new ones, so later changes to them show in
        // both records.
        Enumeration eAll = item.itemsByType.elements();
        while (eAll.hasMoreElements()) {
            ArrayList list = (ArrayList)eAll.nextElement();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                addItemField((ItemField)list.get(i));
            }
        }
    }

    public boolean addIntField(int type, int value) {
        ItemField field = new ItemField();
        // The int is stored as its decimal string, so 42 becomes "42".
        field.setStringValue(type, String.valueOf(value));
        return addItemField(field);
    }

    public boolean addStringField(int type, String value) {
        ItemField field = new ItemField();
        field.setStringValue(type, value);
        return addItemField(field);
    }

    /**
     * add item field according to the type value
     */
    public boolean addItemField(ItemField field) {
        // find list for type
        ArrayList values;
        if (itemsByType.containsKey(field.getType())) {
            values = (ArrayList)itemsByType.get(field.getType());
            values.add(field);
        } else {
            values = new ArrayList();
            values.add(field);
        }
        // Re-putting an existing list changes nothing; for a new type this put is what registers
        // the list. Always returns true.
        itemsByType.put(field.getType(), values);
        return true;
    }

    public void clear() {
        itemsByType.clear();
    }

    public void removeGroup(int type) {
        itemsByType.remove(type);
    }

    public int countItems() {
        Enumeration eAll = itemsByType.elements();
        ItemField field;
        int count = 0;
        while (eAll.hasMoreElements()) {
            ArrayList list = (ArrayList)eAll.nextElement();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                field = (ItemField)list.get(i);
                // Fields of type 4033 count their children plus themselves, so a field with 2
                // children adds 3.
                if (field.getType() == 4033) {
                    count = count + field.children.size() + 1;
                } else if (field.getType() == 5102
                        || field.getType() == 5100
                        || field.getType() == 5101) {
                    // Fields of types 5100 to 5102 count only their children, so a childless one
                    // adds nothing.
                    count = count + field.children.size();
                } else {
                    // any other group counts its fields once as a whole
                    count = count + list.size();
                    // Leaving the inner loop after the first such field stops the list size from
                    // being added once per field; a list of 4 such fields adds 4, not 16.
                    break;
                }
            }
        }

        return count;
    }
}
