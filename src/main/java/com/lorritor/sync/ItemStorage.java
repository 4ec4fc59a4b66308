/*
 * Collects data fragments passed to onDataReceived into an ordered list of SyncItem objects,
 * appending each fragment to the last item until a non-truncated fragment marks that item
 * complete. When an item completes for a locUri not yet seen, its content is passed to the
 * registered listener, subject to the refId filter, and the locUri is recorded so later
 * completions for it are not passed on again. setRequiredCount and isReady let a caller wait until
 * enough items exist and the newest one is complete. setListener must be called before any
 * completing fragment arrives, because delivery calls the listener directly.
 */
package com.lorritor.sync;

import com.lorritor.ThreadCallback;
import com.lorritor.log.LorriTorLog;

import java.util.ArrayList;

public class ItemStorage {
    protected String logTag = "ItemStorage";

    /**
     * Locations whose completed item has already been handled; checked before each delivery.
     */
    public ArrayList processedUris = new ArrayList();
    protected ThreadCallback listener = null;
    protected String filter = "";
    protected int requiredCount = 0;
    protected boolean countSet = false;
    protected ArrayList items=new ArrayList();
    protected ArrayList pending=new ArrayList();
    protected int  counter = 0;
    protected boolean active = false;


    public int onDataReceived(String refId, int status, String data, String locUri, String format, boolean truncated, boolean encoded) {
        SyncItem item = null;
        LorriTorLog.logDebug(logTag, "OnDataRecved: " + refId + " | " + status + " | " + locUri + " | " + format + " | " + truncated + " | " + encoded);

        // Only statuses 1 and 3 carry item data; any other status leaves the items untouched and
        // just returns the current count.
        if (status == 1 || status == 3) {

            int i = items.size();

            // keep filling the last item while it is still incomplete
            if (i > 0) {
                item = (SyncItem)items.get(i-1);

                // A complete last item is never extended, so the fragment starts a new item
                // instead.
                if (item.isComplete()) {
                    item = null;
                }
            }

            if (item == null) {
                item = new SyncItem();
                // The locUri is only set when the item is created; later fragments of the same
                // item keep the first one.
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

            // truncated means more fragments follow, so the item stays open for the next call.
            if (truncated) {
                item.setComplete(false);
            }
            else {
                item.setComplete(true);
            }

            if (item.isComplete() && !processedUris.contains(locUri)) {
                // With a non-empty filter and refId, delivery needs refId to be a substring of
                // filter, e.g. filter "a,b" and refId "b" delivers; an empty filter or refId
                // delivers unconditionally.
                if (refId != null && filter.length() > 0 && refId.length() > 0) {
                    if (filter.indexOf(refId) != -1) {
                        listener.onMessage(item.getContent());
                    }
                }
                else {
                    listener.onMessage(item.getContent());
                }

                // Recorded even when the filter suppressed delivery, so a filtered-out location is
                // not delivered later.
                processedUris.add(locUri);
            }
            else {

                LorriTorLog.logDebug(logTag, "processedLocURI contain: " + processedUris.contains(locUri));
            }

        }

        // The count includes an incomplete last item.
        return items.size();
    }

    public String getLastLocUri() {
        String rv = null;
        int i = items.size();


        if (i > 0) {
            rv = ((SyncItem)items.get(i-1)).getLocUri();
        }

        return rv;
    }

    public void setRequiredCount(int count) {
        countSet = true;
        requiredCount = count;
    }

    public void setListener(ThreadCallback l) {
        LorriTorLog.logDebug(logTag, "ItemStorage SetInterface: " + l);
        listener = l;
    }

    public void setFilter(String type) {
        filter = type;
    }

    /**
     * False until setRequiredCount is called; a required count of 0 is ready at once, otherwise at
     * least that many items are needed and the last must be complete, e.g. required 2 with
     * [complete, incomplete] gives false.
     */
    public boolean isReady() {
        boolean result = false;
        if (countSet) {
            if (requiredCount == 0) {
                result = true;
            }
            else {
                int i = items.size();
                if (requiredCount <= i) {
                    result = ((SyncItem)items.get(i-1)).isComplete();
                }

            }
        }

        return result;
    }
}
