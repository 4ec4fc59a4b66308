/*
 * Reads to-do tasks from a task content provider and copies them, one row per call, into JSON
 * objects. The constructor registers the provider URIs, infers a schema version from the column
 * list of the Place table, and probes whether the optional due-time and reminder columns exist.
 * InitRead gathers the account ids, widens the column projections, and opens the task cursor,
 * which is kept as the shared mCursor. Each ReadItem then copies the current row, nests its alert
 * and, for version 6, its place, and advances the cursor. Calls must come in this order: InitRead,
 * then ReadItem repeatedly, then UnInitRead to close the cursor.
 */
package com.lorritor.pim.read;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lorritor.config.Logger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class FDTaskRead extends BasePimRead {
	/**
	 * Version 0 means the Place columns matched no known layout; InitRead refuses to open the task
	 * cursor in that case.
	 */
	private static final int DBVERSION_0 = 0;
	private static final int DBVERSION_3 = 3;
	private static final int DBVERSION_6 = 6;

	private static final String Uri_Account 	= "account";
	private static final String Uri_Place 		= "place";
	private static final String Uri_Attendee 	= "attendee";
	private static final String Uri_TodoTask 	= "todotask";
	private static final String Uri_TaskAlert 	= "taskalert";
	
	/**
	 * When true, ReadOneItem adds the task's attendees under "contacts"; otherwise they are
	 * skipped.
	 */
	private boolean supportPeople 				= false;
	/**
	 * Set once in the constructor by probing the provider; InitRead uses these flags to append the
	 * matching optional columns.
	 */
	private boolean supDueTimeSet 				= false;
	private boolean supReminderSetAndTime 		= false;
	
	/**
	 * Filled by GetAccountID; each id becomes one OR term in the task query's selection.
	 */
	private ArrayList<Integer> accountIDList 	= new ArrayList<Integer>();
	private boolean bInitialized 	= false;
	/**
	 * True when the task cursor has no current row; ReadOneItem then fills nothing.
	 */
	private boolean bCompleted 		= false;
	private int taskDBVersion 		= DBVERSION_0;
	
    /**
     * Projection for the alert table; InitRead may replace this array with a copy that has
     * reminderSet and reminderTime appended.
     */
    public String[] TA_COLUMN_NAMES = {
    		"alarmTime",
    		"createTime",
    		"duedate",
    		"notifyTime",
    		"receivedTime",
    		"reminderTimer",
    		"state",
    		"taskTitle",
    		"last_update" 
    };
    
    /**
     * Projection for the task table; "_id" is needed to look up alerts and attendees and is
     * removed from the output afterwards.
     */
    public String[] TT_COLUMN_NAMES = {
    		"DateCompleted",
    		"Description",
    		"DueDate",
    		"Extras",
    		"UTCStartDate",
    		"Importer",
    		"Complete",
    		"IsDeleted",
    		"IsDirty",
    		"ReminderSet",
    		"IsSyncing",
    		"PlaceId",
    		"Priority",
    		"Progress",
    		"Recurrence",
    		"_recur_dead_occur",
    		"_recur_regen",
    		"_recur_start_date",
    		"ReminderTime",
    		"ServerId",
    		"StartDate",
    		"Status",
    		"Title",
    		"UTCDueDate",
    		"_id",
    		"last_update"  
    };
    
	public FDTaskRead(Context context) {
		super(context);
		
		TAG = "FDTaskRead";
		
		mUriMap.put(Uri_Account, Uri.parse("content://com.htc.task.dm/Account"));
		mUriMap.put(Uri_Place, Uri.parse("content://com.htc.task.dm/Place"));
		mUriMap.put(Uri_Attendee, Uri.parse("content://com.htc.task.dm/Attendee"));
		mUriMap.put(Uri_TodoTask, Uri.parse("content://com.htc.task.dm/TodoTask"));
		mUriMap.put(Uri_TaskAlert, Uri.parse("content://com.htc.task.dm/TaskAlert"));
		// The URIs must already be in mUriMap, because the version check and the field probes
		// below query through them.
		taskDBVersion = GetDBVersion();
		
		supDueTimeSet = IsThisFieldSupported(mUriMap.get(Uri_TodoTask), "DueTimeSet");
		supReminderSetAndTime = 
				IsThisFieldSupported(mUriMap.get(Uri_TaskAlert), "reminderSet") &&
				IsThisFieldSupported(mUriMap.get(Uri_TaskAlert), "reminderTime");
	}

	private int GetDBVersion() {
		Logger.pld(TAG, "GetDBVersion in");
		int version = DBVERSION_0;

		String columnNameList = "";
		Cursor cursor = null;
		try {
			Logger.pli(TAG, "Cursor(place) open");
			cursor = mContentResolver.query(mUriMap.get(Uri_Place), null, null, null, null);
			if(cursor != null) {
				 // Builds a "name, " list in cursor order; columns POI, _id, last_update give
				 // "POI, _id, last_update, ", which selects version 3. The match ignores case but
				 // not order, and any other set leaves version 0.
				 for(int i=0; i<cursor.getColumnCount(); i++) {
					 String columnName = cursor.getColumnName(i)+ ", ";
					 columnNameList += columnName;
				 }
				 if("POI, _id, last_update, ".equalsIgnoreCase(columnNameList)) {
					 version = DBVERSION_3;
				 }
				 else if("Address, Latitude, Longitude, POI, _id, last_update, ".equalsIgnoreCase(columnNameList)) {
					 version = DBVERSION_6;
				 }
			}
			
			Logger.pli(TAG,"The list of column names of tabel 'Place' :" + columnNameList);

		} catch (Exception e) {
			Logger.ple(TAG, "GetDBVersion Exception", e);
			e.printStackTrace();
		}finally {
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
			Logger.pli(TAG, "Cursor(place) closed");
		}
		
		Logger.pld(TAG, "GetDBVersion out");
		return version;
	}
	
	/**
	 * Projects only the named field; a non-null cursor counts as support, and a query that throws
	 * is caught and yields false.
	 */
	private boolean IsThisFieldSupported(Uri tableURI, String fieldName) {
		boolean exist = false;
		Cursor cursor = null;
		try {
			Logger.pld(TAG, "Cursor(field) open");
			cursor = mContentResolver.query(
					tableURI,
					new String[]{fieldName},
					null,
					null,
					null);
			exist = (cursor != null);
		} catch (Exception e) {
			Logger.ple(TAG, "IsThisFieldSupported Exception", e);
			e.printStackTrace();
		}finally{
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
			Logger.pld(TAG, "Cursor(field) closed");
		}

		return exist;
	}	
	
	@Override
	public int InitRead() {
		int nRet = 1;
		
		bCompleted = false;
		// GetAccountID returns 0 only when at least one matching account row was found.
		bInitialized = ((0 == GetAccountID()) ? true : false);
		if(!bInitialized || taskDBVersion == DBVERSION_0) {
			Logger.pli(TAG, "fail in initializing accountID");
			return nRet;
		}
		
		String strAccountID = "";
		Iterator<Integer> accountIDitr = accountIDList.iterator();
		// Ids 2 and 5 give "AccountId=2 or AccountId=5"; the parentheses added in the query make
		// "and IsDeleted = 0" apply to the whole OR.
		while(accountIDitr.hasNext()) {
			int id = accountIDitr.next();
			String singleID = "AccountId=" + id;
			
			if(strAccountID.length() > 0)
				strAccountID+=" or ";
			strAccountID+=singleID;
		}

		// Java arrays cannot grow, so a larger copy replaces the field; the nine alert columns
		// become eleven.
		if(supReminderSetAndTime) {
			String[] tempColArray = new String[TA_COLUMN_NAMES.length+2];
			System.arraycopy(TA_COLUMN_NAMES, 0, tempColArray, 0, TA_COLUMN_NAMES.length);
			tempColArray[TA_COLUMN_NAMES.length] = "reminderSet";
			tempColArray[TA_COLUMN_NAMES.length+1] = "reminderTime";
			TA_COLUMN_NAMES = tempColArray;
		}

		if (supDueTimeSet) {
			String[] tempColArray = new String[TT_COLUMN_NAMES.length+1];
			System.arraycopy(TT_COLUMN_NAMES, 0, tempColArray, 0, TT_COLUMN_NAMES.length);
			tempColArray[TT_COLUMN_NAMES.length] = "DueTimeSet";
			TT_COLUMN_NAMES = tempColArray;
		}

		Cursor cursor = null;
		try {
			Logger.pld(TAG, "Cursor(task to do) open");
			cursor = mContentResolver.query(	mUriMap.get(Uri_TodoTask), 
											TT_COLUMN_NAMES, 
											"(" + strAccountID + ") and IsDeleted = 0", // Where
											null, 
											null); 
			if(cursor != null) {
				mCursor = cursor;
				// On an empty result, moveToFirst fails and bCompleted is set, so reads return 0
				// without filling any data.
				bCompleted = (mCursor.moveToFirst() ? false : true);
				// Success is reported even when no task rows matched.
				nRet = 0;
			}
			
		} catch (Exception e) {
			Logger.ple(TAG, "Cursor(task to do) exception");
			e.printStackTrace();
		}finally {
			// the cursor kept as mCursor stays open until UnInitRead
			if(cursor!=null && cursor != mCursor && !cursor.isClosed()){
				cursor.close();
			}
			Logger.pld(TAG, "Cursor(task to do) closed");
		}
		
		return nRet;
	}

	@Override
	public int UnInitRead() {
		int nRet = 0;
		
		mUriMap.clear();
		if(mCursor != null && !mCursor.isClosed())
			mCursor.close();
		mCursor = null;
		Logger.pld(TAG, "Cursor close.");
		
		return nRet;
	}

	@Override
	public int ReadItem(JSONObject obj) {
		Logger.pld(TAG, "ReadItem in");
		int nRet = 1;
		
		if (null != obj) {
			mJSONObject = obj;
			nRet = ReadOneItem();
		}
		Logger.pld(TAG, "ReadItem out");
		return nRet;
	}

	@Override
	protected int ReadOneItem() {
		int nRet = 1;
		Logger.pld(TAG, "ReadOneItem in");
		
		try {
			if(mCursor == null)
				return nRet;

			// Once the rows are exhausted, this returns 0 and leaves the object unfilled.
			if (!bCompleted) {
				int colCount = mCursor.getColumnCount();
				for(int i = 0; i < colCount; i++) {
					// Every value is read with getString, so numeric columns come out as strings;
					// with org.json, putting a null value removes the key, so null columns are
					// simply absent.
					mJSONObject.put(mCursor.getColumnName(i), mCursor.getString(i));
				}
				
				JSONObject jsoAlert = new JSONObject();
				// A failed alert read returns 1 for this row without advancing the cursor.
				if(0 != ReadTaskAlert(mJSONObject.getString("_id"), jsoAlert)) {
					Logger.pli(TAG, "fail in reading alert of task which id is " + mJSONObject.getString("_id"));
					return nRet;
				}
				mJSONObject.put("TaskAlert", jsoAlert);
				
				// Nested place details are added only for the version 6 layout; isNull also covers
				// a PlaceId that was left out because its value was null.
				if(taskDBVersion == DBVERSION_6 && !mJSONObject.isNull("PlaceId")) {
					String placeID = mJSONObject.getString("PlaceId");
					if(placeID != null && placeID.length() > 0) {
						JSONObject jsoPlace = new JSONObject();
						if(0 != ReadPlace(placeID, jsoPlace)) {
							Logger.pli(TAG, "fail in reading place of task which id is " + mJSONObject.getString("_id"));
							return nRet;
						}
						mJSONObject.put("Place", jsoPlace);
					}
				}
				// The raw PlaceId is dropped in every version, whether or not a place was nested.
				mJSONObject.remove("PlaceId");
				
				if(supportPeople)
					ReadAttendee(mJSONObject.getString("_id"), mJSONObject);
				
				// "_id" is removed only after the alert and attendee lookups, which key on it.
				mJSONObject.remove("_id");

				Logger.pli(TAG, mJSONObject.toString());
				// Moving past the last row sets bCompleted, so later calls fill nothing.
				bCompleted = mCursor.moveToNext() ? false : true;
			}
			nRet = 0;
			
		} catch (Exception e) {
			Logger.pld(TAG, "ReadOneItem exception");
			e.printStackTrace();
			nRet = 1;
		}

		Logger.pld(TAG, "ReadOneItem out");
		return nRet;
	}
	
	private int GetAccountID() {
		int nRet = 1;

		Cursor cursor = null;
		// Cleared first so that repeated calls do not accumulate ids from earlier calls.
		accountIDList.clear();
		try {
			Logger.pld(TAG, "Cursor(account id) open");
			cursor = mContentResolver.query(mUriMap.get(Uri_Account), // UriStr
										new String[]{"_id"}, // Projection
										"accountType=\"com.htc.task\"", // Where
										null, //selectionArgs
										null);
			
			if (null != cursor && cursor.moveToFirst()) {
				do {
					int accountID = cursor.getInt(0);
					accountIDList.add(accountID);
				} while (cursor.moveToNext());
				nRet = 0;
			}
			Logger.pli(TAG, "the number of accountID = " + String.valueOf(accountIDList.size()) + " & ret = " + String.valueOf(nRet));
			
		} catch (Exception e) {
			Logger.ple(TAG, "GetAccountID Exception", e);
			e.printStackTrace();
		}finally {
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
			Logger.pld(TAG, "Cursor(account id) closed");
		}
		
		return nRet;
	}
	
	private int ReadTaskAlert(String taskID, JSONObject jsObj) {
		Logger.pld(TAG, "ReadTaskAlert in");
		int nRet = 1;
		
		Cursor cursor = null;
		try {
			Logger.pld(TAG, "Cursor(task alert) open");
			cursor = mContentResolver.query(	mUriMap.get(Uri_TaskAlert), 
					TA_COLUMN_NAMES, 
					"task_Id=" + taskID, 
					null,
					null);
			// Only the first matching alert row is copied; a task with no alert leaves jsObj empty
			// and still returns 0.
			if (null != cursor && cursor.moveToFirst()) {
				int colCount = cursor.getColumnCount();
				for(int i = 0; i < colCount; i++) {
					jsObj.put(cursor.getColumnName(i), cursor.getString(i));
				}
			}
			Logger.pli(TAG, "ALERT: " + jsObj.toString());
			nRet = 0;
		}catch(Exception e) {
			Logger.ple(TAG, "ReadTaskAlert Exception", e);
			e.printStackTrace();
		}finally {
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
			Logger.pld(TAG, "Cursor(task alert) close");
		}
		
		Logger.pld(TAG, "ReadTaskAlert out");
		return nRet;
	}
	
	private int ReadPlace(String placeID, JSONObject jsObj) {
		Logger.pld(TAG, "ReadPlace in");
		int nRet = 1;

		Cursor cursor = null;
		try {
			Logger.pld(TAG, "Cursor(place) open");
			cursor = mContentResolver.query(	mUriMap.get(Uri_Place),
										null, 
										"_id=" + placeID, 
										null,
										null);
			if (null != cursor && cursor.moveToFirst()) {
				int colCount = cursor.getColumnCount();
				for(int i = 0; i < colCount; i++) {
					jsObj.put(cursor.getColumnName(i), cursor.getString(i));
				}
				// The nested place drops its own key, matching how the task's "_id" is stripped.
				jsObj.remove("_id");
			}
			Logger.pli(TAG, "PLACE: " + jsObj.toString());
			Logger.pld(TAG, "ReadPlace out");
			nRet = 0;
		}catch(Exception e) {
			Logger.ple(TAG, "ReadPlace Exception",e);
			e.printStackTrace();
		}finally {
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
			Logger.pld(TAG, "Cursor(place) closed");
		}
		
		return nRet;
	}
	
	private int ReadAttendee(String taskID, JSONObject jsObj) {
		Logger.pld(TAG, "ReadAttendee in");
		int nRet = 1;
		
		Cursor cursor = null;
		try {
			Logger.pld(TAG, "Cursor(attendee) open");
			cursor = mContentResolver.query(	mUriMap.get(Uri_Attendee), 
					null, 
					"todoTaskId=" + taskID, 
					null,
					null);
			if (null != cursor && cursor.moveToFirst()) {
				JSONObject attendee = new JSONObject();
				
				// Numbering starts at 1, so three rows give contact1, contact2 and contact3. Only
				// column 0 is copied, and because the projection is null, which column that is
				// depends on the table's column order.
				int index = 1;
				do {
					attendee.put("contact"+String.valueOf(index++), cursor.getString(0));
				} while (cursor.moveToNext());
				
				jsObj.put("contacts", attendee);
			}
			nRet = 0;
		}catch(Exception e) {
			Logger.ple(TAG, "ReadAttendee Exception", e);
			e.printStackTrace();
		}finally {
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
			Logger.pld(TAG, "Cursor(attendee) closed");
		}
		
		Logger.pld(TAG, "ReadAttendee out");
		return nRet;
	}

}
