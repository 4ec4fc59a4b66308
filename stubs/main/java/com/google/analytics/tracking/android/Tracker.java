// Stand-in for the Google Analytics v3 SDK's Tracker (com.google.analytics.tracking.android),
// which no registry serves. It sends nothing anywhere: each hit is only recorded in memory.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    /** The hits sent through every tracker, oldest first. */
    public static final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public void send(Map<String, String> params) {
        synchronized (hits) {
            hits.add(new HashMap<String, String>(params));
        }
    }
}
