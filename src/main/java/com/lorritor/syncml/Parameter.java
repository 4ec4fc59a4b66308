/*
 * Holds the per-session sync state that the parsers write while parsing requests and read while
 * building replies: header values, session and message ids, server and store names, capability
 * flags, size limits, status counters and a free-form string map. Almost every member is a plain
 * accessor over a protected field, so subclasses and same-package code can also reach the fields
 * directly. The two size setters differ from the rest: they only ever lower their limit, so each
 * holds the smallest value seen since construction.
 */
package com.lorritor.syncml;

import java.util.HashMap;

public class Parameter {
	public int getCurModel() {
		return curModel;
	}
	public void setCurModel(int curModel) {
		this.curModel = curModel;
	}
	public String getRequestUrl() {
		return requestUrl;
	}
	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}
	public String getAuth() {
		return auth;
	}
	public void setAuth(String auth) {
		this.auth = auth;
	}
	public String getIsSNE() {
		return isSNE;
	}
	public void setIsSNE(String isSNE) {
		this.isSNE = isSNE;
	}
	/**
	 * Selects the data model in the parsers: 1 picks the calendar or schedule store names, and any
	 * other value gets the contact names when an Alert is built.
	 */
	protected int curModel = 0;
	protected String requestUrl;
	protected String auth;
	protected String isSNE;
	protected boolean supportUTC = true;
	public boolean isSupportUTC() {
		return supportUTC;
	}
	public void setSupportUTC(boolean supportUTC) {
		this.supportUTC = supportUTC;
	}
	public boolean isSupportMaxMessageSize() {
		return supportMaxMessageSize;
	}
	public void setSupportMaxMessageSize(boolean supportMaxMessageSize) {
		this.supportMaxMessageSize = supportMaxMessageSize;
	}
	public boolean isSupportMaxObjectSize() {
		return supportMaxObjectSize;
	}
	public void setSupportMaxObjectSize(boolean supportMaxObjectSize) {
		this.supportMaxObjectSize = supportMaxObjectSize;
	}
	/**
	 * Both stay false until a parser reads MaxObjSize or MaxMsgSize from the peer; the header
	 * builders add Meta MaxMsgSize only when supportMaxMessageSize is true.
	 */
	protected boolean supportMaxObjectSize = false;
	protected boolean supportMaxMessageSize = false;
	/**
	 * Leaves the key mapped to the latest value; a key stored with null reads back as null, the
	 * same as a key never set. The parsers keep the last Alert code here under "Alert".
	 */
	public void setParameter(String key, String value){
		if(parameterHashMap.get(key) != null){
			parameterHashMap.remove(key);
		}
		parameterHashMap.put(key, value);
	}
	/**
	 * Clears only the string map; the typed fields, including the lowered size limits, keep their
	 * values.
	 */
	public void resetParameter(){
		parameterHashMap.clear();
	}
	public String getParameter(String strKey){
		return parameterHashMap.get(strKey);
	}
	public String getVerDTD() {
		return verDTD;
	}
	public void setVerDTD(String verDTD) {
		this.verDTD = verDTD;
	}
	public String getVerProto() {
		return verProto;
	}
	public void setVerProto(String verProto) {
		this.verProto = verProto;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getAppDBName() {
		return appDBName;
	}
	public void setAppDBName(String appDBName) {
		this.appDBName = appDBName;
	}
	public String getPhoneDBName() {
		return phoneDBName;
	}
	public void setPhoneDBName(String phoneDBName) {
		this.phoneDBName = phoneDBName;
	}
	public String getAppServerName() {
		return appServerName;
	}
	public void setAppServerName(String appServerName) {
		this.appServerName = appServerName;
	}
	public String getPhoneServerName() {
		return phoneServerName;
	}
	public void setPhoneServerName(String phoneServerName) {
		this.phoneServerName = phoneServerName;
	}
	public int getMaxMessageSize() {
		return maxMessageSize;
	}
	public void setMaxMessageSize(int maxMessageSize) {
		// Accepts only a smaller value, so the limit never rises above its 65535 start: setting
		// 30000 and then 40000 leaves 30000.
		if(maxMessageSize<this.maxMessageSize){
			this.maxMessageSize = maxMessageSize;
		}
	}
	public int getMaxObjectSize() {
		return maxObjectSize;
	}
	public void setMaxObjectSize(int maxObjectSize) {
		if(maxObjectSize<this.maxObjectSize){
			this.maxObjectSize = maxObjectSize;
		}
	}
	public boolean isSupportNumberOfChange() {
		return supportNumberOfChange;
	}
	public void setSupportNumberOfChange(boolean supportNumberOfChange) {
		this.supportNumberOfChange = supportNumberOfChange;
	}
	public boolean isSupportMoreData() {
		return supportMoreData;
	}
	public void setSupportMoreData(boolean supportMoreData) {
		this.supportMoreData = supportMoreData;
	}
	public String getSessionID() {
		return sessionID;
	}
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
	public int getMessageID() {
		return messageID;
	}
	public void setMessageID(int messageID) {
		this.messageID = messageID;
	}
	public int getSyncMLVersion() {
		return syncMLVersion;
	}
	public void setSyncMLVersion(int syncMLVersion) {
		this.syncMLVersion = syncMLVersion;
	}
	public int getAppStatus() {
		return appStatus;
	}
	public void setAppStatus(int status) {
		this.appStatus = status;
	}
	public int getPhoneStatus() {
		return phoneStatus;
	}
	public void setPhoneStatus(int phoneStatus) {
		this.phoneStatus = phoneStatus;
	}

	protected String verDTD = "";
	protected String verProto = "";
	protected String contentType = "";
	protected String  appDBName = "";
	protected String  phoneDBName = "";
	protected String appServerName = "";
	protected String phoneServerName = "";
	protected int maxMessageSize = 65535;
	protected int maxObjectSize = 65535;
	protected boolean supportNumberOfChange = true;
	protected boolean supportMoreData = true;
	protected String sessionID = "";
	protected int messageID = 0;
	protected int syncMLVersion = 0;
	/**
	 * The SAM parser copies header fields only while this is 0, and each parsed Alert raises it to
	 * at least 10.
	 */
	protected int appStatus = 0;
	protected int phoneStatus = 0;
	protected HashMap<String, String> parameterHashMap = new HashMap<String, String>();

}
