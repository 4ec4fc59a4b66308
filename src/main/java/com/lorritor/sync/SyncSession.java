/*
 * Mutable holder for one SyncML session's values, shared by the parse and build methods of the
 * handlers: protocol versions, nonce, URIs, message counter, size limits, flags and a string
 * parameter map. Nearly every member is a plain accessor. The two size setters only accept smaller
 * values, and the handlers use resultCode as a phase marker, 0 before the first Alert and at least
 * 10 after it.
 */
package com.lorritor.sync;

import java.util.HashMap;

public class SyncSession{

    protected String name;
    /**
     * The handlers read 0 as the contacts paths and 1 as the events or schedules paths.
     */
    protected int mode = 0;
    protected boolean inProgress = false;
    protected boolean finished = false;
    protected boolean enabled = true;
    protected String dtdVersion="";
    protected String protoVersion="";
    protected String sessionId="";
    protected String deviceId = "";
    protected String serverId = "";
    protected String targetUri = "";
    protected String sourceUri = "";
    /**
     * Both size limits start at 65535 and can only decrease through their setters, so a peer
     * asking for a larger size is ignored.
     */
    protected int maxMsgSize = 65535;
    protected int maxObjSize = 65535;
    protected boolean supportsContacts = true;
    protected boolean supportsEvents = true;
    protected String nonce = "";
    protected int  msgCounter = 0;
    protected int cmdCounter = 0;
    protected int resultCode = 0;
    protected int errorCode = 0;
    protected String  serverUri;
    protected HashMap params = new HashMap();


    public  int getMode() {
        return mode;
    }


    public void setMode(int m) {
        mode = m;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The last value stored wins, e.g. two Alerts leave only the second one's Data under "Alert".
     */
    public void putParam(String k, String v) {
        if (params.get(k) != null) {
            params.remove(k);
        }
        params.put(k, v);
    }

    public void setEnabled(boolean status) {
        enabled = status;
    }

    public String getName() {
        return name;
    }

    // only ever lowers the limit
    public void setMaxMsgSize(int size) {
        // E.g. from 65535, setMaxMsgSize(4096) stores 4096 and a later 8192 is ignored.
        if (size < maxMsgSize) {
            maxMsgSize = size;
        }
    }

    public void setServerUri(String uri) {
        serverUri = uri;
    }
    
    public void setFinished(boolean status) {
        finished = status;
    }



    public String getServerUri() {
        return serverUri;
    }


    public String getParam(String k) {

        // Returns null for a key that was never stored.
        return (String)params.get(k);
    }

    public void setMaxObjSize(int size) {
        if (size < maxObjSize) {
            maxObjSize = size;
        }
    }

    public void setInProgress(boolean status) {
        inProgress = status;
    }
    
    public void setMsgCounter(int val) {
        msgCounter = val;
    }

    public void setDtdVersion(String version) {
        dtdVersion=version;
    }

    public void setSupportsContacts(boolean status) {
        supportsContacts = status;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
     public void setCmdCounter(int val) {
        cmdCounter = val;
    }

    public void setProtoVersion(String version) {
        protoVersion=version;
    }

    public void setSupportsEvents(boolean status) {
        supportsEvents = status;
    }
    
    public boolean isFinished() {
        return finished;
    }
    
    /**
     * While this is 0, parseSyncHdr copies header values into the session; parseAlert raises it to
     * 10.
     */
    public void setResultCode(int val) {
        resultCode = val;
    }

    public void setSessionId(String id) {
        sessionId=id;
    }

    public boolean isInProgress() {
        return inProgress;
    }


    public void clearParams() {
        params.clear();
    }

    public void setDeviceId(String id) {
        deviceId=id;
    }

 
    public String getDtdVersion() {
        return dtdVersion;
    }

    public void setServerId(String id) {
        serverId=id;
    }

    public String getProtoVersion() {
        return protoVersion;
    }

    public void setTargetUri(String uri) {
        targetUri=uri;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSourceUri(String uri) {
        sourceUri=uri;
    }


    public String getDeviceId() {
        return deviceId;
    }


    public void setNonce(String str) {
        nonce=str;
    }

    public String getServerId() {
        return serverId;
    }


    public String getTargetUri() {
        return targetUri;
    }

    public String getSourceUri() {
        return sourceUri;
    }

    public int getMaxMsgSize() {
        return maxMsgSize;
    }

    public int getMaxObjSize() {
        return maxObjSize;
    }

    public boolean supportsContacts() {
        return supportsContacts;
    }

    public boolean supportsEvents() {
        return supportsEvents;
    }

    public String getNonce() {
        return nonce;
    }

    public int getMsgCounter() {
        return msgCounter;
    }

    public int getCmdCounter() {
        return cmdCounter;
    }

    public int getResultCode() {
        return resultCode;
    }

}
