/*
 * Gathers incoming items, and holds outgoing items, for one sync session. OnDataRecved appends
 * each chunk to the last unfinished incoming item or starts a new one. Once an item is complete,
 * its text goes to the callback, filtered by content type and at most once per ID. InItemFinished
 * compares the received items with the expected count. SetRet and SetMemory fill in results on
 * outgoing items by ID. Clean resets per-session state but keeps processedLocURI, contentType and
 * the callback. SetInterface must run before a completed item arrives, since mCallback is used
 * without a null check.
 */
package com.lorritor.syncml;

import com.lorritor.DMITaskCallback;
import com.lorritor.config.Logger;

import java.util.ArrayList;

public class ItemStorage {

	protected String mTag = "ItemStorage";

	/**
	 * IDs whose completed items were already handled. Clean leaves it untouched, so an ID handled
	 * once is skipped for the rest of this object's life.
	 */
	public ArrayList<String> processedLocURI = new ArrayList<String>();

	protected DMITaskCallback mCallback = null;

	protected String contentType = "";
	protected int inNumberOfItems = 0;
	protected boolean inNumberOfItemSetted = false;
	protected ArrayList<Item> inItemArray = new ArrayList<Item>();
	protected ArrayList<Item> outItemArray = new ArrayList<Item>();
	protected int outItemIndex = 0;
	protected boolean outNumberOfItemGetted = false;

	public void SetInterface(DMITaskCallback cb) {
		Logger.pld(mTag, "ItemStorage SetInterface: " + cb);
		mCallback = cb;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public int getCurrentInItemCount() {
		return inItemArray.size();
	}

	public int getInNumberOfItems() {
		// Returns 0 until setInNumberOfItems has been called, even if a field value is present.
		return (inNumberOfItemSetted ? inNumberOfItems : 0);
	}

	public void setInNumberOfItems(int inNumberOfItems) {
		inNumberOfItemSetted = true;
		this.inNumberOfItems = inNumberOfItems;
	}

	public boolean isInNumberOfItemSetted() {
		return inNumberOfItemSetted;
	}

	public void setInNumberOfItemSetted(boolean inNumberOfItemSetted) {
		this.inNumberOfItemSetted = inNumberOfItemSetted;
	}

	public ArrayList<Item> getInItemArray() {
		return inItemArray;
	}

	public void setInItemArray(ArrayList<Item> inItemArray) {
		this.inItemArray = inItemArray;
	}

	public ArrayList<Item> getOutItemArray() {
		return outItemArray;
	}

	public void setOutItemArray(ArrayList<Item> outItemArray) {
		this.outItemArray = outItemArray;
	}

	public int getOutItemIndex() {
		return outItemIndex;
	}

	public void setOutItemIndex(int outItemIndex) {
		this.outItemIndex = outItemIndex;
	}

	public boolean isOutNumberOfItemGetted() {
		return outNumberOfItemGetted;
	}

	public void setOutNumberOfItemGetted(boolean outNumberOfItemGetted) {
		this.outNumberOfItemGetted = outNumberOfItemGetted;
	}

	/**
	 * Reading the count also sets outNumberOfItemGetted as a side effect.
	 */
	public int getOutNumberOfItems() {
		outNumberOfItemGetted = true;
		return outItemArray.size();
	}

	/**
	 * Returns null when no item has been received.
	 */
	public String GetLastInItemID() {
		Item pItem = null;
		String ret = null;
		int nIdx = inItemArray.size();
		if (nIdx > 0) {
			pItem = inItemArray.get(nIdx - 1);
			ret = pItem.getVxxID();
		}
		return ret;
	}

	public int OnDataRecved(String strType, int nOperation, String pszData,
			String pszID, String pszSource, boolean bExitMoreData,
			boolean bIsBinHex) {

		Logger.pld(mTag, "OnDataRecved: " + strType + " | " + nOperation
				+ " | " + pszID + " | " + pszSource + " | " + bExitMoreData
				+ " | " + bIsBinHex);

		// DELETE and NONE are ignored here; the current item count is returned anyway.
		if (nOperation == Const.Operation.ADD
				|| nOperation == Const.Operation.REPLACE) {

			Item pItem = null;
			int nInCount = inItemArray.size();

			// An unfinished last item takes the new chunk whatever pszID is. E.g. a chunk with ID
			// "5" and more data creates an item, and the next chunk is appended to it and finishes
			// it.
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

			if (bExitMoreData) {
				pItem.setFinished(false);
			} else {
				pItem.setFinished(true);
			}

			// The duplicate check uses the current chunk's pszID, not the ID stored on the item.
			// The else branch also runs for items that are still unfinished.
			if (pItem.isFinished() && !processedLocURI.contains(pszID)) {

				// When both strType and contentType are non-empty, the item is delivered only if
				// contentType contains strType as a substring. The ID is recorded either way, so a
				// filtered-out item is not delivered later.
				if (strType != null && contentType.length() > 0
						&& strType.length() > 0) {
					if (contentType.indexOf(strType) != -1) {
						// hand the completed item to the callback
						mCallback.InsertString(pItem.getVxxString());
					}
				} else {
					mCallback.InsertString(pItem.getVxxString());
				}
				processedLocURI.add(pszID);
			} else {
				Logger.pld(mTag, "processedLocURI contain: " + processedLocURI.contains(pszID));
			}
		}
		return inItemArray.size();
	}

	/**
	 * An empty outgoing list counts as finished.
	 */
	public boolean OutItemFinished() {
		int nOutCount = outItemArray.size();
		if (nOutCount == 0) {
			return true;
		}
		Item pItem = outItemArray.get(nOutCount - 1);
		return pItem.isFinished();
	}

	/**
	 * Stays false until a count is set. A count of 0 means finished; otherwise at least that many
	 * items must be present and the last one finished. E.g. expected 3: three items with the last
	 * one finished gives true, two items gives false.
	 */
	public boolean InItemFinished() {
		boolean bret = false;
		if (inNumberOfItemSetted) {
			if (inNumberOfItems == 0) {
				bret = true;
			} else {
				int nInCount = inItemArray.size();
				if (inNumberOfItems <= nInCount) {
					Item pItem = inItemArray.get(nInCount - 1);
					bret = pItem.isFinished();
				}
			}
		}

		return bret;
	}

	public void Clean() {
		inNumberOfItems = 0;
		inNumberOfItemSetted = false;
		inItemArray = new ArrayList<Item>();
		outItemArray = new ArrayList<Item>();
		outItemIndex = 0;
		outNumberOfItemGetted = false;
	}

	/**
	 * Sets the result on the first outgoing item whose ID equals pszID exactly; an unknown ID
	 * changes nothing.
	 */
	public void SetRet(String pszID, String pszRetCode) {
		Item pItem;
		int nCount = outItemArray.size();
		for (int i = 0; i < nCount; i++) {
			pItem = outItemArray.get(i);
			if (pszID.compareTo(pItem.getVxxID()) == 0) {
				pItem.setResultString(pszRetCode);
				break;
			}
		}
	}

	/**
	 * Same lookup as SetRet, but stores the memory ID.
	 */
	public void SetMemory(String pszUID, String pszMemoryID) {
		Item pItem;
		int nCount = outItemArray.size();
		for (int i = 0; i < nCount; i++) {
			pItem = outItemArray.get(i);
			if (pszUID.compareTo(pItem.getVxxID()) == 0) {
				pItem.setPhoneMemory(pszMemoryID);
				break;
			}
		}
	}

}
