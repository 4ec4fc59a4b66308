/*
 * Holds the options of one get request, starting from defaults: up to 65535 items from offset
 * zero, with the body included and tag zero.
 */
package com.lorritor.fdbtserver;

/**
 * Parameters of a get request.
 * 
 */
class AppParameters {
	public boolean includeBody;
	public int needTag;
	public int maxCount;
	public int offset;
	public String filterValue;
	public String sortKey;
	public String formatName;

	final ObexServerHandler owner;

	public AppParameters(ObexServerHandler owner) {
		super();

		this.owner = owner;
		maxCount = 65535;
		offset = 0;
		filterValue = "";
		sortKey = "";
		formatName = "";
		needTag = 0;
		includeBody = true;

	}
}
