/*
 * Base class for readers that copy device records into a caller-supplied JSONObject, one item per
 * ReadItem call. In the subclasses shown here, the constructor fills mUriMap, InitRead opens
 * mCursor, each ReadItem copies the current row through ReadOneItem, and UnInitRead releases the
 * cursor.
 */
package com.lorritor.pim.read;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lorritor.pim.FDAccountUtil;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class BasePimRead {
	protected String TAG = "BasePimRead"; 
	protected Context mContext = null;
	protected ContentResolver mContentResolver = null;
    protected HashMap<String, Uri> mUriMap = null;
    protected String mQueryCondition = null;
    protected JSONObject mJSONObject = null;
    protected Cursor mCursor = null;
    /**
     * Set once advancing past the current row fails; later ReadOneItem calls return 0 and write
     * nothing.
     */
    protected boolean bNoRecord = false;
    
    protected String sAccountType = "native";
    protected String sAccountName = "device";
    protected FDAccountUtil mAccountUtil = new FDAccountUtil();
    
    public BasePimRead(Context context){
    	mContext= context;
		mUriMap = new HashMap<String, Uri>();
		mContentResolver = mContext.getContentResolver();
		mUriMap.clear();
    }
    
    public abstract int  InitRead();
    
    public abstract int  UnInitRead();
    
    public abstract int  ReadItem(JSONObject jo);
    
    protected abstract int  ReadOneItem();

}
