/*
 * Holds a field's value text together with its list of Field properties. The default constructor
 * gives an empty value and an empty list.
 */
package com.lorritor.atparser;

import com.lorritor.publicobj.Field;

import java.util.ArrayList;

public class FieldValue {
    public String val;
    public ArrayList<Field> properties = new ArrayList<Field>();

    public FieldValue(){
        val = "";
    }

    public FieldValue(String _val) {
        val = _val;
    }

    public FieldValue(String _val, ArrayList<Field> _properties) {
        val = _val;
        // Keeps the caller's list itself, not a copy.
        properties = _properties;
    }

}
