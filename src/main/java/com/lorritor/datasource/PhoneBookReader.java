/*
 * Reads the device's raw contacts one at a time and turns each into a JSON object. The constructor
 * registers the content URIs and builds a selection from phoneAccount. openCursor runs the
 * raw_contacts query and leaves the cursor on its first row. Each readItem call fills the caller's
 * JSONObject from the current row and then advances the cursor, setting finished once no row is
 * left. For each contact, readContactInfo walks every Data row of that raw contact, and
 * parseCursor dispatches each row by MIME type to a parser that either appends to a per-contact
 * JSONArray field or writes straight into item. openCursor must run before readItem, because
 * readOneItem dereferences cursor.
 */
package com.lorritor.datasource;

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
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.Base64;

import com.lorritor.log.LorriTorLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneBookReader extends BaseReader {

	/**
	 * Per-contact accumulators, replaced with fresh arrays at the start of every readOneItem and
	 * filled by the parse methods while one raw contact's Data rows are walked. readContactInfo
	 * attaches only the non-empty ones to item.
	 */
	private JSONArray structuredNames = null;
	private JSONArray emails = null;
	private JSONArray phones = null;
	private JSONArray ims = null;
	private JSONArray websites = null;
	private JSONArray organizations = null;
	private JSONArray postalAddresses = null;
	private JSONArray events = null;
	private JSONArray sipAddresses = null;
	private JSONArray groups = null;

	public PhoneBookReader(Context context) {
		super(context);
		tag = "FDPhoneBookRead";
		uriMap.put("raw_contacts", RawContacts.CONTENT_URI);
		uriMap.put("contacts_data", Data.CONTENT_URI);
		uriMap.put("contacts", Contacts.CONTENT_URI);
		uriMap.put("contacts_group", Groups.CONTENT_URI);

		// Default selection, kept when init fails or the account type is "native": rows whose
		// account-type column is null and whose deleted flag is 0.
		selection = phoneAccount.getAccountTypeColumn() + " is null and " + RawContacts.DELETED
				+ " = 0";

		// If init fails, the default selection stays in place and deviceType and accountType keep
		// whatever values they already held.
		if (phoneAccount.init(context, 0) != true) {
			LorriTorLog.logError(tag, "Init phone account failed!");
		} else {
			deviceType = phoneAccount.getDeviceType();
			accountType = phoneAccount.getAccountType();
			// non-native accounts are matched by their account type
			if (!phoneAccount.getAccountType().equalsIgnoreCase("native")) {
				// The account type is quoted into the clause as a literal, so a type x yields
				// "<column> = 'x' and deleted = 0".
				selection = phoneAccount.getAccountTypeColumn() + " = '" + phoneAccount.getAccountType()
						+ "' and " + RawContacts.DELETED + " = 0";
			}
			LorriTorLog.logInfo(tag, "" + selection);
		}
	}

	@Override
	public int readItem(JSONObject item) {
		LorriTorLog.logDebug(tag, "ReadItem in");
		// Returns 1 only for a null item, and then leaves all state untouched. Otherwise the item
		// becomes the write target and 0 is returned, even if the row was skipped or its read
		// failed.
		int ret = 1;
		if (item != null) {
			this.item = item;
			readOneItem();
			ret = 0;
		}
		LorriTorLog.logDebug(tag, "ReadItem out");
		return ret;
	}

	@Override
	public int close() {
		uriMap.clear();
		// The cursor is nulled after closing so that a later openCursor can assign a new one.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			cursor = null;
		}
		LorriTorLog.logDebug(tag, "Cursor close.");
		return 0;
	}

	@Override
	protected int readOneItem() {
		LorriTorLog.logDebug(tag, "ReadOneItem in");
		try {
		
			// init JSONArray
			structuredNames = new JSONArray();
			emails = new JSONArray();
			phones = new JSONArray();
			ims = new JSONArray();
			websites = new JSONArray();
			organizations = new JSONArray();
			postalAddresses = new JSONArray();
			events = new JSONArray();
			sipAddresses = new JSONArray();
			groups = new JSONArray();
			// This return still passes through the finally block. There moveToNext on an exhausted
			// cursor returns false, so finished stays true and item is left unchanged.
			if (finished) {
				return 0;
			}

			// The row comes from the openCursor projection, which holds only _id and starred.
			String strUid = cursor.getString(cursor
					.getColumnIndex(RawContacts._ID));

			String strStarred = cursor.getString(cursor
					.getColumnIndex(RawContacts.STARRED));

			// A null starred value throws here. The catch logs it and the finally still advances
			// the cursor, so that row ends up with no id or data.
			if (strStarred.length() > 0) {
				item.put(RawContacts.STARRED, strStarred);
			}
			LorriTorLog.logDebug(tag, "read current Contact ID : " + strUid);
			if (strUid != null) {
				item.put("id", strUid);
				readContactInfo(strUid);
				parseRingtone(strUid);
			}

		} catch (Exception e) {
			LorriTorLog.logError(tag, "ReadOneItem(),Exception");
			e.printStackTrace();
		} finally {
			// The cursor advances in finally whether the row succeeded or threw, so one bad row
			// never stalls the iteration. With two rows, call 1 reads row 1 and moves to row 2.
			// Call 2 reads row 2 and finds no next row, so it sets finished. Call 3 returns at
			// once.
			if (!cursor.moveToNext()) {
				finished = true;
			}
		}
		LorriTorLog.logDebug(tag, "ReadOneItem out");
		return 0;
	}

	private int readContactInfo(String strUid) {
		LorriTorLog.logInfo(tag, "strUid : "+ strUid);
		LorriTorLog.logDebug(tag, "ReadContactInfo in");
		Cursor c = null;
		int ret = 0;
		// strUid comes from the raw_contacts _id column and is placed into the clause unquoted as
		// a numeric comparison.
		String strWhere = Data.RAW_CONTACT_ID + " = " + strUid;

		try {
			LorriTorLog.logDebug(tag, "Cursor(Contact data) open");
			c = resolver.query(uriMap.get("contacts_data"), null,
					strWhere, null, null);
			// Every Data row of this raw contact passes through parseCursor. Each parser catches
			// its own exceptions, so one bad row does not stop the loop.
			if (c != null && c.moveToFirst()) {
				do {
					parseCursor(c);
				} while (c.moveToNext());
			}

			// Only non-empty arrays are attached, so a contact with no email has no "email" key
			// rather than an empty array. Note that the output keys differ from the field names,
			// for example phones becomes "number".
			if (structuredNames.length() > 0) {
				item.put("structuredname", structuredNames);
			}
			if (phones.length() > 0) {
				item.put("number", phones);
			}
			if (postalAddresses.length() > 0) {
				item.put("structuredpostal", postalAddresses);
			}
			if (emails.length() > 0) {
				item.put("email", emails);
			}
			if (websites.length() > 0) {
				item.put("website", websites);
			}
			if (ims.length() > 0) {
				item.put("im", ims);
			}
			if (organizations.length() > 0) {
				item.put("organization", organizations);
			}
			if (events.length() > 0) {
				item.put("event", events);
			}
			if (sipAddresses.length() > 0) {
				item.put("sipaddress", sipAddresses);
			}
			if (groups.length() > 0) {
				item.put("groups", groups);
			}
		} catch (Exception e) {
			LorriTorLog.logError(tag, "ReadContactInfo exception.");
			e.printStackTrace();
			// Keys put before the exception remain on item. readOneItem ignores this return value.
			ret = 1;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			LorriTorLog.logDebug(tag, "Cursor(Contact data) close");
		}
		LorriTorLog.logInfo(tag, "ReadContactInfo out");
		return ret;
	}

	/**
	 * The parameter shadows the cursor field, so every read here is on the Data cursor. A MIME
	 * type matching none of the branches returns 0 with nothing recorded. A null MIME type makes
	 * equals throw, which the catch turns into a return of 1.
	 */
	private int parseCursor(Cursor cursor) {
		LorriTorLog.logDebug(tag, "ParseCursor in.");
		int ret = 0;
		String strMimeType = "default";
		if (cursor != null) {
			try {
				strMimeType = cursor.getString(cursor
						.getColumnIndex(Data.MIMETYPE));
				if (strMimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
					ret = parseStructuredName(cursor);
				} else if (strMimeType
						.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
					ret = parseStructuredPostal(cursor);
				} else if (strMimeType.equals(Nickname.CONTENT_ITEM_TYPE)) {
					ret = parseNickname(cursor);
				} else if (strMimeType.equals(Note.CONTENT_ITEM_TYPE)) {
					ret = parseNote(cursor);
				} else if (strMimeType.equals(Email.CONTENT_ITEM_TYPE)) {
					ret = parseEmail(cursor);
				} else if (strMimeType.equals(Website.CONTENT_ITEM_TYPE)) {
					ret = parseWebsite(cursor);
				} else if (strMimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
					ret = parseNumber(cursor);
				} else if (strMimeType.equals(Im.CONTENT_ITEM_TYPE)) {
					ret = parseIm(cursor);
				} else if (strMimeType.equals(Organization.CONTENT_ITEM_TYPE)) {
					ret = parseOrganization(cursor);
				} else if (strMimeType.equals(Event.CONTENT_ITEM_TYPE)) {
					ret = parseEvent(cursor);
				} else if (strMimeType.equals(Photo.CONTENT_ITEM_TYPE)) {
					ret = parsePhoto(cursor);
				} else if (strMimeType.equals(SipAddress.CONTENT_ITEM_TYPE)) {
					ret = parseSipAddress(cursor);
				} else if (strMimeType.equals(GroupMembership.CONTENT_ITEM_TYPE)) {
					ret = parseGroups(cursor);
				}
			} catch (Exception e) {
				LorriTorLog.logError(tag, "ParseCursor failed.");
				e.printStackTrace();
				ret = 1;
			}
			LorriTorLog.logDebug(tag, "ParseCursor out, MimeType: " + strMimeType);
		}
		return ret;
	}

	/*
		<item>vnd.android.cursor.item/organization</item> <!-- Organization -->
		*/
		private int parseOrganization(Cursor c) {
		// Copies DATA1 through DATA9 under their generic column names, plus phonetic_name_style.
		// DATA2 is read as an int and the rest as strings. Each organization row appends its own
		// entry.
		LorriTorLog.logDebug(tag, "ParseOrganization in");
		int ret = 0;
		try {
			String data1 = c.getString(c.getColumnIndex(Organization.DATA1));
			int data2 = c.getInt(c.getColumnIndex(Organization.DATA2));
			String data3 = c.getString(c.getColumnIndex(Organization.DATA3));
			String data4 = c.getString(c.getColumnIndex(Organization.DATA4));
			String data5 = c.getString(c.getColumnIndex(Organization.DATA5));
			String data6 = c.getString(c.getColumnIndex(Organization.DATA6));
			String data7 = c.getString(c.getColumnIndex(Organization.DATA7));
			String data8 = c.getString(c.getColumnIndex(Organization.DATA8));
			String data9 = c.getString(c.getColumnIndex(Organization.DATA9));
			String phoneticNameStyle = c
					.getString(c
							.getColumnIndex("phonetic_name_style"));
			
			JSONObject obj = new JSONObject();
			obj.put(Organization.DATA1, data1);
			obj.put(Organization.DATA2, data2);
			obj.put(Organization.DATA3, data3);
			obj.put(Organization.DATA4, data4);
			obj.put(Organization.DATA5, data5);
			obj.put(Organization.DATA6, data6);
			obj.put(Organization.DATA7, data7);
			obj.put(Organization.DATA8, data8);
			obj.put(Organization.DATA9, data9);
			obj.put("phonetic_name_style", phoneticNameStyle);
			organizations.put(obj);
		} catch (Exception e) {
			LorriTorLog.logError(tag, "ParseOrganization failed.");
			e.printStackTrace();
			ret = 1;
		}
		LorriTorLog.logDebug(tag, "ParseOrganization out");
		return ret;
	}

	/*
		<item>vnd.android.cursor.item/nickname</item> <!-- Nickname -->
		*/
	private int parseNickname(Cursor c) {
		// Unlike the array types, the nickname goes directly onto item. If a contact has several
		// nickname rows, each put replaces the previous one and only the last survives.
		LorriTorLog.logDebug(tag, "ParseNickname in");
		int ret = 0;
		try {
			String data1 = c.getString(c.getColumnIndex(Nickname.DATA1));
			int data2 = c.getInt(c.getColumnIndex(Nickname.DATA2));
			String data3 = c.getString(c.getColumnIndex(Nickname.DATA3));
			JSONObject obj = new JSONObject();
			obj.put(Nickname.DATA1, data1);
			obj.put(Nickname.DATA2, data2);
			obj.put(Nickname.DATA3, data3);
			item.put("nickname", obj);
		} catch (Exception e) {
			LorriTorLog.logError(tag, "ParseNickname failed.");
			e.printStackTrace();
			ret = 1;
		}
		LorriTorLog.logDebug(tag, "ParseNickname out");
		return ret;
	}

	/**
	 * Looks up the title of a non-deleted group by its _id, passing both values as bound selection
	 * arguments. Returns null when no row matches, the group is deleted or the query throws.
	 */
	private String getGroupTitle(String strGroupID) {
		Cursor c = null;
		String strTitle = null;
		LorriTorLog.logDebug(tag, "GetGroupTitle in");

		try {
			String[] columns = new String[] { ContactsContract.Groups.TITLE };
			String selection = ContactsContract.Groups._ID + "=? and "
					+ ContactsContract.Groups.DELETED + "=?";
			String[] selectionArgs = new String[] { strGroupID, "0" };

			LorriTorLog.logDebug(tag, "Cursor(Contact group title) open");
			c = resolver.query(uriMap.get("contacts_group"), columns,
					selection, selectionArgs, null);
			if (c != null && c.moveToFirst()) {
				strTitle = c.getString(0);
			}
		} catch (Exception e) {
			LorriTorLog.logError(tag, "GetGroupTitle failed.");
			e.printStackTrace();
			strTitle = null;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			LorriTorLog.logDebug(tag, "Cursor(Contact group title) closed");
		}

		// Requests a garbage collection after every lookup, which happens once per group
		// membership row of each contact.
		System.gc();
		LorriTorLog.logDebug(tag, "GetGroupTitle out");
		return strTitle;
	}

	/*
		<item>vnd.android.cursor.item/phone_v2</item> <!-- Phone -->
		*/
	private int parseNumber(Cursor c) {
		// DATA2 is the phone type as an int, DATA1 the number and DATA3 the custom label. Each
		// phone row appends one entry to phones.
		LorriTorLog.logDebug(tag, "ParseNumber in");
		int ret = 0;
		try {
			// get the fields' data
			int nValue = c.getInt(c.getColumnIndex(Phone.DATA2));
			String strValue = c.getString(c.getColumnIndex(Phone.DATA1));
			String strLabel = c.getString(c.getColumnIndex(Phone.DATA3));

			// set the fields' data
			JSONObject obj = new JSONObject();
			obj.put(Phone.DATA2, nValue);
			obj.put(Phone.DATA1, strValue);
			obj.put(Phone.DATA3, strLabel);
			phones.put(obj);

		} catch (Exception e) {
			LorriTorLog.logError(tag, "ParseNumber failed.");
			e.printStackTrace();
			ret = 1;
		}
		LorriTorLog.logDebug(tag, "ParseNumber out");
		return ret;
	}

	/*
		<item>vnd.android.cursor.item/email_v2</item> <!-- Email -->
		*/
	private int parseEmail(Cursor c) {
		// Same layout as parseNumber: DATA2 is the type as an int, DATA1 the address and DATA3 the
		// label, with one entry appended per email row.
		LorriTorLog.logDebug(tag, "ParseEmail in");
		int ret = 0;
		try {
			// get the fields' data
			int nValue = c.getInt(c.getColumnIndex(Email.DATA2));
			String strValue = c.getString(c.getColumnIndex(Email.DATA1));
			String strLabel = c.getString(c.getColumnIndex(Email.DATA3));

			// set the fields' data
			JSONObject obj = new JSONObject();
			obj.put(Email.DATA2, nValue);
			obj.put(Email.DATA1, strValue);
			obj.put(Email.DATA3, strLabel);
			emails.put(obj);

		} catch (Exception e) {
			LorriTorLog.logError(tag, "ParseEmail failed.");
			e.printStackTrace();
			ret = 1;
		}
		LorriTorLog.logDebug(tag, "ParseEmail out");
		return ret;
	}

	/*
		<item>vnd.android.cursor.item/note</item> <!-- Note -->
		*/
	private int parseNote(Cursor c) {
		// The note is written at the top level of item under the generic data1 key, and only when
		// it is non-empty. A later note row overwrites an earlier one.
		LorriTorLog.logDebug(tag, "ParseNote in");
		int ret = 0;
		try {
			String data1 = c.getString(c.getColumnIndex(Note.DATA1));
			if (data1 != null && data1.length() > 0) {
				item.put(Note.DATA1, data1);
			}
		} catch (Exception e) {
			LorriTorLog.logError(tag, "ParseNote failed.");
			e.printStackTrace();
			ret = 1;
		}
		LorriTorLog.logDebug(tag, "ParseNote out");
		return ret;
	}

	/*
		<item>vnd.android.cursor.item/sip_address</item> <!-- SIP address -->
		*/
	private int parseSipAddress(Cursor c) {
		// SipAddress.SIP_ADDRESS names the data1 column, so the entry carries data2, data3 and
		// data1 keys, the same shape as a phone entry.
		LorriTorLog.logDebug(tag, "ParseSipAddress in");
		int ret = 0;
		try {
			// get the fields' data
			int nValue = c.getInt(c.getColumnIndex(SipAddress.DATA2));
			String strLabel = c.getString(c.getColumnIndex(SipAddress.DATA3));
			String strSipValue = c.getString(c
					.getColumnIndex(SipAddress.SIP_ADDRESS));

			// set the fields' data
			JSONObject obj = new JSONObject();
			obj.put(SipAddress.DATA2, nValue);
			obj.put(SipAddress.DATA3, strLabel);
			obj.put(SipAddress.SIP_ADDRESS, strSipValue);
			sipAddresses.put(obj);

		} catch (Exception e) {
			LorriTorLog.logError(tag, "ParseSipAddress failed.");
			ret = 1;
			e.printStackTrace();
		}
		LorriTorLog.logDebug(tag, "ParseSipAddress out");
		return ret;
	}

	/*
		<item>vnd.android.cursor.item/website</item> <!-- Website -->
		*/
	private int parseWebsite(Cursor c) {
		LorriTorLog.logDebug(tag, "ParseWebsite in");
		int ret = 0;
		try {
			// get the fields' data
			int nValue = c.getInt(c.getColumnIndex(Website.DATA2));
			String strValue = c.getString(c.getColumnIndex(Website.DATA1));
			String strLabel = c.getString(c.getColumnIndex(Website.DATA3));

			// set the fields' data
			JSONObject obj = new JSONObject();
			obj.put(Website.DATA2, nValue);
			obj.put(Website.DATA1, strValue);
			obj.put(Website.DATA3, strLabel);
			websites.put(obj);

		} catch (Exception e) {
			LorriTorLog.logError(tag, "ParseWebsite failed.");
			e.printStackTrace();
			ret = 1;
		}
		LorriTorLog.logDebug(tag, "ParseWebsite out");
		return ret;
	}

	/*
		<item>vnd.android.cursor.item/photo</item> <!-- Photo -->
		*/
	private int parsePhoto(Cursor c) {
		int ret = 0;
		LorriTorLog.logDebug(tag, "ParsePhoto in");
		try {
			// The blob is Base64-encoded with flag 0, Android's default mode, which inserts line
			// breaks into long output. It is stored on item only when non-empty, so a later photo
			// row replaces an earlier one.
			final int INDEX_DATA = c.getColumnIndex(Photo.PHOTO);
			byte[] bytData = c.getBlob(INDEX_DATA);
			if (bytData != null && bytData.length > 0) {
				item.put(Photo.PHOTO, Base64.encodeToString(bytData, 0));
			}
		} catch (Exception e) {
			LorriTorLog.logError(tag, "ParsePhoto failed.");
			ret = 1;
			e.printStackTrace();
		}
		LorriTorLog.logDebug(tag, "ParsePhoto out");
		return ret;
	}

	/*
		<item>vnd.android.cursor.item/im</item> <!-- Instant messaging -->
		*/
	private int parseIm(Cursor c) {
		LorriTorLog.logDebug(tag, "ParseIM in");
		int ret = 0;
		try {
			// These INDEX_ locals hold column values, not column indexes. DATA5 is the protocol as
			// an int and DATA2 the type.
			final int INDEX_DATA5 = c.getInt(c.getColumnIndex(Im.DATA5));
			final int INDEX_DATA2 = c.getInt(c.getColumnIndex(Im.DATA2));
			final String INDEX_CUSTOM_PROTOCOL = c.getString(c
					.getColumnIndex(Im.CUSTOM_PROTOCOL));
			String strData1 = c.getString(c.getColumnIndex(Im.DATA1));
			String strData3 = c.getString(c.getColumnIndex(Im.DATA3));

			JSONObject obj = new JSONObject();
			// Keys are literal column names. CUSTOM_PROTOCOL is the data6 column, which is why it
			// is stored under "data6".
			obj.put("data5", INDEX_DATA5);
			obj.put("data1", strData1);
			obj.put("data2", INDEX_DATA2);
			obj.put("data3", strData3);
			obj.put("data6", INDEX_CUSTOM_PROTOCOL);
			ims.put(obj);
		} catch (Exception e) {
			LorriTorLog.logError(tag, "ParseIM failed.");
			e.printStackTrace();
			ret = 1;
		}
		LorriTorLog.logDebug(tag, "ParseIM out");
		return ret;
	}

	/*
		<item>vnd.android.cursor.item/contact_event</item> <!-- Event -->
		*/
	private int parseEvent(Cursor c) {
		// Event rows store type as an int, the date string and the label under the data2, data1
		// and data3 keys, with one entry appended per event.
		LorriTorLog.logDebug(tag, "ParseEvent in");
		int ret = 0;
		try {
			// get the fields' data
			int nValue = c.getInt(c.getColumnIndex(Event.DATA2));
			String strValue = c.getString(c.getColumnIndex(Event.DATA1));
			String strLabel = c.getString(c.getColumnIndex(Event.DATA3));

			// set the fields' data
			JSONObject obj = new JSONObject();
			obj.put(Event.DATA2, nValue);
			obj.put(Event.DATA1, strValue);
			obj.put(Event.DATA3, strLabel);
			events.put(obj);

		} catch (Exception e) {
			LorriTorLog.logError(tag, "ParseEvent failed.");
			e.printStackTrace();
			ret = 1;
		}
		LorriTorLog.logDebug(tag, "ParseEvent out");
		return ret;
	}

	/*
		<item>vnd.android.cursor.item/postal-address_v2</item> <!-- Structured Postal -->
		*/
	private int parseStructuredPostal(Cursor c) {
		// Reads only DATA2 through DATA10. DATA2 is read as an int and the rest as strings. DATA1,
		// the formatted address column, is not copied into the entry.
		LorriTorLog.logDebug(tag, "ParseStructuredPostal in");
		int ret = 0;
		try {

			// get the field's data
			int INDEX_DATA2 = c.getInt(c.getColumnIndex(StructuredPostal.DATA2));
			String INDEX_DATA3 = c.getString(c.getColumnIndex(StructuredPostal.DATA3));
			String INDEX_DATA4 = c.getString(c.getColumnIndex(StructuredPostal.DATA4));
			String INDEX_DATA5 = c.getString(c.getColumnIndex(StructuredPostal.DATA5));
			String INDEX_DATA6 = c.getString(c.getColumnIndex(StructuredPostal.DATA6));
			String INDEX_DATA7 = c.getString(c.getColumnIndex(StructuredPostal.DATA7));
			String INDEX_DATA8 = c.getString(c.getColumnIndex(StructuredPostal.DATA8));
			String INDEX_DATA9 = c.getString(c.getColumnIndex(StructuredPostal.DATA9));
			String INDEX_DATA10 = c.getString(c.getColumnIndex(StructuredPostal.DATA10));

			// set the field's data
			JSONObject obj = new JSONObject();
			obj.put("data2", INDEX_DATA2);
			obj.put("data3", INDEX_DATA3);
			obj.put("data4", INDEX_DATA4);
			obj.put("data5", INDEX_DATA5);
			obj.put("data6", INDEX_DATA6);
			obj.put("data7", INDEX_DATA7);
			obj.put("data8", INDEX_DATA8);
			obj.put("data9", INDEX_DATA9);
			obj.put("data10", INDEX_DATA10);
			postalAddresses.put(obj);
		} catch (Exception e) {
			LorriTorLog.logError(tag, "ParseStructuredPostal failed.");
			e.printStackTrace();
			ret = 1;
		}

		LorriTorLog.logDebug(tag, "ParseStructuredPostal out");
		return ret;
	}

	/*
		<item>vnd.android.cursor.item/name</item> <!-- Structured Name -->
		*/
	private int parseStructuredName(Cursor c) {
		// All nine name columns are read as strings, including the DATA1 display name. Each name
		// row appends its own entry.
		LorriTorLog.logDebug(tag, "ParseStructuredName in");
		int ret = 0;
		try {
			// get the fields' data
			JSONObject obj = new JSONObject();
			obj.put(StructuredName.DATA1, c.getString(c
					.getColumnIndex(StructuredName.DATA1)));
			obj.put(StructuredName.DATA2, c.getString(c
					.getColumnIndex(StructuredName.DATA2)));
			obj.put(StructuredName.DATA3, c.getString(c
					.getColumnIndex(StructuredName.DATA3)));
			obj.put(StructuredName.DATA4, c.getString(c
					.getColumnIndex(StructuredName.DATA4)));
			obj.put(StructuredName.DATA5, c.getString(c
					.getColumnIndex(StructuredName.DATA5)));
			obj.put(StructuredName.DATA6, c.getString(c
					.getColumnIndex(StructuredName.DATA6)));
			obj.put(StructuredName.DATA7, c.getString(c
					.getColumnIndex(StructuredName.DATA7)));
			obj.put(StructuredName.DATA8, c.getString(c
					.getColumnIndex(StructuredName.DATA8)));
			obj.put(StructuredName.DATA9, c.getString(c
					.getColumnIndex(StructuredName.DATA9)));
			structuredNames.put(obj);
		} catch (Exception e) {
			LorriTorLog.logError(tag, "ParseStructuredName failed.");
			e.printStackTrace();
			ret = 1;
		}

		LorriTorLog.logDebug(tag, "ParseStructuredName out");
		return ret;
	}

	/*
		<item>vnd.android.cursor.item/group_membership</item> <!-- Group membership, stored by group title -->
		*/
	private int parseGroups(Cursor c) {
		LorriTorLog.logDebug(tag, "ParseGroups in");
		int ret = 0;
		try {
		
			// The membership row holds only a group row id. Each id costs a separate groups query
			// through getGroupTitle, and only the title is kept, not the id.
			String strMembership = c.getString(c
					.getColumnIndex(GroupMembership.GROUP_ROW_ID));
			if (strMembership != null && strMembership.length() > 0) {
				String strTitle = getGroupTitle(strMembership);
				// A membership whose group is missing, deleted or untitled is logged and left out
				// of groups.
				if (strTitle != null && strTitle.length() > 0) {
					JSONObject group = new JSONObject();
					group.put("title", strTitle);
					groups.put(group);
				} else {
					LorriTorLog.logError(tag, "ParseGroups,cannot get title");
				}
			}
		} catch (Exception e) {
			LorriTorLog.logError(tag, "ParseGroups failed.");
			e.printStackTrace();
			ret = 1;
		}
		LorriTorLog.logDebug(tag, "ParseGroups out");
		return ret;
	}

	/*
		Parse ringtone
		*/
	private int parseRingtone(String strUid) {
		LorriTorLog.logDebug(tag, "ParseRingtone in");
		Cursor c = null;
		// A separate raw_contacts query is needed because the main cursor's projection holds only
		// _id and starred.
		String[] strColumns = { "custom_ringtone" };
		String strWhere = "_id=" + strUid;
		try {

			LorriTorLog.logDebug(tag, "Cursor(Ringtone) open");
			c = resolver.query(uriMap.get("raw_contacts"), strColumns,
					strWhere, null, null);
			// Starts as empty, so a contact with no row or a null or empty ringtone gets no
			// custom_ringtone key.
			String strRingtone = "";
			if (c != null) {
				if (c.moveToFirst()) {
					strRingtone = c.getString(0);
				}
			}
			if (strRingtone != null && strRingtone.length() > 0) {
				LorriTorLog.logInfo(tag, "ParseRingtone(),custom_ringtone,"
						+ strRingtone);
				item.put(strColumns[0], strRingtone);
			}
		} catch (Exception e) {
			LorriTorLog.logError(tag, "ParseRingtone(),Exception");
			e.printStackTrace();
			return 1;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			LorriTorLog.logDebug(tag, "Cursor(Ringtone) close");
		}
		return 0;
	}

	@Override
	public int openCursor() {
		try {
			// The projection is limited to the two columns that readOneItem reads from this
			// cursor.
			String[] columns = new String[] { "_id", "starred", };
			// Now perform the query.
			LorriTorLog.logDebug(tag, "Cursor open.");
			cursor = resolver.query(uriMap.get("raw_contacts"), columns,
					this.selection, null, null);
			// The result of moveToFirst is not checked. With no matching rows, the first
			// readOneItem fails its read inside the try, and its finally then sets finished.
			cursor.moveToFirst();
		} catch (Exception e) {
			LorriTorLog.logError(tag, "Query PhoneBook failed.");
			e.printStackTrace();
			// A query that returns null makes moveToFirst throw, which lands here and returns 1
			// with cursor left null.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
			LorriTorLog.logDebug(tag, "Cursor close.");
			return 1;
		}
		return 0;
	}
}
