/*
 * Links bookmark items to the browser bookmark provider at uri_bookmark: it counts rows, inserts
 * items, deletes rows by a created marker and hands reading to FDBookMarkRead. Items carrying
 * field 10000 hold a JSON object that addNewItemFromAndroid parses and doBookmarksDatabase
 * inserts; other items take a title from field 1 and a URL from field 2. Every insert stamps
 * created with the same constant that DeleteAll later matches, and each returned row URI is added
 * to WrittenUri. doFolderDatabase, getRootFolderId and addParentToDatabase rebuild a folder tree,
 * with mapIDs translating source folder ids into new row ids.
 */
package com.lorritor.pim;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;
import android.util.Base64;

import com.lorritor.config.Logger;
import com.lorritor.pim.read.FDBookMarkRead;
import com.lorritor.publicobj.Field;
import com.lorritor.publicobj.Item;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class G2BookMark extends CPim {
	private static final String TAG = "G2BookMark";
	/**
	 * Provider URI from FDUri slot 2; every query and insert in this class goes through it, while
	 * DeleteAll uses Browser.BOOKMARKS_URI instead.
	 */
	Uri uri_bookmark = FDUri.getUri(2);
	private FDBookMarkRead rdBookmark = null;

	// folder相关的列名
	private String TAG_ID="_id";
	private String TAG_FOLDER="folder";
	private String TAG_PARENT="parent";
	private String TAG_DELETED="deleted";
	private String TAG_ACCOUNT_NAME="account_name";
	private String TAG_ACCOUNT_TYPE="account_type";
	
	private String TABLE_NAME_BOOKMARKS = "bookmarks";

	private String JSON_KEY_FOLDER = "folder_array";
	
	/**
	 * Source folder id to inserted row id, filled in array order by doFolderDatabase and kept
	 * across calls, so a folder's parent must appear earlier in the array or in an earlier call.
	 */
	private HashMap<Integer,Integer> mapIDs=new HashMap<Integer, Integer>();
	
    /**
     * Shared selection string that getPhoneMemCounts resets to null for the total query and then
     * sets to the live-folder filter.
     */
    private String selection_query_count = null ;
    private String selection_query_read = null ;
    
	public G2BookMark(Context context) {
		super(context);
	}
	
	/**
	 * Reuses m_pim when it is set, casting it to G2BookMark; otherwise it creates a new instance
	 * and stores it there.
	 */
	public G2BookMark getInstance(Context context){
		if(m_pim!=null)
			return (G2BookMark)m_pim;
		else{
			m_pim= new G2BookMark(context);
			return (G2BookMark)m_pim;
		}
	}

	@Override
	public int getCounts() {
		Cursor cur = null;
		int count = 0;
		   try{
		        cur = cr.query(uri_bookmark, null, null, null, null);
			if (cur!=null) {
				// Example: 10 rows whose first row has a folder column give 9; if reading that
				// column throws, the count stays 10.
				count = cur.getCount();
				try {
					// throws when the provider has no folder column
					if(cur.moveToFirst()){
						cur.getInt(cur.getColumnIndex(TAG_FOLDER));
						count--;
					}
					Logger.pli(TAG, "the field folder is exist");
				} catch (Exception e) {
					Logger.pli(TAG, "the field folder is not exist");
				}
				// Closed here on the normal path; the finally block checks isClosed so the cursor
				// is not closed twice.
				cur.close();
			}
		}catch (Exception e) {
			Logger.ple(TAG,"Bookmark Counts Exception." , e);
			e.printStackTrace();
			// Any query failure reports zero.
			count = 0;
		}finally{
			if(cur!=null){
				if (!cur.isClosed()) {	
						cur.close();
				}
			}
		}
		Logger.pli("[bookmark query]", String.format("bookmark count:%d", count));
		return count;
	}
	
	@Override
	public int getPhoneMemCounts() {
		int Count = 0;
		Cursor cursor = null ;
		Cursor c = null ;
		try {
		 final String[] projection = {
		            TAG_ID
		    };
		
		 selection_query_count = null ;
		 cursor = cr.query(uri_bookmark, projection, selection_query_count, null, null);
		 
	        if ( null != cursor )
	        {
	          // Result is all rows minus live folder rows: 12 rows with 3 rows where folder=1 and
	          // deleted=0 give 9. If the second query returns null, the total is kept.
	          Count = cursor.getCount();
	          
	          // folders are not counted
	          selection_query_count = TAG_FOLDER + " = 1 and deleted = 0" ;
	          
	          c = cr.query(uri_bookmark, projection, selection_query_count, null, null);
	          
	          if ( null != c )  Count = Count - c.getCount();
	        }

	} catch (Exception e) {
		// On exception Count keeps whatever was assigned before the failure.
		Logger.ple("G2BookMark", "getPhoneMemCounts Exception." + e);
	}finally{
		if(cursor!=null){
			cursor.close();
		}
		if(c!=null){
			c.close();
		}
	}
	        Logger.pli("G2BookMark", "getPhoneMemCounts,"+String.format("bookmark count in phonememory:%d", Count));
	        return Count;
	}

	@Override
	public int DeleteAll() {
		int nRet = 0;
		try {
			// Removes only rows whose created column equals the constant that every insert in this
			// class writes; returns 0 on success and 1 if the delete throws.
			SqliteWrapper.delete(cr, Browser.BOOKMARKS_URI, "created=1287111783159", null);
		} catch (Exception e) {
			Logger.ple("G2BookMark","DeleteBookmarks Exception." , e);
			nRet = 1;
		}
		return nRet;
	}

	@Override
	public int addnewItem(Item objItem, boolean bLast) {
		int nRet = 0;
		try{
			// 带10000属性的item为原生插件生成的bookmark，直接导入
			if(objItem!=null && objItem.m_objFieldArray.containsKey(10000))
			{
				nRet = addNewItemFromAndroid(objItem, bLast);
				return nRet;
			}
			ContentValues bmValues = new ContentValues();
			
			// Only field ids 1 and 2 are used, each from its first Field; other ids and empty
			// lists are ignored, so an item without them inserts a row carrying only created and,
			// below SDK 14, the bookmark flag.
			Enumeration<Integer> enmkeys = objItem.m_objFieldArray.keys(); 
			while (enmkeys.hasMoreElements()) {
				
				//读取到一个fieldID
				Integer nfldID = enmkeys.nextElement();
				
				ArrayList<Field> fldArrVal = objItem.m_objFieldArray.get(nfldID);
				
				if(fldArrVal.size() == 0)
					continue;
				
				if(nfldID == 1)            
				{
					bmValues.put(Browser.BookmarkColumns.TITLE,
							fldArrVal.get(0).m_strBuffer);
				} else if (nfldID == 2) {
					bmValues.put(Browser.BookmarkColumns.URL,
							fldArrVal.get(0).m_strBuffer);		
				}
				
			}
			
			// Same marker that DeleteAll selects on.
			bmValues.put(Browser.BookmarkColumns.CREATED, 1287111783159L);

			// Below SDK level 14 the row must also be flagged as a bookmark.
			if (android.os.Build.VERSION.SDK_INT < 14) {
				bmValues.put(Browser.BookmarkColumns.BOOKMARK, 1L);
			}
			
			Uri bmUri = cr.insert(uri_bookmark, bmValues);
			if (bmUri != null) {
				WrittenUri.add(bmUri);
			} else {
				Logger.ple("G2BookMark", "INSERT ENVETN FAILED!");
				// 20019 reports a null insert URI; 1 reports a thrown exception.
				nRet = 20019;
			}
			Logger.pli("G2BookMark", "addnewItem,nRet:" + nRet);
		}catch (Exception e) {
			Logger.ple("G2BookMark","INSERT ENVETN Exception!" ,  e);
			nRet = 1;
		}
		return nRet;
	}

	/**
	 * Returns 1 for a null item or on a parse or insert exception, 0 when field 10000 is absent
	 * (only logged), otherwise doBookmarksDatabase's result; only the first Field of 10000 is
	 * read.
	 */
	public int addNewItemFromAndroid(Item objItem,boolean bLast)
	{
		int nRet = 0;
		
		if(objItem==null)
			return 1;
		try
		{ 
			//取出10000属性的信息
			ArrayList<Field> arrList = objItem.m_objFieldArray.get(10000);
			//取到json串
			if (arrList!=null) {
				String json_pb = arrList.get(0).m_strBuffer;
				//生成jsonObject
				JSONObject jsonObject = new JSONObject(json_pb);
				//对jsonObject进行处理
				nRet = doBookmarksDatabase(jsonObject);
			} else {				
				Logger.ple("G2BookMark", "addNewItemFromAndroid, arrList == null");
			}
		}
		catch (Exception e) {
			Logger.ple("G2BookMark", "addNewItemFromAndroid, Exception");
			e.printStackTrace();
			nRet =1;
		}
		return nRet;
	}
	/**
	 * Walks folder_array in order, skipping entries whose folder key is missing or not 1. An entry
	 * with a parent gets that parent translated through mapIDs and a new folder row; one without a
	 * parent inserts nothing and maps to the root folder. Example: {_id 5, no parent} then {_id 7,
	 * parent 5} maps 5 to root R, then inserts 7 under R. Any exception stops the loop and returns
	 * 20019, keeping mappings already made.
	 */
	private int doFolderDatabase(JSONObject jsonObject)
	{
		int  nRet = 0;
		try {
			JSONArray jsonArray_folder = jsonObject.getJSONArray(JSON_KEY_FOLDER);

			for (int i = 0; i < jsonArray_folder.length(); i++) {

				ContentValues values_parent = new ContentValues();
				values_parent.put(Browser.BookmarkColumns.CREATED,1287111783159L);
				values_parent.put(TAG_FOLDER, 1);

				JSONObject json_folder = jsonArray_folder.getJSONObject(i);

				//get id
				int id = -1;
				// The casts expect JSON integers; any other type throws and ends the loop.
				if(json_folder.has(TAG_ID)) id = (Integer)(json_folder.get(TAG_ID));
				int folder = -1;
				if(json_folder.has(TAG_FOLDER)) 
				{
					folder = (Integer)json_folder.get(TAG_FOLDER);
					
				}
				if (folder != 1) {
					Logger.ple("G2BookMark", "doFolderDatabase,folder's value is not 1");
					continue;
				}
				if(json_folder.has(Browser.BookmarkColumns.TITLE)) 
				{
					String title = (String)json_folder.get(Browser.BookmarkColumns.TITLE);
					values_parent.put(Browser.BookmarkColumns.TITLE, title);
				}
				int ret_folder_id = -1;
				//parent					
				if(json_folder.has(TAG_PARENT))
				{
					int parent_id = (Integer)json_folder.get(TAG_PARENT);
					parent_id = mapIDs.get(parent_id);
					values_parent.put(TAG_PARENT,parent_id);

					ret_folder_id = addParentToDatabase(values_parent);

				}
				else {
					//获取root_id
					ret_folder_id = getRootFolderId();
					
				}
				
				mapIDs.put(id, ret_folder_id);
				
			}
		} catch (Exception e) {
			Logger.ple("G2BookMark", "doFolderDatabase,Exception");
			nRet = 20019;
			e.printStackTrace();
		}
		return nRet;
	}
	/**
	 * Returns the lowest _id among non-deleted folders whose parent, account name and account type
	 * are all null; -1 when none match or on error.
	 */
	private int getRootFolderId()
	{
		int nId = -1;
		try {

			String selection = TAG_DELETED + "=0 and "+TAG_FOLDER+"=1 and "+TAG_PARENT+" is null and "+TAG_ACCOUNT_NAME+" is null and "+TAG_ACCOUNT_TYPE+" is null";
			String[] projection = new String[]{ "_id" }; 

			String sortOrder = "_id";
			Cursor cursor = cr.query(uri_bookmark,
					projection,
					selection,
					null,
					sortOrder);	
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					nId = cursor.getInt(0);					
				}
				cursor.close();
			}
		} catch (Exception e) {
			Logger.ple("G2BookMark", "getRootFolderId,Exception");
			e.printStackTrace();
		}
		return nId;
	}
	/**
	 * Builds one row from the title, url and favicon keys, each only if present; the favicon is
	 * Base64-decoded and stored only when it decodes to at least one byte.
	 */
	private int doBookmarksDatabase(JSONObject jsonObject)
	{
		int nRet = 0;
		try {
			ContentValues values_bookmark = new ContentValues();
			values_bookmark.put(Browser.BookmarkColumns.CREATED,1287111783159L);

			if(jsonObject.has(Browser.BookmarkColumns.TITLE))
			{
				String title = (String) jsonObject.get(Browser.BookmarkColumns.TITLE);
				values_bookmark.put(Browser.BookmarkColumns.TITLE,title);
			}

			if (jsonObject.has(Browser.BookmarkColumns.URL)) {
				String value = (String) jsonObject.get(Browser.BookmarkColumns.URL);
				values_bookmark.put(Browser.BookmarkColumns.URL, value);
			}

			if (jsonObject.has(Browser.BookmarkColumns.FAVICON)) {
				String value = (String) jsonObject.get(Browser.BookmarkColumns.FAVICON);
				byte[] favicon = Base64.decode(value,Base64.DEFAULT);
				if (favicon != null && favicon.length > 0) {
					values_bookmark.put(Browser.BookmarkColumns.FAVICON, favicon);
				}
			}

			if (android.os.Build.VERSION.SDK_INT < 14) {
				values_bookmark.put(Browser.BookmarkColumns.BOOKMARK, 1L);
			}
			
			Uri bmUri = cr.insert(uri_bookmark, values_bookmark);
			if(bmUri != null){
				WrittenUri.add(bmUri);
			}else{
				Logger.ple("G2BookMark","doBookmarksDatabase,Insert BookMark FAILED!");
				nRet = 20019;
			}
		} catch (Exception e) {
			Logger.ple("G2BookMark","doBookmarksDatabase,Exception");
			nRet = 1;
			e.printStackTrace();
		}
		return nRet;
	}
	/**
	 * Returns the new row id parsed from the inserted URI's last path segment, e.g. a URI ending
	 * in /42 gives 42; returns 1 on any exception, including a null URI.
	 */
	private int addParentToDatabase(ContentValues values)
	{
		int nRet = 0;
		try {
			Uri uri = cr.insert(uri_bookmark, values);
			String str_id = uri.getLastPathSegment();
			nRet = Integer.valueOf(str_id);
		} catch (Exception e) {
			Logger.ple("G2BookMark","addParentToDatabase,Exception");
			nRet = 1;
			e.printStackTrace();
		}
		return nRet;
	}

	@Override
	public int InitRead() {
		// InitRead must run first: it creates the reader that UnInitRead and ReadItem call.
		rdBookmark = new FDBookMarkRead(context);
		return rdBookmark.InitRead();
	}

	@Override
	public int UnInitRead() {
		return rdBookmark.UnInitRead();
	}

	@Override
	public int ReadItem(JSONObject job) {
		return rdBookmark.ReadItem(job);
	}

	

}
