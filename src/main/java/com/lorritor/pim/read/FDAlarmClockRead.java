/*
 * Reads alarm rows from a clock content provider and copies one row's columns into a JSONObject
 * per ReadItem call. InitRead opens the cursor and positions it on the first row. Each ReadOneItem
 * then copies whichever known columns exist and advances the cursor. The alert column is turned
 * from a media content URI into a file path by looking it up in the internal audio store, then the
 * external one. UnInitRead closes the cursor and empties mUriMap, so the instance cannot be read
 * again afterwards.
 */
package com.lorritor.pim.read;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorritor.config.Logger;

import org.json.JSONObject;

public class FDAlarmClockRead extends BasePimRead {
		
	/**
	 * Keys into mUriMap; the two media keys are used only by getAbsolutePath.
	 */
	private static final String Uri_AlarmClock = "alarmclock";
	private static final String Uri_Internal = "internal";
	private static final String Uri_External = "external";
	
    private String TAG_HOUR = "hour";
    private String TAG_MINUTES = "minutes";
    private String TAG_DAYOFWEEK = "daysofweek";
    private String TAG_ALARMTIME = "alarmtime";
    private String TAG_ENABLED = "enabled";
    private String TAG_VIBRATE = "vibrate";
    private String TAG_MESSAGE = "message";
    private String TAG_ALERT = "alert";
    private String TAG_SNOOZED = "snoozed";
    
