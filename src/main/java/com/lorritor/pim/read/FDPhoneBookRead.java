/*
 * Reads contacts from the Android contacts provider one raw contact per call and turns each into a
 * JSON object. The constructor maps short keys to provider URIs and builds a selection that
 * filters raw contacts by account type and drops deleted rows. InitRead opens a cursor over the
 * matching raw contacts, ReadItem and ReadOneItem consume one row per call and advance it, and
 * UnInitRead closes it. For each row, ReadContactInfo walks every data row of that contact and
 * ParseCursor hands each one, by MIME type, to a parser that either appends to a per-kind array
 * field or writes straight into the current item. Callers must call InitRead before ReadItem and
 * UnInitRead when done.
 */
package com.lorritor.pim.read;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.util.Base64;

import com.lorritor.config.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class FDPhoneBookRead extends BasePimRead
{
	/**
	 * Keys for looking up content URIs in the inherited mUriMap; they are only map keys and are
	 * never passed to the provider as table names.
	 */
	private final static String Uri_RawContacts = "raw_contacts";
	private final static String Uri_ContactsData = "contacts_data";
	private final static String Uri_Contacts = "contacts";
	private final static String Uri_ContactsGroup = "contacts_group";
	
	/**
	 * Per-item accumulators filled by the Parse methods while one raw contact's data rows are
	 * walked. ReadOneItem replaces each with an empty array before every item, so entries never
	 * carry over from the previous contact.
	 */
	private JSONArray jsonArray_StructuredName = null;
	private JSONArray jsonArray_email = null;
	private JSONArray jsonArray_number = null;
	private JSONArray jsonArray_im = null;
	private JSONArray jsonArray_website = null;
	private JSONArray jsonArray_organization = null;
	private JSONArray jsonArray_structuredPostal = null;
	private JSONArray jsonArray_event = null;
	private JSONArray jsonArray_sipaddress = null;
	private JSONArray jsonArray_groups = null;

	
	/**
	 * Registers the four provider URIs and fixes mQueryCondition, which InitRead later uses as the
	 * raw-contacts selection.
	 */
	public FDPhoneBookRead(Context con)
	{
		super(con);
		TAG = "FDPhoneBookRead";
		mUriMap.put(Uri_RawContacts, ContactsContract.RawContacts.CONTENT_URI);
		mUriMap.put(Uri_ContactsData, ContactsContract.Data.CONTENT_URI);
		mUriMap.put(Uri_Contacts , ContactsContract.Contacts.CONTENT_URI);
		mUriMap.put(Uri_ContactsGroup, ContactsContract.Groups.CONTENT_URI);
		// Default selection: rows whose account-type column (its name comes from mAccountUtil) is
		// null and that are not deleted. It stays in force when the phone account cannot be
		// initialised or its type is "native".
		mQueryCondition = mAccountUtil.GetPhoneBookAccountTypeTag() + " is null and deleted = 0";		//get native data
		
		//Get phone account name/type
		if(!mAccountUtil.InitPhoneAccount(con, 0))
		{
			// On failure, sAccountName and sAccountType are left as they were and the null-type
			// default selection is kept.
			Logger.ple(TAG, "Init phone account failed!");
		}
		else
		{
			sAccountName = mAccountUtil.GetPhoneAccountName();
			sAccountType = mAccountUtil.GetPhoneAccountType();
			
			// The comparison ignores case, so a type such as "Native" also keeps the default. For
			// a type of "local", the selection becomes "<tag> = 'local' and deleted = 0".
			if(!mAccountUtil.GetPhoneAccountType().equalsIgnoreCase("native"))
			{
				mQueryCondition = mAccountUtil.GetPhoneBookAccountTypeTag() +" = '"+ mAccountUtil.GetPhoneAccountType() + "' and deleted = 0";
			}
			Logger.pli(TAG, mQueryCondition + "");
		}
	}
	
	@Override
	public int InitRead()
	{
		int nRet = 0;
		try{
			// Only the ID and starred flag are needed here; everything else about a contact is
			// fetched per item by ReadContactInfo and ParseRingtone.
			String[] projection ={ContactsContract.RawContacts._ID,ContactsContract.RawContacts.STARRED};
			Logger.pld(TAG, "Cursor open.");
			mCursor = mContentResolver.query(mUriMap.get(Uri_RawContacts), projection, mQueryCondition,null,null);
			// Puts the cursor on the first row, so the first ReadOneItem reads that row without
			// moving it; ReadOneItem advances only after it has read.
			mCursor.moveToFirst();
		}
		catch(Exception e){
			// Returns 1 and closes any cursor the query did open, so nothing stays open after a
			// failed initialisation.
			Logger.ple(TAG, "Query PhoneBook failed.");
			e.printStackTrace();
			nRet = 1;
			if(mCursor != null && !mCursor.isClosed())
			{
				mCursor.close();
				mCursor = null;
			}
			Logger.pld(TAG, "Cursor close.");
		}
		return nRet;
	}
	
	@Override
	public int UnInitRead()
	{
		int nRet = 0;
		
		// Clearing the map leaves no URI entries for later queries, so further reads need a new
		// instance.
		mUriMap.clear();
		
		if(mCursor != null && !mCursor.isClosed())
		{
			mCursor.close();
			mCursor = null;
		}
		Logger.pld(TAG, "Cursor close.");
		
		return nRet;
	}
	
	/**
	 * Makes the caller's object the item that every parser writes into during this call. A null
	 * argument returns 1 without touching the cursor; otherwise the result is ReadOneItem's.
	 */
	@Override
	public int ReadItem(JSONObject jsItem)
	{
		int nRet = 0;
		Logger.pld(TAG, "ReadItem in");
		if(jsItem != null)
		{
			mJSONObject  = jsItem;
			nRet = ReadOneItem();
		}
		else
		{
			nRet = 1;
		}
		Logger.pld(TAG, "ReadItem out");
		return nRet;
	}
	
	@Override
	protected int ReadOneItem()
	{
		// nRet is never changed, so this returns 0 in every path; exceptions are logged and
		// swallowed.
		int nRet = 0;
		String strID = null;
		String strStarred = null;
		Logger.pld(TAG, "ReadOneItem in");
		
		try{
			// The arrays are reset before the end-of-records check, so they are empty even on
			// calls that write nothing.
			jsonArray_StructuredName = new JSONArray();
			jsonArray_email = new JSONArray();
			jsonArray_number = new JSONArray();
			jsonArray_im = new JSONArray();
			jsonArray_website = new JSONArray();
			jsonArray_organization = new JSONArray();
			jsonArray_structuredPostal = new JSONArray();
			jsonArray_event = new JSONArray();
			jsonArray_sipaddress = new JSONArray();
			jsonArray_groups = new JSONArray();
			
			// Once the cursor has passed its last row, the caller's object is left unchanged; the
			// finally block still runs.
			if(bNoRecord)return 0;
			
			strID = mCursor.getString(mCursor.getColumnIndex(ContactsContract.RawContacts._ID));
			strStarred = mCursor.getString(mCursor.getColumnIndex(ContactsContract.RawContacts.STARRED));
			
			// STARRED comes back as text such as "0" or "1", and any non-empty value is stored, so
			// unstarred contacts also carry "starred":"0".
			if(strStarred.length() > 0)
			{
				mJSONObject.put("starred", strStarred);	// add starred
			}
			
			Logger.pld(TAG, "read current Contact ID : " + strID) ;
			
			// The ID goes into the item first, then the data rows and the ringtone add their own
			// keys to the same object.
			if (strID != null)
			{
				mJSONObject.put("id", strID);
				ReadContactInfo(strID);
				ParseRingtone(strID);
			}
		}
		catch(Exception e){
			Logger.ple(TAG, "ReadOneItem(),Exception");
			e.printStackTrace();
		}
		finally{
			// Advances after every call, even one that threw, so a row that fails is skipped
			// rather than retried. When no row follows, bNoRecord is set and later calls return at
			// once.
			if(!mCursor.moveToNext())
			{
				bNoRecord = true;
			}
		}
		Logger.pld(TAG, "ReadOneItem out");
		return nRet;
	}
	
	/**
	 * Queries all data rows of one raw contact, passes each to ParseCursor, then attaches each
	 * non-empty accumulator under its key. Returns 1 only if the query or attaching throws; a
	 * parser's own failure is not reflected, because ParseCursor's result is ignored.
	 */
	private int ReadContactInfo(String strUid)
	{
		Logger.pli(TAG, "strUid : " + strUid);
		Logger.pld(TAG, "ReadContactInfo in");

		int nRet = 0;
		String selection = ContactsContract.Data.RAW_CONTACT_ID + " = " + strUid ;
		Cursor cursor = null;
		
		try{
			Logger.pld(TAG, "Cursor(Contact data) open");
			// A null projection returns every column, which is needed because ParseCursor reads
			// different columns for each MIME type.
			cursor = mContentResolver.query ( mUriMap.get(Uri_ContactsData), null, selection, null,null);
		
			if ((cursor!=null) && cursor.moveToFirst())
			{
				do
				{
					ParseCursor(cursor);
				}
				while(cursor.moveToNext());
			}
			
			// Empty arrays are skipped, so the item only has keys for kinds the contact has. A
			// contact with two phone rows and no email gets a two-entry "number" array and no
			// "email" key.
			if(jsonArray_StructuredName.length() > 0) mJSONObject.put("structuredname", jsonArray_StructuredName);
			if(jsonArray_number.length() > 0) mJSONObject.put("number", jsonArray_number);
			if(jsonArray_structuredPostal.length() > 0) mJSONObject.put("structuredpostal", jsonArray_structuredPostal);
			if(jsonArray_email.length() > 0) mJSONObject.put("email", jsonArray_email);
			if(jsonArray_website.length() > 0) mJSONObject.put("website", jsonArray_website);
			if(jsonArray_im.length() > 0) mJSONObject.put("im", jsonArray_im);
			if(jsonArray_organization.length() > 0) mJSONObject.put("organization", jsonArray_organization);
			if(jsonArray_event.length()>0) mJSONObject.put("event", jsonArray_event);
			if(jsonArray_sipaddress.length()>0) mJSONObject.put("sipaddress", jsonArray_sipaddress);
			if(jsonArray_groups.length() > 0) mJSONObject.put("groups", jsonArray_groups);
		}
		catch (Exception e)
		{
			Logger.ple(TAG, "ReadContactInfo exception.");
			e.printStackTrace();
			nRet = 1;
		}
		finally {
			// The data cursor is closed on every path, including after an exception.
			if(cursor!=null&&!cursor.isClosed())
			{
				 cursor.close();
			}
			Logger.pld(TAG, "Cursor(Contact data) close");
		}
		
		Logger.pli(TAG, "ReadContactInfo out");
		return nRet;
	}
	
	/**
	 * Runs its own raw-contacts query for the custom ringtone, because the main cursor's
	 * projection holds only the ID and starred flag. The value is stored under the
	 * Contacts.CUSTOM_RINGTONE key; returns 1 on exception.
	 */
	private int ParseRingtone(String id)
	{
		Logger.pld(TAG, "ParseRingtone in");
		int nRet = 0;
		// Starting from an empty string means that when no row matches, the check below fails and
		// no key is written.
		String custom_ringtone = "";
		
		String[] projection = {ContactsContract.RawContacts.CUSTOM_RINGTONE};
		String selection = ContactsContract.RawContacts._ID + "=" + id;
		Cursor cursor = null;
		
		try
		{
			Logger.pld(TAG, "Cursor(Ringtone) open");
			cursor = mContentResolver.query( mUriMap.get(Uri_RawContacts), projection, selection, null, null);
	
			if ( cursor!=null&& cursor.moveToFirst())
			{
				custom_ringtone = cursor.getString(0);
			}
			
			if(custom_ringtone != null && custom_ringtone.length() > 0)
			{
				Logger.pli(TAG, "ParseRingtone(),custom_ringtone," + custom_ringtone);
				mJSONObject.put(ContactsContract.Contacts.CUSTOM_RINGTONE, custom_ringtone);
			}
		}
		catch (Exception e)
		{
			Logger.ple(TAG, "ParseRingtone(),Exception");
			e.printStackTrace();
			nRet = 1;
		}
		finally {
			if(cursor!=null&&!cursor.isClosed())
			{
				 cursor.close();
			}
			Logger.pld(TAG, "Cursor(Ringtone) close");
		}
		return nRet;
	}
	/**
	 * Reads the row's MIME type and calls the matching parser. A type with no branch falls through
	 * and returns 0; otherwise the result is the parser's, or 1 if reading the MIME type throws.
	 */
	private int ParseCursor(Cursor cursor)
	{
		Logger.pld(TAG, "ParseCursor in.");
		int nRet = 0;
		// The placeholder only shows up in the log line below, when reading the MIME type throws
		// before it is replaced.
		String strMimeType = "default";
		if (cursor!=null)
		{
			try
			{
				strMimeType = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
				
				// The parsers are of two kinds: multi-valued kinds (name, postal, email, website,
				// phone, IM, organization, event, SIP, group) append to an array, while nickname,
				// note and photo write straight into the item, so a later row of the same kind
				// replaces an earlier one.
				if (strMimeType.equals(StructuredName.CONTENT_ITEM_TYPE))				//data1 -> data9
				{
					nRet = ParseStructuredName(cursor);
				}
				else if (strMimeType.equals(StructuredPostal.CONTENT_ITEM_TYPE))		//data2 -> data10
				{
					nRet = ParseStructuredPostal(cursor);
				}
				else if (strMimeType.equals(Nickname.CONTENT_ITEM_TYPE))				//data1 -> data3
				{
					nRet = ParseNickname(cursor);
				}
				else if (strMimeType.equals(Note.CONTENT_ITEM_TYPE))					//get data1
				{
					nRet = ParseNote(cursor);
				}
				else if (strMimeType.equals(Email.CONTENT_ITEM_TYPE))					//data1 -> data3
				{
					nRet = ParseEmail(cursor);
				}
				else if (strMimeType.equals(Website.CONTENT_ITEM_TYPE))				//data1 -> data3
				{
					nRet = ParseWebsite(cursor);
				}
				else if (strMimeType.equals(Phone.CONTENT_ITEM_TYPE))					//data1 -> data3
				{
					nRet = ParseNumber(cursor);
				}
				else if (strMimeType.equals(Im.CONTENT_ITEM_TYPE))						//data1 -> data3, data5, data6
				{
					nRet = ParseIM(cursor);
				}
				else if (strMimeType.equals(Organization.CONTENT_ITEM_TYPE))			//data1 -> data9
				{
					nRet = ParseOrganization(cursor);
				}
				else if (strMimeType.equals(Event.CONTENT_ITEM_TYPE))					//data1 -> data3
				{
					nRet = ParseEvent(cursor);
				}
				else if (strMimeType.equals(Photo.CONTENT_ITEM_TYPE))					//data15
				{
					nRet = ParsePhoto(cursor);
				}
				else if (strMimeType.equals(SipAddress.CONTENT_ITEM_TYPE))				//data1 -> data3
				{
					nRet = ParseSipAddress(cursor);
				}
				else if (strMimeType.equals(GroupMembership.CONTENT_ITEM_TYPE))			//get groups
				{
					nRet = ParseGroups(cursor);
				}
			}
			catch (Exception e) {
				Logger.ple(TAG, "ParseCursor failed.");
				e.printStackTrace();
				nRet = 1;
			}
			Logger.pld(TAG, "ParseCursor out, MimeType: " + strMimeType);
		}
		return nRet;
	}
	
	/**
	 * Copies all nine name columns into one object keyed by the provider's column names. Android's
	 * JSONObject.put drops the key when the value is null, so empty columns are absent rather than
	 * null.
	 */
	private int ParseStructuredName(Cursor cursor)
	{
		Logger.pld(TAG, "ParseStructuredName in");
		int nRet = 0;
		try
		{	
			JSONObject jsobj = new JSONObject();
			
			String displayName = cursor.getString(cursor.getColumnIndex(StructuredName.DISPLAY_NAME));	//data1
			jsobj.put(StructuredName.DISPLAY_NAME, displayName);
			
			String givenName = cursor.getString(cursor.getColumnIndex(StructuredName.GIVEN_NAME));
			jsobj.put(StructuredName.GIVEN_NAME, givenName);//data2
			
			String familyName = cursor.getString(cursor.getColumnIndex(StructuredName.FAMILY_NAME));
			jsobj.put(StructuredName.FAMILY_NAME, familyName);//data3 
			
			String prefix = cursor.getString(cursor.getColumnIndex(StructuredName.PREFIX));			
			jsobj.put(StructuredName.PREFIX, prefix);//data4
			
			String middleName = cursor.getString(cursor.getColumnIndex(StructuredName.MIDDLE_NAME));
			jsobj.put(StructuredName.MIDDLE_NAME, middleName);//data5
			
			String suffix = cursor.getString(cursor.getColumnIndex(StructuredName.SUFFIX));			
			jsobj.put(StructuredName.SUFFIX, suffix);//data6
			
			String phoneticGivenName = cursor.getString(cursor.getColumnIndex(StructuredName.PHONETIC_GIVEN_NAME));
			jsobj.put(StructuredName.PHONETIC_GIVEN_NAME, phoneticGivenName);//data7
			
			String phoneticMiddleName = cursor.getString(cursor.getColumnIndex(StructuredName.PHONETIC_MIDDLE_NAME));
			jsobj.put(StructuredName.PHONETIC_MIDDLE_NAME, phoneticMiddleName);//data8
			
			String phoneticFamilyName = cursor.getString(cursor.getColumnIndex(StructuredName.PHONETIC_FAMILY_NAME));
			jsobj.put(StructuredName.PHONETIC_FAMILY_NAME, phoneticFamilyName);//data9
			
			jsonArray_StructuredName.put(jsobj);
		}
		catch (Exception e) {
			Logger.ple(TAG, "ParseStructuredName failed.");
			e.printStackTrace();
			nRet = 1;
		}
		Logger.pld(TAG, "ParseStructuredName out");
		return nRet;
	}
	
	/**
	 * Writes the nickname's three columns at the top level of the item instead of into an array,
	 * keyed by the provider column names, so a second nickname row overwrites the first.
	 */
	private int ParseNickname(Cursor cursor)
	{
		Logger.pld(TAG, "ParseNickname in");
		int nRet = 0;
		try
		{
			// The name is read through StructuredName.DISPLAY_NAME, which names the same data1
			// column as the nickname's name.
			String name = cursor.getString(cursor.getColumnIndex(StructuredName.DISPLAY_NAME));	//data1
			int type = cursor.getInt(cursor.getColumnIndex(Nickname.TYPE));						//data2
			String label = cursor.getString(cursor.getColumnIndex(Nickname.LABEL));				//data3
			
			mJSONObject.put(StructuredName.DISPLAY_NAME, name);
			mJSONObject.put(Nickname.TYPE, type);
			mJSONObject.put(Nickname.LABEL, label);
		}
		catch (Exception e) {
			Logger.ple(TAG, "ParseNickname failed.");
			e.printStackTrace();
			nRet = 1;
		}
		Logger.pld(TAG, "ParseNickname out");
		return nRet;
	}
	
	/**
	 * Builds one object per phone row, with type, number and label, and appends it, so the order
	 * follows the provider's row order.
	 */
	private int ParseNumber(Cursor cursor)
	{
		Logger.pld(TAG, "ParseNumber in");
		int nRet = 0;
		try
		{
			int nType = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));				//data2
			String strValue = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));	//data1
			String label = cursor.getString(cursor.getColumnIndex(Phone.LABEL));		//data3
			
			JSONObject object = new JSONObject();
			object.put(Phone.TYPE, nType);
			object.put(Phone.NUMBER, strValue);
			object.put(Phone.LABEL, label);
			jsonArray_number.put(object);
		}
		catch (Exception e) {
			Logger.ple(TAG, "ParseNumber failed.");
			e.printStackTrace();
			nRet = 1;
		}
		Logger.pld(TAG, "ParseNumber out");
		return nRet;
	}
	
	/**
	 * One object per email row, with type, address and label, appended to the email accumulator.
	 */
	private int ParseEmail(Cursor cursor)
	{
		Logger.pld(TAG, "ParseEmail in");
		int nRet = 0;
		try
		{
			int nType = cursor.getInt(cursor.getColumnIndex(Email.TYPE));				//data2
			String strValue = cursor.getString(cursor.getColumnIndex(Email.ADDRESS));	//data1
			String label = cursor.getString(cursor.getColumnIndex(Email.LABEL));		//data3
			
			JSONObject object = new JSONObject();
			object.put(Email.TYPE, nType);
			object.put(Email.ADDRESS, strValue);
			object.put(Email.LABEL, label);
			
			jsonArray_email.put(object);
		}
		catch (Exception e) {
			Logger.ple(TAG, "ParseEmail failed.");
			e.printStackTrace();
			nRet = 1;
		}
		Logger.pld(TAG, "ParseEmail out");
		return nRet;
	}
	
	/**
	 * Stores the protocol, handle, type, label and custom protocol of one IM row as an object in
	 * the IM accumulator.
	 */
	private int ParseIM(Cursor cursor)
	{
		Logger.pld(TAG, "ParseIM in");
		int nRet = 0;
		try
		{
			// nType here holds the protocol code, not the IM type; the IM type is read separately
			// into type below, and each is stored under its own provider key.
			int nType = cursor.getInt(cursor.getColumnIndex(Im.PROTOCOL));				//data5
			String strValue = cursor.getString(cursor.getColumnIndex(Im.DATA));			//data1
			int type = cursor.getInt(cursor.getColumnIndex(Im.TYPE));					//data2
			String label = cursor.getString(cursor.getColumnIndex(Im.LABEL));			//data3
			String custom_protocol = cursor.getString(cursor.getColumnIndex(Im.CUSTOM_PROTOCOL)); //data6
			
			JSONObject object = new JSONObject();
			object.put(Im.PROTOCOL, nType);
			object.put(Im.DATA, strValue);
			object.put(Im.TYPE, type);
			object.put(Im.LABEL, label);
			object.put(Im.CUSTOM_PROTOCOL, custom_protocol);
			jsonArray_im.put(object);
		}
		catch (Exception e) {
			Logger.ple(TAG, "ParseIM failed.");
			e.printStackTrace();
			nRet = 1;
		}
		Logger.pld(TAG, "ParseIM out");
		return nRet;
	}
	
	/**
	 * One object per website row, with type, URL and label, appended to the website accumulator.
	 */
	private int ParseWebsite(Cursor cursor)
	{
		Logger.pld(TAG, "ParseWebsite in");
		int nRet = 0;
		try
		{
			int nType = cursor.getInt(cursor.getColumnIndex(Website.TYPE));				//data2
			String strValue = cursor.getString(cursor.getColumnIndex(Website.URL));		//data1
			String label = cursor.getString(cursor.getColumnIndex(Website.LABEL));			//data3
			
			JSONObject object = new JSONObject();
			object.put(Website.TYPE, nType);
			object.put(Website.URL, strValue);
			object.put(Website.LABEL, label);
			
			jsonArray_website.put(object);
		}
		catch (Exception e) {
			Logger.ple(TAG, "ParseWebsite failed.");
			e.printStackTrace();
			nRet = 1;
		}
		Logger.pld(TAG, "ParseWebsite out");
		return nRet;
	}
	
	/**
	 * Copies company, type, label, title, department, job description, symbol, phonetic name and
	 * office location, plus the phonetic name style, into one object per organization row.
	 */
	private int ParseOrganization(Cursor cursor)
	{
		Logger.pld(TAG, "ParseOrganization in");
		int nRet = 0;
		try
		{	
			String company = cursor.getString(cursor.getColumnIndex(Organization.COMPANY));				//data1
			int nType = cursor.getInt(cursor.getColumnIndex(Organization.TYPE));						//data2
			String strOrg_label = cursor.getString(cursor.getColumnIndex(Organization.LABEL));			//data3
			String strOrg_title = cursor.getString(cursor.getColumnIndex(Organization.TITLE));			//data4
			String strOrg_department = cursor.getString(cursor.getColumnIndex(Organization.DEPARTMENT));	//data5
			String strOrg_job_description = cursor.getString(cursor.getColumnIndex(Organization.JOB_DESCRIPTION));//data6
			String strOrg_symbol = cursor.getString(cursor.getColumnIndex(Organization.SYMBOL));		//data7
			String strOrg_phonetic_name = cursor.getString(cursor.getColumnIndex(Organization.PHONETIC_NAME));		//data8	String
			String strOrg_office_location = cursor.getString(cursor.getColumnIndex(Organization.OFFICE_LOCATION));	//data9
			// The phonetic name style is looked up and stored by a literal column name rather than
			// an Organization constant; the same literal is used as its key below.
			String strOrg_phonetic_name_style = cursor.getString(cursor.getColumnIndex("phonetic_name_style"));
			
			JSONObject object = new JSONObject();
			object.put(Organization.COMPANY, company);
			object.put(Organization.TYPE, nType);
			object.put(Organization.LABEL, strOrg_label);
			object.put(Organization.TITLE, strOrg_title);
			object.put(Organization.DEPARTMENT, strOrg_department);
			object.put(Organization.JOB_DESCRIPTION, strOrg_job_description);
			object.put(Organization.SYMBOL, strOrg_symbol);
			object.put(Organization.PHONETIC_NAME, strOrg_phonetic_name);
			object.put(Organization.OFFICE_LOCATION, strOrg_office_location);
			object.put("phonetic_name_style", strOrg_phonetic_name_style);
			jsonArray_organization.put(object);
		}
		catch (Exception e) {
			Logger.ple(TAG, "ParseOrganization failed.");
			e.printStackTrace();
			nRet = 1;
		}
		Logger.pld(TAG, "ParseOrganization out");
		return nRet;
	}
	
	/**
	 * Copies type, label and the seven address parts of one postal row; the formatted-address
	 * column is not copied, so a consumer gets only the structured parts.
	 */
	private int ParseStructuredPostal(Cursor cursor)
	{
		Logger.pld(TAG, "ParseStructuredPostal in");
		int nRet = 0;
		try
		{
			int nType = cursor.getInt(cursor.getColumnIndex(StructuredPostal.TYPE));						//data2
			String strAddress_label = cursor.getString(cursor.getColumnIndex(StructuredPostal.LABEL));			//data3
			String strAddress_street = cursor.getString(cursor.getColumnIndex(StructuredPostal.STREET));			//data4
			String strAddress_pobox = cursor.getString(cursor.getColumnIndex(StructuredPostal.POBOX));			//data5
			String strAddress_neighborhood = cursor.getString(cursor.getColumnIndex(StructuredPostal.NEIGHBORHOOD));	//data6
			String strAddress_city = cursor.getString(cursor.getColumnIndex(StructuredPostal.CITY));					//data7
			String strAddress_region = cursor.getString(cursor.getColumnIndex(StructuredPostal.REGION));				//data8
			String strAddress_postcode = cursor.getString(cursor.getColumnIndex(StructuredPostal.POSTCODE));			//data9
			String strAddress_country = cursor.getString(cursor.getColumnIndex(StructuredPostal.COUNTRY));		//data10
			
			JSONObject object = new JSONObject();
			object.put(StructuredPostal.TYPE, nType);
			object.put(StructuredPostal.LABEL, strAddress_label);
			object.put(StructuredPostal.STREET, strAddress_street);
			object.put(StructuredPostal.POBOX, strAddress_pobox);
			object.put(StructuredPostal.NEIGHBORHOOD, strAddress_neighborhood);
			object.put(StructuredPostal.CITY, strAddress_city);
			object.put(StructuredPostal.REGION, strAddress_region);
			object.put(StructuredPostal.POSTCODE, strAddress_postcode);
			object.put(StructuredPostal.COUNTRY, strAddress_country);
			jsonArray_structuredPostal.put(object);
		}
		catch (Exception e) {
			Logger.ple(TAG, "ParseStructuredPostal failed.");
			e.printStackTrace();
			nRet = 1;
		}
		Logger.pld(TAG, "ParseStructuredPostal out");
		return nRet;
	}
	
	/**
	 * The event date is kept as the provider's text, with no parsing, next to its type and label.
	 */
	private int ParseEvent(Cursor cursor)
	{
		Logger.pld(TAG, "ParseEvent in");
		int nRet = 0;
		try
		{
			int nType = cursor.getInt(cursor.getColumnIndex(Event.TYPE));				//data2
			String start_date = cursor.getString(cursor.getColumnIndex(Event.START_DATE));	//data1 
			String label = cursor.getString(cursor.getColumnIndex(Event.LABEL));			//data3
			
			JSONObject object = new JSONObject();
			object.put(Event.TYPE, nType);
			object.put(Event.START_DATE, start_date);
			object.put(Event.LABEL, label);
			jsonArray_event.put(object);
		}
		catch (Exception e) {
			Logger.ple(TAG, "ParseEvent failed.");
			e.printStackTrace();
			nRet = 1;
		}
		Logger.pld(TAG, "ParseEvent out");
		return nRet;
	}
	
	/**
	 * Stores the photo blob as Base64 at the top level of the item. A null or empty blob adds
	 * nothing, and Base64.DEFAULT wraps the output into lines.
	 */
	private int ParsePhoto(Cursor cursor)
	{
		Logger.pld(TAG, "ParsePhoto in");
		int nRet = 0;
		byte[] value;
		try
		{
			value = cursor.getBlob(cursor.getColumnIndex(Photo.PHOTO));					//data15
			if(null != value && value.length > 0)
			{
				mJSONObject.put(Photo.PHOTO,Base64.encodeToString(value, Base64.DEFAULT));
			}
		}
		catch (Exception e) {
			Logger.ple(TAG, "ParsePhoto failed.");
			nRet = 1;
			e.printStackTrace();
		}
		Logger.pld(TAG, "ParsePhoto out");
		return nRet;
	}
	
	/**
	 * One object per SIP row, with type, label and address, appended to the SIP accumulator.
	 */
	private int ParseSipAddress(Cursor cursor)
	{
		Logger.pld(TAG, "ParseSipAddress in");
		int nRet = 0;
		try
		{
			int type = cursor.getInt(cursor.getColumnIndex(SipAddress.TYPE));			//data2
			String label = cursor.getString(cursor.getColumnIndex(SipAddress.LABEL));	//data3
			String sipaddress = cursor.getString(cursor.getColumnIndex(SipAddress.SIP_ADDRESS)); //data1
			
			JSONObject object = new JSONObject();
			object.put(SipAddress.TYPE, type);
			object.put(SipAddress.LABEL, label);
			object.put(SipAddress.SIP_ADDRESS, sipaddress);
			jsonArray_sipaddress.put(object);
		}
		catch (Exception e)
		{
			Logger.ple(TAG, "ParseSipAddress failed.");
			nRet = 1;
			e.printStackTrace();
		}
		Logger.pld(TAG, "ParseSipAddress out");
		return nRet;
	}
	
	/**
	 * Stores the note at the top level only when it is non-empty, so a later non-empty note row
	 * replaces an earlier one.
	 */
	private int ParseNote(Cursor cursor)
	{
		Logger.pld(TAG, "ParseNote in");
		int nRet = 0;
		try
		{
			String strValue = cursor.getString(cursor.getColumnIndex(Note.NOTE));											//data1
			if(strValue != null && strValue.length() > 0)mJSONObject.put(Note.NOTE,strValue);
		}
		catch (Exception e) {
			Logger.ple(TAG, "ParseNote failed.");
			e.printStackTrace();
			nRet = 1;
		}
		Logger.pld(TAG, "ParseNote out");
		return nRet;
	}
	
	/**
	 * Turns a group membership row into the group's title by a separate lookup. Only the title is
	 * stored, not the group ID. Rows with no ID, or whose group has no title or is deleted, are
	 * logged and skipped.
	 */
	private int ParseGroups(Cursor cursor)
	{
		Logger.pld(TAG, "ParseGroups in");
		int nRet = 0;
		try
		{
			String strValue = cursor.getString(cursor.getColumnIndex(GroupMembership.GROUP_ROW_ID));
			if(strValue != null && strValue.length() > 0)
			{
				String groupTitle = GetGroupTitle(strValue);
				
				if(groupTitle != null && groupTitle.length() > 0)
				{			
					JSONObject object = new JSONObject();
					object.put("title" , groupTitle);
					jsonArray_groups.put(object);
				}
				else
				{
					Logger.ple(TAG, "ParseGroups,cannot get title");
				}
			}
		}
		catch(Exception e)
		{
			Logger.ple(TAG, "ParseGroups failed.");
			e.printStackTrace();
			nRet = 1;
		}
		Logger.pld(TAG, "ParseGroups out");
		return nRet;
	}
	
	/**
	 * Looks up the title of one group by ID, limited to groups that are not deleted, passing both
	 * values as selection arguments. Returns the first row's title, or null when nothing matches
	 * or the query throws; it runs once for every membership row.
	 */
	private String GetGroupTitle(String strID)
	{
		Logger.pld(TAG, "GetGroupTitle in");
		String strRet = null;
		Cursor cursor = null;
		try
		{
			String[] GroupsCol = new String[]{ContactsContract.Groups.TITLE};
			String selection = ContactsContract.Groups._ID + "=?" + " and " + ContactsContract.Groups.DELETED + "=?";
			String[]selectionAr = new String[]{strID, "0"};
			Logger.pld(TAG, "Cursor(Contact group title) open");
			cursor = mContentResolver.query(mUriMap.get(Uri_ContactsGroup), GroupsCol, selection, selectionAr,	null);
			if(cursor!=null && cursor.moveToFirst())
			{
				strRet = cursor.getString(0);
			}
		}
		catch(Exception e)
		{
			Logger.ple(TAG, "GetGroupTitle failed.");
			e.printStackTrace();
			strRet = null;
		}
		finally
		{
			// The group cursor is closed on every path, so repeated lookups do not leave cursors
			// open.
			if(cursor!=null&&!cursor.isClosed())
			{
				 cursor.close();
			}
			Logger.pld(TAG, "Cursor(Contact group title) closed");
		}
		System.gc();
		Logger.pld(TAG, "GetGroupTitle out");
		return strRet;
	}

	
}
