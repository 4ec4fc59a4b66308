/*
 * Holds one data record moving through a sync session. That covers its content text, which may be
 * built from several chunks, the ID used for it in the protocol, its parent and storage names, the
 * result code returned for it, and its operation. The finished flag marks whether more chunks are
 * still expected. The binHex flag decides whether the stored text is converted through
 * ConvertWBXML when read.
 */
package com.lorritor.syncml;

import com.lorritor.wbxml.ConvertWBXML;

public class Item {

	/**
	 * Starts at 3 and is only stored and returned here.
	 */
	protected int retryTimes = 3;
	protected String vxxString = ""; // Real string of Vxx data, it will be
										// insert into Phone
	protected String vxxStringBak = "";
	protected String parentBoxString = "";
	protected String vxxID = ""; // The Item ID used in protocol, such as
									// LocURI of Smart phone
	protected String phoneMemory = ""; // For smart phone, it's the storage
										// memory
	protected String resultString = ""; // Result of adding, replacing, deleting
	/**
	 * Remains false while more chunks of this record are expected; ItemStorage checks it to decide
	 * whether the next chunk extends this item.
	 */
	protected boolean finished = false;
	protected int operation = Const.Operation.NONE;
	protected boolean binHex = false;
	protected String dataType = "";

	public boolean isBinHex() {
		return binHex;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setBinHex(boolean binHex) {
		this.binHex = binHex;
	}

	public int getRetryTimes() {
		return retryTimes;
	}

	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	/**
	 * Text is stored raw and converted only here on read, so appended chunks are joined first and
	 * the whole string is converted at once.
	 */
	public String getVxxString() {
		if (binHex) {
			return ConvertWBXML.ByteXStringW2StringW(vxxString);
		}
		return vxxString;
	}

	public void setVxxString(String vxxString) {
		this.vxxString = vxxString;
	}

	/**
	 * Concatenates chunks exactly as given, with no separator.
	 */
	public void appendVxxString(String vxxString) {
		this.vxxString += vxxString;
	}

	public String getVxxStringBak() {
		return vxxStringBak;
	}

	public void setVxxStringBak(String vxxStringBak) {
		this.vxxStringBak = vxxStringBak;
	}

	public String getParentBoxString() {
		return parentBoxString;
	}

	public void setParentBoxString(String parentBoxString) {
		this.parentBoxString = parentBoxString;
	}

	public String getVxxID() {
		return vxxID;
	}

	public void setVxxID(String vxxID) {
		this.vxxID = vxxID;
	}

	public String getPhoneMemory() {
		return phoneMemory;
	}

	public void setPhoneMemory(String phoneMemory) {
		this.phoneMemory = phoneMemory;
	}

	public String getResultString() {
		return resultString;
	}

	public void setResultString(String resultString) {
		this.resultString = resultString;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

}
