/*
 * A variant of ItemStorage in which every received chunk completes its item, so items are never
 * built from several chunks. Completed items are not checked against processedLocURI or added to
 * it, so a repeated ID is delivered again. InItemFinished tests against the largest count ever set
 * rather than the latest one.
 */
package com.lorritor.syncml;

import com.lorritor.config.Logger;

public class ItemStorageSAM extends ItemStorage {

	/**
	 * Highest value ever passed to setInNumberOfItems. The inherited Clean does not reset it, so
	 * it carries across sessions.
	 */
	protected int inNumberOfItemsMax;

	public ItemStorageSAM() {
		super();
		mTag = "ItemStorageSAM";
		inNumberOfItemsMax = 0;
	}

	public void setInNumberOfItems(int inNumberOfItems) {
		inNumberOfItemSetted = true;
		this.inNumberOfItems = inNumberOfItems;
		if (inNumberOfItems > inNumberOfItemsMax)
			inNumberOfItemsMax = inNumberOfItems;
	}

	public int getInNumberOfItems() {
		return (inNumberOfItemSetted ? inNumberOfItems : 0);
	}

	public boolean InItemFinished() {
		boolean bret = false;
		if (inNumberOfItemSetted) {
			// E.g. counts of 5 and then 2 leave the maximum at 5, so five items must be present
			// before this can return true.
			if (inNumberOfItemsMax == 0) {
				bret = true;
			} else {
				int nInCount = inItemArray.size();
				if (inNumberOfItemsMax <= nInCount) {
					Item pItem = inItemArray.get(nInCount - 1);
					bret = pItem.isFinished();
				}
			}
		}
		return bret;
	}

	public int OnDataRecved(String strType, int nOperation, String pszData,
			String pszID, String pszSource, boolean bExitMoreData,
			boolean bIsBinHex) {
		Logger.pld(mTag, "OnDataRecved: " + strType + " | " + nOperation
				+ " | " + pszID + " | " + pszSource + " | " + bExitMoreData
				+ " | " + bIsBinHex);
		if (nOperation == Const.Operation.ADD
				|| nOperation == Const.Operation.REPLACE) {

			Item pItem = null;
			int nInCount = inItemArray.size();

			if (nInCount > 0) {
				pItem = inItemArray.get(nInCount - 1);
				if (pItem.isFinished()) {
					pItem = null;
				}
			}

			if (pItem == null) {
				pItem = new Item();
				pItem.setVxxID(pszID);
				pItem.setPhoneMemory(pszID);
				inItemArray.add(pItem);
			}
			pItem.setBinHex(bIsBinHex);
			if (pszData != null && pszData.length() > 0) {
				pItem.appendVxxString(pszData);
			}
			if (pszSource != null && pszSource.length() > 0) {
				pItem.setParentBoxString(pszSource);
			}

			if (strType != null) {
				pItem.setDataType(strType);
			}
			// bExitMoreData is ignored. Because the last item is always finished, each call
			// creates a new item, and the isFinished test below always passes.
			pItem.setFinished(true);

			if (pItem.isFinished()) {
				if (strType != null && contentType.length() > 0
						&& strType.length() > 0) {
					if (contentType.indexOf(strType) != -1) {
						mCallback.InsertString(pItem.getVxxString());
					}
				} else {
					mCallback.InsertString(pItem.getVxxString());
				}
			}
		}
		return inItemArray.size();
	}
}
