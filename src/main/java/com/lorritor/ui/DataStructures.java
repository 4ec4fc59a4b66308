/*
 * Holds SerialOpHistory, a map from string keys to integer-to-integer maps that can be rebuilt
 * from its own toString() text.
 */
package com.lorritor.ui;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DataStructures {

	public static class SerialOpHistory
			extends
			HashMap<String, HashMap<Integer, Integer>> {

		/**
		 * Parses text such as {a={1=2}}: tokens before '=' are quoted and '=' becomes ':', giving
		 * {"a":{"1":2}}. Each parsed entry is put into this map, replacing the inner map for a
		 * repeated key.
		 */
		public void fromString(String str) {

			// turn the map's toString() form into JSON: quote keys, '=' -> ':'
			String s = str.replaceAll("([\\w:]+)(?=\\=)", "\"$1\"").replace("=",
					":");

			JSONObject jo;
			try {
				jo = new JSONObject(s);

				Iterator<?> it = jo.keys();
				while (it.hasNext()) {

					String strKey = (String) it.next();
					JSONObject jj = jo.getJSONObject(strKey);
					HashMap<Integer, Integer> data = new HashMap<Integer, Integer>();
					Iterator<?> itt = jj.keys();
					while (itt.hasNext()) {
						String strKey1 = (String) itt.next();
						Integer ii = jj.getInt(strKey1);
						// Inner keys must be decimal integers; otherwise Integer.valueOf throws
						// NumberFormatException, which the catch below does not handle.
						data.put(Integer.valueOf(strKey1), ii);
					}
					put(strKey, data);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		public SerialOpHistory() {
		}

		public SerialOpHistory(HashMap<String, HashMap<Integer, Integer>> aa) {
			this.putAll(aa);
		}
	};

}
