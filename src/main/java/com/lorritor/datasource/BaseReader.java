package com.lorritor.datasource;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;

import org.json.JSONObject;

import com.lorritor.pim.AccountHelper;

/**
 * Shared state for the readers. `cursor` is walked one row per read, `item` is the JSON object
 * being filled, and `finished` turns true once the cursor moves past its last row.
 */
public abstract class BaseReader {

	protected String tag = "BasePimRead";
	protected Context context = null;
	protected ContentResolver resolver = null;

	/*
	 * These are data source of all PIM
	 */
	protected HashMap<String, Uri> uriMap = new HashMap<String, Uri>();
	protected String selection = null;
	protected JSONObject item = null;
	protected Cursor cursor = null;
	protected boolean finished = false;
	protected String accountType = "native";
	protected String deviceType = "device";
	protected AccountHelper phoneAccount = new AccountHelper();

	public BaseReader(Context context) {
		super();
		this.context = context;
		this.resolver = this.context.getContentResolver();
		// Subclasses add their URIs after this constructor returns, so the map starts empty for
		// each reader.
		this.uriMap.clear();
	}

	/**
	 * Opens the rows to read, 0 on success.
	 */
	public abstract int openCursor();

	/**
	 * Fills the given JSON object with the next row, 0 on success.
	 */
	public abstract int readItem(JSONObject item);

	/**
	 * Closes what openCursor opened, 0 on success.
	 */
	public abstract int close();

	/**
	 * Puts the current row into `item` and moves on.
	 */
	protected abstract int readOneItem();
}
