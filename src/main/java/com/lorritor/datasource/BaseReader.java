package com.lorritor.datasource;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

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
	protected HashMap uriMap = new HashMap();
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
}
