/*
 * Reads calendar events for the phone's account and copies one event per ReadItem call into a
 * JSONObject. The constructor builds the SQL selection from FDAccountUtil. InitRead opens the
 * events cursor with it. Each ReadOneItem copies the event columns, and when hasAlarm is "1" it
 * queries the reminders table for that event's minutes. It then advances the events cursor and
 * closes the per-event reminders cursor.
 */
package com.lorritor.pim.read;

import android.content.Context;
import android.database.Cursor;

import com.lorritor.config.Logger;
import com.lorritor.pim.Calendar;

import org.json.JSONObject;

public class FDCalendarRead extends BasePimRead {

	private static final String Uri_Events = "events";
	private static final String Uri_Reminders = "reminders";
	
	public FDCalendarRead(Context context){
		super(context);
		
		TAG = "FDCalendarRead";
		mUriMap.put(Uri_Events, Calendar.Events.CONTENT_URI);
		mUriMap.put(Uri_Reminders, Calendar.Reminders.CONTENT_URI);

		// Default selection covers events whose account-type column is null and that are not
		// deleted.
		mQueryCondition = mAccountUtil.GetCalendarAccountTypeTag()+" is null and deleted = 0";
		// If account setup fails, the default condition stays. If the account type is anything
		// other than "native", for example "X", the condition becomes "<tag> = 'X' and deleted =
		// 0".
		if (!mAccountUtil.InitPhoneAccount(context, 1)){
			Logger.ple(TAG, "Init phone account failed!");
		}
		
		else{
			if(!mAccountUtil.GetPhoneAccountType().equalsIgnoreCase("native")){
				mQueryCondition = mAccountUtil.GetCalendarAccountTypeTag()+" = '"+mAccountUtil.GetPhoneAccountType()+"' and deleted = 0";
			}
			Logger.pli(TAG, ""+mQueryCondition);
		}
	}

	@Override
	public int InitRead(){
		int nRet = 0;
		try{
	        // get the cursor:query calendar
			Logger.pld(TAG, "Cursor open.");
	        mCursor = mContentResolver.query(mUriMap.get(Uri_Events), null, mQueryCondition, null, null);
	        mCursor.moveToFirst();
		}
		catch (Exception e){
			Logger.ple(TAG,"Query Calendar failed.");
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
		Cursor cursorReminders = null;
		
		try {
			// read all field of this column
			if (bNoRecord){
				return 0;
			}
			
			while (true){
				String strValue = null;
				// Every column below is required: a missing one gives index -1, getString throws,
				// and the whole row returns 1.
				String calendarid = mCursor.getString(mCursor.getColumnIndex("_id"));
				
				//_id
				mJSONObject.put("_id", calendarid);
				
				//title
				strValue = mCursor.getString(mCursor.getColumnIndex("title"));
				mJSONObject.put("title", strValue);

				//deleted
				strValue = mCursor.getString(mCursor.getColumnIndex("deleted"));
				mJSONObject.put("deleted", strValue);

				//eventlocation
				strValue = mCursor.getString(mCursor.getColumnIndex("eventLocation"));
				mJSONObject.put("eventLocation", strValue);

				//description
				strValue = mCursor.getString(mCursor.getColumnIndex("description"));
				mJSONObject.put("description", strValue);

				//dtend	
				strValue = mCursor.getString(mCursor.getColumnIndex("dtend"));
				mJSONObject.put("dtend", strValue);
				
				//dtstart
				strValue = mCursor.getString(mCursor.getColumnIndex("dtstart"));
				mJSONObject.put("dtstart", strValue);
				
				//duration
				strValue = mCursor.getString(mCursor.getColumnIndex("duration"));
				mJSONObject.put("duration", strValue);
				
				//hasalarm
				strValue = mCursor.getString(mCursor.getColumnIndex("hasAlarm"));
				mJSONObject.put("hasAlarm", strValue);
				// A null hasAlarm throws here and fails the row.
				if (strValue.equals("1")){
					//minutes
					String selection = "event_id=?";
					String[] selectionArgs = {calendarid};
					String[] projection = {"minutes"};
					Logger.pld(TAG, "Cursor(calendar reminders) open");
					cursorReminders = mContentResolver.query(mUriMap.get(Uri_Reminders), projection, selection, selectionArgs, null);
					
					// Only the first reminder row is read, so an event with several reminders
					// reports one minutes value.
					if (cursorReminders.moveToFirst()){
					    String[] strColumnName = cursorReminders.getColumnNames(); 
					    // read all field of this column
						
					    String strValue0 = null;
					    // The projection has only "minutes", so this loop sees that one column.
					    for (int j=0; j<strColumnName.length; j++){ 
					        strValue0 = cursorReminders.getString(cursorReminders.getColumnIndex(strColumnName[j]));
					        if (strValue0 != null){ 
					        	if (strColumnName[j].equals("minutes")){
					        		strValue = strValue0;
					        		mJSONObject.put("minutes", strValue);
					        	}
					        } 
					    }
					}
				}
				
				//rrule
				strValue = mCursor.getString(mCursor.getColumnIndex("rrule"));
				mJSONObject.put("rrule", strValue);
				
				//timezone
				strValue = mCursor.getString(mCursor.getColumnIndex("eventTimezone"));
				mJSONObject.put("eventTimezone", strValue);
				
				//allday
				strValue = mCursor.getString(mCursor.getColumnIndex("allDay"));
				mJSONObject.put("allDay", strValue);	
				
				break;
			}
		} catch (Exception e) {
			Logger.ple(TAG,"ReadOneItem(),Exception");
			// A failed row returns 1 here, and ReadItem then returns 1 as well.
			nRet = 1;
			e.printStackTrace();
		}
		finally{
			// Advances past the event even when it failed, so a bad row is not read again.
			if(!mCursor.moveToNext()){	            	
				bNoRecord = true;
	        }
			
			// The reminders cursor is opened per event and closed here whether or not the row
			// succeeded.
			if (cursorReminders != null && !cursorReminders.isClosed()){
				cursorReminders.close();
			}
			Logger.pld(TAG, "Cursor(calendar reminders) closed");
		}
		
		Logger.pld(TAG, "ReadOneItem out");
		return nRet;
	}
}
