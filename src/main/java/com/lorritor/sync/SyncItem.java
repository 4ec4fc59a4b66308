/*
 * Holds one received data item whose content is built by appending fragments; getContent returns
 * it hex-decoded through WbxmlParser.decodeHexString when the encoded flag is set. The complete
 * flag tells the storage classes whether later fragments still belong to this item.
 */
package com.lorritor.sync;

import com.lorritor.syncml.WbxmlParser;

public class SyncItem {
    protected int maxRetries = 3;
    protected String content = "";
    protected String label = "";
    protected String type = "";
    protected boolean encoded = false;
    protected int attempts;
    protected boolean complete;
    protected String note = "";
    protected String refId = "";
    protected String sourceUri;
    protected String locUri;

    public SyncItem() {
        locUri = "";
        sourceUri = "";
        attempts = 0;
        complete = false;
    }

    public String getContent() {
        // Decoding runs on each read over the whole accumulated text, so the flag from the last
        // setEncoded call applies to every fragment.
        return encoded ? WbxmlParser.decodeHexString(content) : content;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public void setEncoded(boolean encoded) {
        this.encoded = encoded;
    }

    public String getLocUri() {
        return this.locUri;
    }

    public void appendContent(String segment) {
        // String concatenation copies the existing content on each append.
        content += segment;
    }

    public void setComplete(boolean state) {
        complete = state;
    }

    public void setType(String t) {
        type = t;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setLocUri(String lu) {
        locUri = lu;
    }

    public void setSourceUri(String su) {
        sourceUri = su;
    }
}