	public FDAlarmClockRead(Context context){
		super(context);
		
		TAG = "FDAlarmClockRead";
		mUriMap.put(Uri_AlarmClock, Uri.parse("content://com.htc.android.alarmclock/alarm"));
		mUriMap.put(Uri_Internal, MediaStore.Audio.Media.INTERNAL_CONTENT_URI);
		mUriMap.put(Uri_External, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
	}
	
	@Override
	public int InitRead(){
		int nRet = 0;
		try{
	        // get the cursor:query alarm clock
			Logger.pld(TAG, "Cursor open.");
	        // No projection or selection, so every column of every alarm row is returned. A null
	        // result makes moveToFirst throw, which is caught here and reported as 1.
	        mCursor = mContentResolver.query(mUriMap.get(Uri_AlarmClock), null, null, null, null);
	        mCursor.moveToFirst();
		}
		catch (Exception e){
			Logger.ple(TAG,"Query AlarmClock failed.");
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
			mCursor = null;
		}
		Logger.pld(TAG, "Cursor close.");
		return nRet;
	}
	
	@Override
	public int ReadItem(JSONObject jo){
		Logger.pld(TAG, "ReadItem in");
		// Returns 1 only for a null jo; ReadOneItem's result is ignored, so the call returns 0
		// even once the rows are exhausted.
		int nRet = 1;
		
		do{
			if (jo == null)
			{
				break;
			}
			
			mJSONObject = jo;

			// read the value to JSON object.
			ReadOneItem();
		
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
			
			// The loop body runs once and ends at the final break.
			while (true){
				// getColumnIndex returns -1 for a missing column, so each key is written only if
				// the provider has that column.
				int nColumnID = mCursor.getColumnIndex(TAG_ALARMTIME);
				String strValue = null;
				if (nColumnID != -1){
					strValue = mCursor.getString(nColumnID);
					mJSONObject.put(TAG_ALARMTIME,strValue);
				}
				
				nColumnID = mCursor.getColumnIndex(TAG_ALERT);
				if (nColumnID != -1){
					String strAbs =  "";
					strValue = mCursor.getString(nColumnID);
					// A null alert value (silent alarm) skips the path lookup.
					if (strValue != null && strValue.length() > 0){
						// For example, an alert of ".../audio/media/12" is looked up by _ID "12".
						// The resolved path replaces the URI; if lookup yields "", the raw value
						// is stored instead.
						strAbs = getAbsolutePath(strValue);
					}
					
					if (strAbs.length() > 0){
						mJSONObject.put(TAG_ALERT,strAbs);
					}
					else{
						// strValue may be null here, and JSONObject.put with a null value removes
						// the key rather than storing null.
						mJSONObject.put(TAG_ALERT,strValue);
					}
				}
				
				nColumnID = mCursor.getColumnIndex(TAG_DAYOFWEEK);
				if (nColumnID != -1){
					strValue = mCursor.getString(nColumnID);
					mJSONObject.put(TAG_DAYOFWEEK,strValue);
				}
							
				nColumnID = mCursor.getColumnIndex(TAG_ENABLED);
				if (nColumnID != -1){
					strValue = mCursor.getString(nColumnID);
					mJSONObject.put(TAG_ENABLED,strValue);
				}
				
				nColumnID = mCursor.getColumnIndex(TAG_HOUR);
				if (nColumnID != -1){
					strValue = mCursor.getString(nColumnID);
					mJSONObject.put(TAG_HOUR,strValue);
				}

				nColumnID = mCursor.getColumnIndex(TAG_MESSAGE);
				if (nColumnID != -1){
					strValue = mCursor.getString(nColumnID);
					mJSONObject.put(TAG_MESSAGE,strValue);
				}

				nColumnID = mCursor.getColumnIndex(TAG_MINUTES);
				if (nColumnID != -1){
					strValue = mCursor.getString(nColumnID);
					mJSONObject.put(TAG_MINUTES,strValue);
				}
				
				nColumnID = mCursor.getColumnIndex(TAG_SNOOZED);
				if (nColumnID != -1){
					strValue = mCursor.getString(nColumnID);
					mJSONObject.put(TAG_SNOOZED,strValue);
				}
				
				nColumnID = mCursor.getColumnIndex(TAG_VIBRATE);
				if (nColumnID != -1){
					strValue = mCursor.getString(nColumnID);
					mJSONObject.put(TAG_VIBRATE,strValue);
				}
							
				break;
			}
		} catch (Exception e) {
			Logger.ple(TAG,"ReadOneItem(),Exception");
			e.printStackTrace();
		}
		finally{
			// Runs even after an exception, so a row that fails is skipped rather than retried.
			if(!mCursor.moveToNext()){	            	
				bNoRecord = true;
	        }
		}
		
		return nRet;
	}
	
	/**
	 * Resolves a media URI by its last path segment as _ID, trying internal storage before
	 * external. Returns "" when neither store has the row or a query throws.
	 */
	private String getAbsolutePath(String uri){
		String path_ret = "";
		Cursor cursor = null;
		
		String id = Uri.parse(uri).getLastPathSegment();
		String[] projection = {MediaStore.Audio.Media.DATA};
		String selection = MediaStore.Audio.Media._ID + "=?";
		String[] selectionArgs = {id};
		
		do 
		{
			try
			{
				cursor = mContentResolver.query(mUriMap.get(Uri_Internal), projection, selection, selectionArgs, null);
				// Column 0 is DATA, the only projected column.
				if (cursor != null && cursor.moveToFirst()){
					path_ret = cursor.getString(0);
					cursor.close();
				}
				else{
					Logger.ple(TAG, "getAbsolutePath, query internal, but cursor is null");
				}
				
				if (path_ret.length() == 0){
					// Closes the internal cursor before the variable is reused, for the case where
					// it was non-null but empty.
					if (cursor != null && !cursor.isClosed()){
						cursor.close();
					}
					cursor = mContentResolver.query(mUriMap.get(Uri_External), projection, selection, selectionArgs, null);
					if (cursor != null && cursor.moveToFirst()){
						path_ret = cursor.getString(0);
						cursor.close();
					}
					else{
						Logger.ple(TAG, "getAbsolutePath, query external, but cursor is null");
					}
				}
				
				if (path_ret.length() == 0){
					Logger.ple(TAG, "getAbsolutePath, cannot get the path, uri:"+uri);
				}
			}
			catch (Exception e)
			{
				Logger.ple(TAG, "getAbsolutePath, get exception.");
				e.printStackTrace();
			}
			finally
			{
				// Closes whichever cursor is still open, including after an exception.
				if (cursor != null && !cursor.isClosed()){
					cursor.close();
				}
			}
		}while(false);
		
		
		return path_ret;
	}
}
