package com.lorritor.data;

import com.lorritor.log.LorriTorLog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * An ItemField represents an information with a field and some values.
 * Values are organized in a tree structure. Each node could have more than 1
 * child. The value of root node is the field name, and the value of children 
 * nodes are the field value.
 * If this field just contains 1 value. This field is simple.
 * If this field contains some children. This field is complex. A field 
 * may be simple as well as complex.
 * 
 * For example.
 * name : Froyo
 *      - first       
 *      - last      : Yo
 * This filed is : name
 * This is a complex field.
 * It contains 2 children, first(leaf) and last(tree node).
 * last has 1 child named Yo(leaf). 
 */

public class ItemField implements Serializable {

    public Integer type = new Integer(0);
    public String value = new String();
    // only complex field has children
    public ArrayList children = new ArrayList();

    public ItemField() {
        reset();
    }

    /**
     * This does not call reset. children is already an empty list from its initializer.
     */
    public ItemField(Integer type, String value) {
        this.type = type;
        this.value = value;
    }

    /**
     * compute the size of the item
     * 
     * @return the length of the item
     */
    public int computeSize() {
        // The size is twice the character count of value plus the sizes of all children,
        // recursively. For example, "abc" with one child "de" gives 6 + 4 = 10.
        int ret = 0;
        if (value != null) {
            if (type == 5103) {
                //photo
                // a stored photo is referenced by its file name, whose
                // length is appended after the last "_"
                if (value.startsWith("fditem_")) {
                    // Names from ItemSerializer.writeString end in "_<length>". For
                    // "fditem_123_40", photosize is 40 and the size is 80, not the length of the
                    // name.
                    int len = value.lastIndexOf("_");
                    int photosize = Integer.parseInt(value.substring(len + 1));
                    ret = 2 * photosize + ret;
                    LorriTorLog.logInfo("Field", "get photo size: " + ret);
                } else
                    ret = 2 * value.length() + ret;
            } else {
                ret = 2 * value.length() + ret;
            }
        }
        if (children != null) {
            int N = children.size();
            ItemField child;
            for (int i = 0; i < N; i++) {
                child = (ItemField)children.get(i);
                // Null children are skipped. Any other entry must be an ItemField, or the cast
                // fails.
                if (child != null) {
                    ret = ret + child.computeSize();
                }
            }
        }

        return ret;
    }

    public boolean setIntegerValue(int type, int value) {
        // reset also empties children, so setting a value turns a complex field back into a simple
        // one.
        reset();
        this.type = type;
        this.value = String.valueOf(value);
        return true;
    }

    public boolean setStringValue(int type, String value) {
        reset();
        this.type = type;
        this.value = value;
        return true;
    }

    public boolean addChild(ItemField field) {
        return children.add(field);
    }

    public void reset() {
        type = 0;
        value = "";
        children.clear();
    }

    /**
     * Reset this field and set a int value.
     * 
     * @param nextType next type
     * @param value int value
     * @return return true if success.
     */
    public boolean resetToInteger(int nextType, int value) {
        reset();
        type = nextType;
        this.value = String.valueOf(value);
        return true;
    }

    public int getIntValue() {
        // Throws NumberFormatException unless value holds a decimal int. setIntegerValue and
        // resetToInteger always store one.
        return Integer.valueOf(value);
    }

    public Integer getType() {
        return type;
    }

    public String getStringValue() {
        return value;
    }

}
