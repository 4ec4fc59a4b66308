/*
 * Variant of ItemStorage that treats every fragment as a finished item and delivers it on each
 * call, without the processedUris duplicate check. Readiness is measured against requiredLimit,
 * the largest count ever passed to setRequiredCount, instead of the latest one.
 */
package com.lorritor.sync;

import com.lorritor.log.LorriTorLog;

public class SamItemStorage extends ItemStorage {
    protected int requiredLimit = 0;

    public SamItemStorage() {
        super();
        logTag = "ItemStorageSAM";
    }

    @Override
    public int onDataReceived(String refId, int status, String data, String locUri, String format, boolean truncated, boolean encoded) {
        SyncItem item = null;
        LorriTorLog.logDebug(logTag, "OnDataRecved: " + refId + " | " + status + " | " + locUri + " | " + format + " | " + truncated + " | " + encoded);

        // Since this method marks each item it touches complete, every fragment it accepts starts
        // a new item.
        if (status == 1 || status == 3) {

            int i = items.size();

            if (i > 0) {
                item = (SyncItem)items.get(i-1);

                if (item.isComplete()) {
                    item = null;
                }
            }


            if (item == null) {
                item = new SyncItem();
                item.setLocUri(locUri);
                item.setSourceUri(locUri);
                items.add(item);

            }


            item.setEncoded(encoded);

            if (data != null && data.length() > 0) {
                item.appendContent(data);
            }

            if (format != null && format.length() > 0) {
                item.setType(format);
            }

            if (refId != null) {
                item.setRefId(refId);
            }


            // The truncated flag is ignored here, so fragments are never joined.
            item.setComplete(true);


            // No locUri is recorded, so the same location delivered twice reaches the listener
            // twice.
            if (item.isComplete()) {
                if (refId != null && filter.length() > 0 && refId.length() > 0) {
                    if (filter.indexOf(refId) != -1) {
                        listener.onMessage(item.getContent());
                    }
                }
                else {
                    listener.onMessage(item.getContent());
                }
            }
        }


        return items.size();
    }


    /**
     * requiredLimit only grows: calls with 5 and then 2 leave the limit at 5 while requiredCount
     * becomes 2.
     */
    @Override
    public void setRequiredCount(int count) {
        countSet = true;
        requiredCount = count;

        if (count > requiredLimit) {
            requiredLimit=count;
        }
    }

    @Override
    public boolean isReady() {
        boolean result = false;
        if (countSet) {
            // requiredLimit stays 0 until a positive count is set, which makes the storage ready
            // at once; otherwise it needs requiredLimit items and a complete last one.
            if (requiredLimit == 0) {
                result = true;
            }
            else {
                int i = items.size();

                if (requiredLimit <= i) {
                    result = ((SyncItem)items.get(i-1)).isComplete();
                }

            }
        }

        return result;
    }
}
