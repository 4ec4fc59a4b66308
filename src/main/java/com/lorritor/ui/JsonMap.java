/*
 * HashMap that parse fills from text made of name={key=value} groups. Each top-level name maps to
 * a HashMap of Integer keys to Integer values.
 */
package com.lorritor.ui;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMap extends HashMap {
    public JsonMap() {
        super();
    }

    /**
     * Copies every entry of the given map into this one.
     */
    public JsonMap(HashMap map) {
        this.putAll(map);
    }

    public void parse(String json) {
        // quote the keys and turn "key=value" pairs into JSON syntax
        json = json.replaceAll("([\\w:]+)(?=\\=)", "\"$1\"").replace("=", ":");

        try {
            JSONObject jsobj = new JSONObject(json);
            for (Iterator i = jsobj.keys(); i.hasNext();) {
                String name = (String) i.next();

                JSONObject inner = jsobj.getJSONObject(name);
                HashMap dict = new HashMap();

                for (Iterator keys = inner.keys(); keys.hasNext();) {
                    String k = (String) keys.next();
                    Integer v = inner.getInt(k);

                    // Inner keys must be integers; otherwise Integer.valueOf throws
                    // NumberFormatException, which is not caught here.
                    dict.put(Integer.valueOf(k), v);
                }
                this.put(name, dict);
            }

        } catch (JSONException ex) {
            // Names parsed before the error stay in the map.
            ex.printStackTrace();
        }
    }
}
