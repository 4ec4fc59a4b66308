/*
 * Reads browser bookmarks from the URI returned by FDUri.getUri(2) and copies one non-folder row
 * per ReadItem call into a JSONObject. ReadOneItem first skips rows whose folder column is "1". It
 * then writes title, url and a Base64 favicon, and advances the cursor in its finally block.
 * bNoRecord marks the end of the rows.
 */
package com.lorritor.pim.read;

import android.content.Context;
import android.util.Base64;

import com.lorritor.config.Logger;
import com.lorritor.pim.FDUri;

import org.json.JSONObject;

public class FDBookMarkRead extends BasePimRead {

	private static final String Uri_BookMark = "bookmark";
	private static final String TAG_FOLDER = "folder";
	
	public FDBookMarkRead(Context context){
		super(context);
		
		TAG = "FDBookMarkRead";
		mUriMap.put(Uri_BookMark, FDUri.getUri(2));
		// mQueryCondition is still null here, so this logs "null" and InitRead queries with no
		// selection.
		Logger.pli(TAG, ""+mQueryCondition);
	}

	@Override
	public int InitRead(){
		int nRet = 0;
		try{
	        // get the cursor:query BookMark
			Logger.pld(TAG, "Cursor open.");
	        mCursor = mContentResolver.query(mUriMap.get(Uri_BookMark), null, mQueryCondition, null, null);
	        mCursor.moveToFirst();
		}
		catch (Exception e){
			Logger.ple(TAG,"Query BookMark failed.");
			e.printStackTrace();
			if (mCursor != null && !mCursor.isClosed()){
				mCursor.close();
				mCursor = null;
			}
			Logger.pld(TAG, "Cursor close.");
			nRet = 1;
		}
		return nRet;
	}
	
	@Override
	public int UnInitRead(){
		int nRet = 0;
		mUriMap.clear();
		if (mCursor != null && !mCursor.isClosed()){
			mCursor.close();
		}
		mCursor = null;
		Logger.pld(TAG, "Cursor close.");
		return nRet;
	}
	
	@Override
	public int ReadItem(JSONObject jo){
		Logger.pld(TAG, "ReadItem in");
		int nRet = 1;
		
		do{
			if (jo == null)
			{
				break;
			}
			
			mJSONObject = jo;

			// read the value to JSON object.
			if (ReadOneItem() != 0){
				break;
			}
		
			nRet = 0;
		}while(false);
		
		Logger.pld(TAG, "ReadItem out");
		return nRet;
	}

	@Override
	protected int ReadOneItem(){
		Logger.pld(TAG, "ReadOneItem in");
		int nRet = 0;
		
		try {
			// read all field of this column
			if (bNoRecord){
				return 0;
			}
			
			// skip folder rows
			while (true){
				String strValue = "";
				int nColumnID = mCursor.getColumnIndex(TAG_FOLDER);
				try
				{
					strValue = mCursor.getString(nColumnID);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					break;
				}
				if (strValue.equalsIgnoreCase("1")){
					if (mCursor.isLast()){
						nRet = 0;
						return nRet;
					}
					else{
						mCursor.moveToNext();
					}
				}
				else{
					break;
				}
			}

			
			int nColumnID = mCursor.getColumnIndex("title");
			String strValue = mCursor.getString(nColumnID);
			
            int id = -1;

		    // _id is written as -1 for every bookmark, not the row's id.
		    mJSONObject.put("_id", id);	
		    mJSONObject.put("title", strValue);
	    			
			nColumnID = mCursor.getColumnIndex("url");
			strValue = mCursor.getString(nColumnID);
			if (strValue != null){
				mJSONObject.put("url", strValue);
			}
			
			nColumnID = mCursor.getColumnIndex("favicon");
			byte[] value = mCursor.getBlob(nColumnID);
			if (value != null && value.length > 0){
				// Base64.DEFAULT inserts line breaks into long output.
				strValue = Base64.encodeToString(value, Base64.DEFAULT);
				mJSONObject.put("favicon", strValue);
			}
        } catch (Exception e) {
			Logger.ple(TAG,"ReadOneItem(),Exception");
			e.printStackTrace();
			nRet = 1;
		}
		finally{
			if(!mCursor.moveToNext()){	            	
				bNoRecord = true;
	        }
		}
		Logger.pld(TAG, "ReadOneItem out");
		return nRet;
	}
}
