/*
 * Writes contact records into the Android contacts provider as batches of ContentProviderOperation
 * inserts. addNewItem takes one ItemRecord at a time, loading it from its serialized file when its
 * name is set. addItem turns it into a raw-contact insert followed by data-row inserts that
 * back-reference that insert by its position in the shared pendingOps list; records carrying a
 * JSON export under type 10000 go through addItemOperations and the put...FromJson helpers
 * instead. When the running operation count or byte size reaches maxBatchOps or maxBatchBytes, or
 * the caller signals the end, flushBatch applies and clears the list. On a too-large or
 * too-many-operations failure the matching limit is lowered and the kept records are rebuilt
 * through rewriteFailedItems, and after a successful write their serialized files are deleted.
 */
package com.lorritor.calendar;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.TransactionTooLargeException;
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
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.format.Time;
import android.util.Base64;

import com.lorritor.R;
import com.lorritor.datasource.PhoneBookReader;
import com.lorritor.data.ItemField;
import com.lorritor.data.ItemRecord;
import com.lorritor.data.ItemSerializer;
import com.lorritor.data.ItemStore;
import com.lorritor.log.LorriTorLog;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class extends BaseTask and uses context, resolver, accountName, accountType and insertedUris
 * without declaring them, so those members are inherited. All per-contact building state here,
 * such as pendingOps, rawContactIndex, noteLines and extraNotes, is instance state shared by the
 * helper methods, so one contact must be fully built before the next starts.
 */
public class PhonebookWriter extends BaseTask{
	
	//True when the last addNewItem call wrote its batch successfully
	public static boolean busy = false;
	
	//Total size of the items in the current batch
	private static int totalItemSize = 0;

    /**
     * Used to turn string resource ids into the labels written into custom types and note lines.
     */
    private Resources resources = null;
    /**
     * Maps numeric field type codes to string resource ids; buildLabeledValue, the custom phone
     * and IM labels, and the address note header all look labels up through it.
     */
    private FieldIdMap idMap = null;
    
	/**
	 * Tag passed to the logger by most methods; a few log calls pass the same text literally.
	 */
	private final String logTag = "G2Phonebook";
	
	//Lines collected for the contact note
	private ArrayList<String> noteLines = new ArrayList<String>();
	
	/**
	 * Position in pendingOps of the raw-contact insert of the contact being built. Every data row
	 * is added with withValueBackReference on this index, so the provider fills in the raw contact
	 * id produced by that earlier operation within the same applyBatch call. It is set by
	 * addRawContactOperation or putRawContactFromJson, which must run before any data row of the
	 * contact; truncatePendingOps removes only entries after a saved size, so earlier indexes stay
	 * valid.
	 */
	private int rawContactIndex = 0;
	
	private Builder pendingBuilder = null;
	
	//Items of the current batch, kept to be written again if the batch fails
	private ItemStore failedItems= new ItemStore();
		
	// Max total size of the items in one batch
	private int maxBatchBytes = 1892352;
		
	// Step by which the size limit is lowered
	private int batchByteStep = 100 * 1024;
	
	//Operation count of the current batch
	private int batchCount = 0;
		
	//Max operation count of one batch
	private int maxBatchOps = 450;
	
	// Step by which the operation limit is lowered
	private int batchOpStep = 50;
	
	//Device contact group ID
	private String groupId = "";
	
	//Group row ids the contact is added to
	private ArrayList<String> groupIds = new ArrayList<String>();

	//Devices on which events are written to the note
	private String excludedVendors = "intel--k00z;";

	//Devices on which groups are written to the note
	private String excludedGroupVendors = "intel--k00z;";

	//Note lines for groups, events and department
	private ArrayList<String> extraNotes = new ArrayList<String>();
	
	/**
	 * Raw list of ContentProviderOperation shared by every add and put helper and consumed by
	 * flushBatch. Positions matter: back references point at indexes in this list, so entries are
	 * only appended or removed from the end.
	 */
	private ArrayList pendingOps = new ArrayList();
	
	/**
	 * Null until startImport creates it; importJson and getImportProgress dereference it.
	 */
	private PhoneBookReader importEngine = null;
	
    /**
     * Selection used by countPhoneContacts; it stays the null-account form unless account setup
     * succeeds with a type other than native.
     */
    private String countSelection = null;
	
	/**
	 * Reads the account from AccountHelper once; if init fails, accountName and accountType keep
	 * whatever values BaseTask gave them and the count selection stays on rows without an account
	 * type.
	 */
	public PhonebookWriter(Context context){
		super(context);
		resources = context.getResources();

		idMap = FieldIdMap.getInstance();
		
		pendingOps.clear();
		
		//account is default to null
		countSelection = AccountHelper.accountTypeColumn() + " is null and deleted = 0";
		// AccountHelper.init returning anything but true only logs; construction goes on with the
		// default selection.
		if(AccountHelper.init(context, 0) != true){
			LorriTorLog.logError(logTag, "Init phone account failed!");
		}
		else{
			this.accountName = AccountHelper.getAccountName();
			this.accountType = AccountHelper.getAccountType();
			// A native account keeps the null-account selection; any other type counts only
			// non-deleted raw contacts of that type, with the type text placed inside quotes in
			// the selection.
			if (!this.accountType.equalsIgnoreCase("native")){
				countSelection = AccountHelper.accountTypeColumn() + " = '" + AccountHelper.getAccountType() + "' and deleted = 0";
			}
			LorriTorLog.logInfo("G2Phonebook", countSelection);
		}
	}
	
	//Rewrite the items which are failed to write to the phonebook
	private int rewriteFailedItems(ItemStore items){
		
		int nRet = 0;
		int nCount = 0;
		int nSize = 0;
		
		LorriTorLog.logInfo("G2Phonebook", "enter function ReWriteFailedItem");		
		
		//objItem collects the items of the batch being rewritten
		ItemStore objItem = new ItemStore();				
		ItemHolder itemHolder;
		ItemRecord oneItem;
		boolean bEnd =false;
		
		//Get the fails item number
		int nItems = items.size();				
		
		//Loop the fail items
		for(int nIndex = 0; nIndex < nItems; nIndex++){		
			
			// Forcing a flush at the last index keeps no operations of this pass waiting in
			// pendingOps when the method returns.
			bEnd = (nIndex == (nItems-1))?true:false;
			
			// A fresh holder per record, so count and index measure only this record and are then
			// added to the running tallies.
			itemHolder = new ItemHolder(this);				
		
			//Load back the data
			oneItem = items.getItem(nIndex);							
			objItem.addItem(oneItem);
			
			//If the fail item is be saved to disk, then read out to memory.
			if(oneItem.name.length() >0){
				String fileName = oneItem.name;
                oneItem = ItemSerializer.readItem(context, fileName);
            }	
			//Rewrite the data				
			nRet = addItem(oneItem, itemHolder);
			
			//Calculate the total operation count and size							
			nCount+= itemHolder.count;
			nSize += itemHolder.index;	
			
			//20019: the data could not be written
			if(nRet == 20019)
			{
				LorriTorLog.logInfo("G2Phonebook", "fail in calling function addnewItemV2");
				return nRet;
			}
			
			//If reach the max write limit or, is last item, then commit the changes to the Phonebook
			if(nCount >= maxBatchOps 
					|| nSize >= maxBatchBytes
					|| bEnd)
			{
				//Commit the write data
				nRet = flushBatch(0);
				
				//Write the data  sucess, clear the cache
				if(nRet == 0){	
					LorriTorLog.logInfo("G2Phonebook", "remove serialized item file after writting data sucessfully");
					for(int index = 0; index< objItem.size(); index++){
						ItemRecord objRecord = objItem.getItem(index);
						if(!objRecord.name.isEmpty()){
							ItemSerializer.deleteItemFile(context, objRecord.name);
						}
						
						if(!objRecord.label.isEmpty()){
							ItemSerializer.deleteItemFile(context, objRecord.label);
						}
					}
					
					objItem.clear();
					nCount = 0;
					nSize = 0;						
				}
				//If the data is too large, then reduce it
				else if(nRet == 20035)//Adjust the limit size
				{
					// A single record cannot be split any further, so a still-too-large single
					// record ends the pass with 20019.
					if(objItem.size() <= 1){
						nRet = 20019;
						break;
					}
					// Example: 1892352 becomes 1789952, and the recursive call below rebuilds the
					// same records so they flush in groups under the smaller limit.
					maxBatchBytes -= batchByteStep;
					
					//Retry the data
					nRet = rewriteFailedItems(objItem);
					// Unless the recursive pass gave up, it has written these records, so the
					// group and the tallies restart for the remaining records of this pass.
					if(nRet != 20019){
						objItem.clear();
						nCount = 0;
						nSize = 0;
					}
					
					if(nRet == 20019)
					{
						LorriTorLog.logInfo("G2Phonebook", "ReWriteFailedItem returns DERR_WRITEDATA");
						break;							
					}
				}
				else //If there are too many operations, then reduce them
				if(nRet == 20036)//Adjust the object number
				{
					// Same single-record rule as the size branch: one record whose operations
					// still cannot be applied is reported as 20019.
					if(objItem.size() <= 1){
						nRet = 20019;
						break;
					}
					// Example: 450 becomes 400, after which the recursive pass flushes the same
					// records in smaller groups.
					maxBatchOps -= batchOpStep;
					
					nRet = rewriteFailedItems(objItem);
					if(nRet != 20019){
						objItem.clear();
						nCount = 0;
						nSize = 0;
					}
					
					if(nRet == 20019)
					{
						LorriTorLog.logInfo("G2Phonebook", "ReWriteFailedItem returns DERR_WRITEDATA");
						break;							
					}
				}
			}
		}			
		
		LorriTorLog.logInfo("G2Phonebook", "exit function ReWriteFailedItem, iRet = " +nRet);
		
		return nRet;
	}
	
	/**
	 * Format the date in order to set to the android 
	 */
	private String formatEventDate(Time time){
		String strTime = time.format3339(false);
		LorriTorLog.logDebug(logTag, String.format("formatEventStartDate, MANUFACTURER:(%s), MODEL:(%s)", 
				Build.MANUFACTURER, Build.MODEL));
		return strTime.substring(0, 10);
	}
	
	/**
	 * Build the data as a format of note, concat tag and value
	 */
	private String buildLabeledValue(ItemField field){
		Integer id = this.idMap.getResourceId(field.type);
		String label = null;
		StringBuffer outValue = new StringBuffer("");
		if (id != null){
			label = resources.getString(id);
		}
		if(label != null && label.length() != 0 && field.value.length() > 0 ){
			outValue.append(label);
			outValue.append(" : ");
			outValue.append(field.value.replace("\r\n","\n"));
		}
		return outValue.toString();
	}
	
	/**
	 * Fill the company and its department into an organization operation
	 */
	private boolean putDetailValues(ItemField field, 
			ContentProviderOperation.Builder builder) {
		try {
			if (field != null) {
				builder.withValue(Note.NOTE, field.value.replace("\r\n", "\n"));
				switch (field.type) {
				// The switch has only a default branch, so every field type takes this path.
				default:
				    //A 4002 child is the department; on asus it goes to the note
                    if(field.children.size() > 0){
                        ItemField typeField = (ItemField) field.children.get(0);
                        if(typeField.getType().intValue() == 4002){
                            typeField.value = typeField.value.replaceAll("\0", "");
                            // The manufacturer test is case-insensitive; on the matching make the
                            // department goes to noteLines through buildLabeledValue, elsewhere
                            // into the department column.
                            if(Build.MANUFACTURER.equalsIgnoreCase("asus")){
                                String strValue = buildLabeledValue(typeField);
                                if(strValue != null && strValue.length() >0){
                                    noteLines.add(strValue);
                                }
                            }else{
                                builder.withValue(Organization.DEPARTMENT, typeField.value.replace("\r\n", "\n"));
                            }
                        }
                    }
					break;
				}
			}
			return true;
		} catch (Exception e) {
			LorriTorLog.logError(logTag, e.getMessage());
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Fill the values to Photo operation
	 */
	private boolean addPhotoOperation(String strBase64, ArrayList opts){
		boolean bRet = false;
		try{
			ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(Data.CONTENT_URI);
			builder.withValueBackReference(Photo.RAW_CONTACT_ID, rawContactIndex);
			ContentValues values = new ContentValues();
			values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
			values.put(Photo.IS_SUPER_PRIMARY, 1);
			values.put(Photo.PHOTO, Base64.decode(strBase64, Base64.DEFAULT));
			builder.withValues(values);
			opts.add(builder.build());
			bRet = true;
		}catch(Exception e){
			LorriTorLog.logErrorWithThrowable(logTag, "Write Photo Data Failed !", e);
		}
		return bRet;
	}
	
	/**
	 * Fill values to Raw-contact operation
	 */
	private boolean addRawContactOperation(ArrayList opts){
		boolean bRet = false;
		try{
			Builder builder = null;
			if (Build.VERSION.SDK_INT >= 11) {
				builder = ContentProviderOperation
						.newInsert(RawContacts.CONTENT_URI).withValue(
								RawContacts.DISPLAY_NAME_PRIMARY, "");
			} else {
				builder = ContentProviderOperation
						.newInsert(RawContacts.CONTENT_URI).withValue(
								RawContacts.DISPLAY_NAME_PRIMARY, "");
			}
			if (this.accountType.length() > 0
					&& (!this.accountType
							.equalsIgnoreCase("native"))) {
				builder.withValue(RawContacts.ACCOUNT_TYPE, this.accountType)
						.withValue(RawContacts.ACCOUNT_NAME, this.accountName);
			}
			this.rawContactIndex =  opts.size();
			opts.add(builder.build());
			bRet = true;
		}catch(Exception e){
			LorriTorLog.logError(logTag,e.getMessage());
			e.printStackTrace();
		}
		return bRet;
	}
	
	/**
	 * Fill values to Phone operations
	 */
	private boolean addPhoneOperations(ArrayList<ItemField> fieldsArray, ArrayList opts){
		boolean result = false;
		try {
			int size = fieldsArray.size();
			for (int nIndex = 0; nIndex < size; nIndex++) {
				ItemField field = fieldsArray.get(nIndex);

				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(Data.CONTENT_URI);
				builder.withValueBackReference(Phone.RAW_CONTACT_ID,
						this.rawContactIndex);
				builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				builder.withValue(Phone.NUMBER, field.value.replace("\r\n",
						"\n").replace("-", ""));

				switch (field.type) {
				// Codes that share a branch map to the same Phone type, e.g. 104 and 105 both
				// become mobile and 108, 109 and 132 all become other.
				case 100:
				case 101:
					builder.withValue(Phone.TYPE, Phone.TYPE_WORK);
					break;
				case 102:
				case 103:
				case 123:
					builder.withValue(Phone.TYPE, Phone.TYPE_HOME);
					break;
				case 104:
				case 105:
					builder.withValue(Phone.TYPE, Phone.TYPE_MOBILE);
					break;
				case 106:
					builder.withValue(Phone.TYPE, Phone.TYPE_PAGER);
					break;
				case 107:
				case 131:
					builder.withValue(Phone.TYPE, Phone.TYPE_WORK_PAGER);
					break;
				case 108:
				case 109:
				case 132:
					builder.withValue(Phone.TYPE, Phone.TYPE_OTHER);
					break;
				case 110:
					builder.withValue(Phone.TYPE, Phone.TYPE_OTHER_FAX);
					break;
				case 111:
					builder.withValue(Phone.TYPE, Phone.TYPE_FAX_HOME);
					break;
				case 112:
					builder.withValue(Phone.TYPE, Phone.TYPE_FAX_WORK);
					break;
				case 113:
					builder.withValue(Phone.TYPE, Phone.TYPE_CALLBACK);
					break;
				case 114:
					builder.withValue(Phone.TYPE, Phone.TYPE_CAR);
					break;
				case 115:
					builder.withValue(Phone.TYPE, Phone.TYPE_ISDN);
					break;
				case 116:
					builder.withValue(Phone.TYPE, Phone.TYPE_COMPANY_MAIN);
					break;
				case 117:
					builder.withValue(Phone.TYPE, Phone.TYPE_ASSISTANT);
					break;
				case 118:
					builder.withValue(Phone.TYPE, Phone.TYPE_MAIN);
					break;
				case 119:
					builder.withValue(Phone.TYPE, Phone.TYPE_RADIO);
					break;
				case 120:
					builder.withValue(Phone.TYPE, Phone.TYPE_TELEX);
					break;
				case 121:
					builder.withValue(Phone.TYPE, Phone.TYPE_TTY_TDD);
					break;
				case 122:
				case 124:
					builder.withValue(Phone.TYPE, Phone.TYPE_WORK_MOBILE);
					break;
				case 136:
					builder.withValue(Phone.TYPE, Phone.TYPE_MMS);
					break;
				default: {
					builder.withValue(Phone.TYPE, Phone.TYPE_CUSTOM);
					builder.withValue(Phone.LABEL, resources
							.getString(this.idMap.getResourceId(field.type)));
					break;
				}
				}
				// Rows built before an exception stay in opts; addItem removes them with the rest
				// of the contact when false is returned.
				opts.add(builder.build());
			}
			result = true;
		} catch (Exception e) {
			LorriTorLog.logError(logTag, e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Fill the values to Organization operations
	 */
	private boolean addOrganizationOperations(ArrayList<ItemField> fieldName, ArrayList<ItemField> fieldTitle, ArrayList opts){
		try {
			int size = 0;
			size = fieldName.size();
			
			int numField = (size > fieldTitle.size()) ? size : fieldTitle.size();   

			for (int nIndex = 0; nIndex< numField; nIndex++) {

				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(Data.CONTENT_URI);
				builder.withValueBackReference(Organization.RAW_CONTACT_ID,
						this.rawContactIndex);
				builder.withValue(Data.MIMETYPE,Organization.CONTENT_ITEM_TYPE);
				builder.withValue(Organization.TYPE, Organization.TYPE_WORK);
				ItemField oneField = null;
				if(nIndex < fieldName.size()){
					oneField = fieldName.get(nIndex);
				}
				// On rows past the end of the company list oneField is null, so putDetailValues
				// leaves the company unset.
				putDetailValues(oneField, builder);
				
				if(nIndex < fieldTitle.size()){
					oneField = fieldTitle.get(nIndex);
				}else{
					oneField = null;
				}
				putFamilyName(oneField, builder);
				
				opts.add(builder.build());
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Fill name values to ContentValues
	 */
	private boolean fillNameValues(ArrayList<ItemField> fieldsArray, boolean bFirstSet, boolean bLastSet, ContentValues values){
		int size = fieldsArray.size();
		for (int nIndex = 0; nIndex < size; nIndex++) {
			ItemField field = fieldsArray.get(nIndex);
			values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			switch (field.type) {
			case 1:
				values.put(StructuredName.GIVEN_NAME, field.value.replace("\r\n","\n"));
				break;
			case 2:
				values.put(StructuredName.FAMILY_NAME, field.value.replace("\r\n","\n"));
				break;
			case 3:
				values.put(StructuredName.MIDDLE_NAME, field.value.replace("\r\n","\n"));
				break;
			case 5:
				// Type 5 supplies the given name only when the record has neither a type 1 nor a
				// type 2 field; the flags come from the whole record, so the result does not
				// depend on key order.
				if (!bFirstSet && !bLastSet) {
					values.put(StructuredName.GIVEN_NAME, field.value.replace("\r\n","\n"));
				}
				break;
			case 6:
				values.put(StructuredName.PREFIX, field.value.replace("\r\n","\n"));
				break;
			case 7:
				values.put(StructuredName.SUFFIX, field.value.replace("\r\n","\n"));
				break;
			case 8:
				values.put(StructuredName.PHONETIC_GIVEN_NAME, field.value.replace("\r\n","\n"));
				break;
			case 9:
				values.put(StructuredName.PHONETIC_MIDDLE_NAME, field.value.replace("\r\n","\n"));
				break;
			case 10:
				values.put(StructuredName.PHONETIC_FAMILY_NAME, field.value.replace("\r\n","\n"));
				break;
			}
		}
		return true;
	}
	
	/**
	 * Fill values to Photo array as ContentProviderOperation
	 */
	private boolean putPhotoFromJson(JSONObject objPhotos, ItemHolder objHolder) {
		String strPhoto = "";
		try {

			if (objPhotos.has("data15")) {
				strPhoto = objPhotos.getString("data15");
				byte[] bPhotoBuffer = null;
				if(strPhoto.startsWith("fditem_")){
					bPhotoBuffer = Base64.decode(ItemSerializer.readString(context, strPhoto),
							Base64.DEFAULT);
				}else{
					bPhotoBuffer = Base64.decode(strPhoto, Base64.DEFAULT);					
				}
				if (bPhotoBuffer != null && bPhotoBuffer.length > 0) {
					objHolder.index += bPhotoBuffer.length;
					ContentProviderOperation.Builder builder = ContentProviderOperation
							.newInsert(Data.CONTENT_URI);
					builder.withValueBackReference(Photo.RAW_CONTACT_ID,
							rawContactIndex);
					ContentValues values = new ContentValues();
					values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
					values.put(Photo.IS_SUPER_PRIMARY, 1);
					values.put(Photo.PHOTO, bPhotoBuffer);
					builder.withValues(values);
					pendingOps.add(builder.build());
				}
			}
			return true;
		} catch (Exception e) {
			LorriTorLog.logError(logTag, "putPhotoFromAndroid,Exception");
		}
		return false;
	}
	
	/**
	 * Add the operations of one item to the pending batch
	 */
	private int addItem(ItemRecord objItem, ItemHolder objHolder) {
		LorriTorLog.logDebug(logTag, "BEGIN TO ADD AN NEW CONTACT!");
		int nRet = 0;
		boolean bRet = true;
		String strNote = "";
		//10000 carries a contact exported from android as json
		if(objItem != null && objItem.itemsByType.containsKey(10000)){
			nRet = addItemOperations(objItem, objHolder);
		}
		else{
			if (objItem != null) {
				LorriTorLog.logInfo("G2Phonebook", "item size before:" + totalItemSize);							
				// index gets the record's own size figure and count its item count; every contact
				// built here also carries a raw-contact insert and a name insert besides its field
				// rows, and count is raised by 2.
				objHolder.index = objItem.computeTotalSize();							
				LorriTorLog.logInfo("G2Phonebook", "item size end:" + totalItemSize);
				objHolder.count = objItem.countItems();
				objHolder.count += 2;
			}
			
			ContentValues values = new ContentValues();
			// Marks where this contact's operations begin so a failure can cut back to it without
			// touching earlier contacts.
			int nStartOps = pendingOps.size();
			pendingBuilder = null;
			ArrayList<ItemField> organizationNameList = new ArrayList<ItemField>();
			ArrayList<ItemField> organizationTitleList = new ArrayList<ItemField>();
			boolean bLastname = false;
			boolean bFirstname = false;
			try {
				if (objItem != null) {
					Enumeration<Integer> keys;
		            if (objItem.itemsByType.containsKey(9006)) {
			            // Returns before any operation is queued, so nothing of this record is
			            // pending; callers other than addNewItem's 20019 check treat the code as
			            // non-fatal.
			            return 20004;
		            }
		            else {
	                    // noteLines is instance state also filled by putDetailValues and
	                    // addAddressOperations, so it must start empty for each contact.
	                    noteLines.clear();
	                    LorriTorLog.logError(logTag, "have item data");
	                    ArrayList<ItemField> fieldsArray;
	                    // Computed from the whole record before the loop so the type-5 rule in
	                    // fillNameValues does not depend on which key the loop visits first.
	                    bLastname = objItem.itemsByType.containsKey(2);
	                    bFirstname = objItem.itemsByType.containsKey(1);
	                    // Must run before any data row is built because it sets rawContactIndex,
	                    // which all of them back-reference.
	                    addRawContactOperation(pendingOps);
	                    for (keys = objItem.itemsByType.keys(); keys.hasMoreElements();) {
	                        Integer keyValue = keys.nextElement();
	                        fieldsArray = objItem.itemsByType.get(keyValue);
	
	                        //change \0 to ""
	                        int size = fieldsArray.size();
	                        for(int i = 0; i < size; i++){
	                            // NUL characters are removed in place, so the stored field values
	                            // themselves are changed.
	                            fieldsArray.get(i).value = fieldsArray.get(i).value.replaceAll("\0", "");
	                        }
	
	                        // Keys route by range: below 99 to the name row, 100 to 999 to phones,
	                        // 1000 to 1499 to emails, 1500 to 1999 to websites and 2000 to 2999 to
	                        // note lines. Key 99 matches none of these ranges nor any later test,
	                        // so it falls through to the final branch and becomes note lines.
	                        if (keyValue < 99) {
	                            bRet = fillNameValues(fieldsArray, bFirstname, bLastname, values);
	                        } else {
	                            if (keyValue > 99 && keyValue <= 999) {
	                                bRet = addPhoneOperations(fieldsArray, pendingOps);
	                            } else {
	                                if (keyValue > 999 && keyValue <= 1499) {
	                                    bRet = addEmailOperations(fieldsArray, pendingOps);
	                                } else {
	                                    if (keyValue > 1499 && keyValue <= 1999) {
	                                        bRet = addWebsiteOperations(fieldsArray, pendingOps);
	                                    } else {
	                                        if (keyValue > 1999 && keyValue <= 2999){
	                                            int nCount = fieldsArray.size();
	                                            for (int nIndex = 0; nIndex < nCount; nIndex++) {
	                                                String strValue = buildLabeledValue(fieldsArray
	                                                        .get(nIndex));
	                                                if (strValue.length() > 0) {
	                                                    noteLines.add(strValue);
	                                                }
	                                            }
	                                        } else {
	                                            if (keyValue == 4005) {
	                                                bRet = addNicknameOperations(fieldsArray,
	                                                        pendingOps);
	                                            } else if(keyValue == 4051){
	                                                            // Each value has the form kind;text. "nickname;Bob"
	                                                            // becomes a nickname row Bob, "x;Y" becomes a
	                                                            // labeled note line with text Y, "a;b;c" keeps only
	                                                            // "b", and a value with no semicolon uses the whole
	                                                            // value as both kind and text.
	                                                            ArrayList<ItemField> nicknameeArray = new ArrayList<ItemField>();
	                                                            ArrayList<ItemField> otherArray = new ArrayList<ItemField>();
	                                                            for(int nIndex = 0; nIndex < fieldsArray.size();nIndex++){
	                                                                ItemField tempField = fieldsArray.get(nIndex);
	                                                                ItemField subField = new ItemField();
	                                                                String[] phoneticArray = tempField.value.split(";");
	                                                                String strType = phoneticArray[0];
	                                                                if(phoneticArray.length >1){
	                                                                    subField.setStringValue(tempField.type, phoneticArray[1]);
	                                                                }else{
	                                                                    subField.setStringValue(tempField.type, phoneticArray[0]);
	                                                                }
	                                                                if(strType.contains("nickname")){
	                                                                    nicknameeArray.add(subField);
	                                                                }else{
	                                                                    otherArray.add(subField);
	                                                                }
	                                                            }
	                                                            
	                                                            if(nicknameeArray.size()>0){
	                                                                bRet = addNicknameOperations(nicknameeArray,pendingOps);
	                                                            }
	                                                            if(otherArray.size() >0){
	                                                                int nCount = otherArray.size();
	                                                                for(int nIndex = 0; nIndex < nCount; nIndex++){
	                                                                    String strValue = buildLabeledValue(otherArray.get(nIndex));
	                                                                    if(strValue.length() > 0){
	                                                                        noteLines.add(strValue);
	                                                                    }
	                                                                }
	                                                            }                                               
	                                                        }
	                                                else {
	                                                        if(keyValue >= 4023 && keyValue <= 4030){
	                                                            bRet = addImOperations(fieldsArray,pendingOps);
	                                                        }else if(keyValue >= 4031 && keyValue <= 4033) {
	                                                            // Company and title fields are only collected here;
	                                                            // the organization rows are built after the loop so
	                                                            // companies and titles from different keys can be
	                                                            // paired.
	                                                            organizationNameList.addAll(fieldsArray);
	                                                        }else if(keyValue == 4015){
	                                                            organizationTitleList.addAll(fieldsArray);                                          
	                                                        } else if(keyValue == 3002){
	                                                            // Type 3002 values are joined with no separator,
	                                                            // e.g. "ab" and "cd" give "abcd", and this text
	                                                            // starts the note.
	                                                            int nCount = fieldsArray.size();
	                                                            for(int nIndex = 0; nIndex < nCount; nIndex++){
	                                                                ItemField nField = fieldsArray.get(nIndex);
	                                                                if(nField != null){
	                                                                    strNote = strNote + nField.value;                                           
	                                                                }
	                                                            }
	                                                        }  else if (keyValue == 5103) {
	                                                            // Only the first field is read; its value is a key
	                                                            // whose stored Base64 text is decoded into the photo
	                                                            // row.
	                                                            ItemField oneField = fieldsArray.get(0);
	                                                            if (oneField != null) {
	                                                                String id = oneField.value;
	                                                                if (id != null && id.length() > 0) {
	                                                                    String base64 = ItemSerializer.readString(context, id);
	                                                                    addPhotoOperation(base64, pendingOps);
	                                                                }
	                                                            }
	                                                        } else if(keyValue >= 5100 && keyValue <= 5102){
	                                                            bRet = addAddressOperations(fieldsArray, pendingOps);
	                                                        }else if(keyValue == 4019 || keyValue == 4003){
	                                                            bRet = addEventOperations(fieldsArray, pendingOps);
	                                                        }		
	                                                        else if(keyValue == 9004){
	                                                            //9004 is skipped
	                                                        }else if(keyValue>= 4201 && keyValue <= 4203){
	                                                            bRet = addSipOperations(fieldsArray,pendingOps);
	                                                        }
	                                                        else {
					                                                // Every key not handled above becomes one labeled
					                                                // note line per field with a non-empty label and
					                                                // value.
					                                                int nCount = fieldsArray.size();
					                                                for (int nIndex = 0; nIndex < nCount; nIndex++) {
					                                                    String strValue = buildLabeledValue(fieldsArray
					                                                            .get(nIndex));
					                                                    if (strValue.length() > 0) {
					                                                        noteLines.add(strValue);
					                                                    }
					                                                }
				                                                }
	                                                    }
	                                            }
	                                        }
	                                    }
	                                }
	                            }
	                        // Any helper reporting false drops all of this contact's operations,
	                        // including its raw-contact insert, and stops the key loop.
	                        if (!bRet) {
	                            nRet = 20019;
	                            truncatePendingOps(nStartOps);
	                            break;
	                        }
	                    }
	                    if (nRet == 0) {	                        
	                        bRet = addOrganizationOperations(organizationNameList, organizationTitleList, pendingOps);
	                        if (!bRet) {
	                            nRet = 20019;
	                        }
	                    }
	
	                    //Add note to the end of contact
	                    if (nRet == 0) {
	                        bRet = true;
	                        // The note is the 3002 text, a newline if that text is non-empty, then
	                        // the note lines joined by newlines. Example: text "abc" and lines
	                        // "Home : x" and "Work : y" give "abc\nHome : x\nWork : y".
	                        if (noteLines != null && noteLines.size() > 0) {
	                            if (strNote.length() > 0) {
	                                strNote = strNote + "\n";
	                            }
	                            int nCount = noteLines.size();
	                            for (int nIndex = 0; nIndex < nCount; nIndex++) {
	                                if (nIndex == (nCount - 1)) {
	                                    strNote = strNote + noteLines.get(nIndex);
	                                } else {
	                                    strNote = strNote + noteLines.get(nIndex) + "\n";
	                                }
	                            }
	                            noteLines.clear();
	                            // 20034 marks that note lines were written; it is not 20019, so
	                            // addNewItem and rewriteFailedItems go on as for success.
	                            nRet = 20034;
	                        }
	                        if (strNote != null && strNote.length() != 0) {
	                            bRet = addNoteOperation(strNote.replace("\r\n", "\n"), pendingOps);
	                        }
	                        if (!bRet) {
	                            nRet = 20019;
	                        }
	                    }
	                }
	            }
				// The name row is queued last; its position does not matter because it reaches the
				// raw contact through the back reference. A record with no name field gets the
				// given name Unname so the contact has a name row.
				if (((nRet == 0) || (nRet == 20034)) && objItem != null) {
	                if (values.size() == 0) {
	                    values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
	                    values.put(StructuredName.GIVEN_NAME, "Unname");
	                }
	                ContentProviderOperation.Builder builder = ContentProviderOperation
	                        .newInsert(Data.CONTENT_URI);
	                builder.withValueBackReference(
	                        StructuredName.RAW_CONTACT_ID, rawContactIndex);
	                builder.withValues(values);
	                pendingOps.add(builder.build());
	            }
	            values.clear();
	        } catch (Exception e) {
	            LorriTorLog.logError(logTag, e.getMessage());
	            // Only this contact's operations are dropped; earlier contacts in the same batch
	            // stay pending.
	            truncatePendingOps(nStartOps);
	            e.printStackTrace();
	            nRet = 20019;
	        }
			
			LorriTorLog.logDebug(logTag, "END ADD AN NEW CONTACT!");
		}
		
		return nRet;
	}
	
	/**
	 * Removes entries from the end until the list holds size entries; a size at or above the
	 * current length removes nothing. Example: 17 pending with size 12 removes the last 5.
	 */
	private void truncatePendingOps(int size) {
		while (pendingOps.size() > size) {
			pendingOps.remove(pendingOps.size() - 1);
		}
	}
	
	/**
	 * Returns the _ID of the first non-deleted group with this title in the current account, or
	 * null when none is found or the query throws.
	 */
	private String queryGroupId(String strTitle) {
		Cursor cursor = null;
		String strRet = null;
		try {
			cursor = resolver
					.query(ContactsContract.Groups.CONTENT_URI,
							new String[] { ContactsContract.Groups._ID, },
							"title=? and deleted=? and (account_type=? and account_name=?)",
							new String[] { strTitle, "0", accountType,accountName }, null);
			if (cursor != null && cursor.moveToFirst()) {
				strRet = cursor.getString(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return strRet;
	}
	
	/**
	 * Sets the organization title from the field with CRLF turned into LF; a null field leaves the
	 * builder unchanged and returns true.
	 */
	private boolean putFamilyName(ItemField field,
			ContentProviderOperation.Builder opt) {
		boolean bRet = true;
		try {
			if(field != null){
				opt.withValue(Organization.TITLE, field.value.replace("\r\n",
					"\n"));
			}
		} catch (Exception e) {
			LorriTorLog.logError(logTag, e.getMessage());
			e.printStackTrace();
			bRet = false;
		}

		return bRet;
	}
	
	/**
	 * Queues one note row for the current raw contact; false only when building the operation
	 * throws.
	 */
	private boolean addNoteOperation(String key,
			ArrayList opts){
		boolean bRet = false;
		try {		
			ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(Data.CONTENT_URI);
			builder.withValueBackReference(Note.RAW_CONTACT_ID,
			this.rawContactIndex);		
			builder.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);			
			builder.withValue(Note.NOTE, key);
			opts.add(builder.build());
			bRet = true;
		} catch (Exception e) {
			LorriTorLog.logError(logTag, e.getMessage());
			e.printStackTrace();
		}
		return bRet;
	}
	
	/**
	 * Queues one email row per field: 1001 and 1004 become home, 1002 and 1005 work, 1403 mobile,
	 * and every other code other. An exception returns false, which makes addItem drop the
	 * contact.
	 */
	private boolean addEmailOperations(ArrayList<ItemField> fieldsArray, ArrayList opts){
		boolean bRet = false;
		try {
			int nCount = fieldsArray.size();
			for (int nIndex = 0; nIndex < nCount; nIndex++) {
				ItemField field = fieldsArray.get(nIndex);
	
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(Data.CONTENT_URI);
	
				builder.withValueBackReference(Email.RAW_CONTACT_ID,
						this.rawContactIndex);
	
				builder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
				builder.withValue(Email.DATA, field.value.replace("\r\n", "\n"));
	
				switch (field.type) {
				case 1001:
				case 1004:
					builder.withValue(Email.TYPE, Email.TYPE_HOME);
					break;
				case 1002:
				case 1005:
					builder.withValue(Email.TYPE, Email.TYPE_WORK);
					break;
				case 1403:
					builder.withValue(Email.TYPE,Email.TYPE_MOBILE);
						break;
				default: {
					builder.withValue(Email.TYPE, Email.TYPE_OTHER);
					break;
				}
				}
				opts.add(builder.build());
			}
			bRet = true;
		} catch (Exception e) {
			LorriTorLog.logError(logTag, e.getMessage());
			e.printStackTrace();
		}
		return bRet;
	}
	
	/**
	 * Inserts the group right away through the resolver, outside the pending batch, so the group
	 * exists even if the batch later fails. The title is also stored as the group notes. True only
	 * means the insert did not throw; callers re-query to learn the new id.
	 */
	private boolean createGroup(String strTitle){
		boolean bRet = false;
		try{
			Uri uri = ContactsContract.Groups.CONTENT_URI;
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Groups.ACCOUNT_NAME, accountName);
			values.put(ContactsContract.Groups.ACCOUNT_TYPE, accountType);
			values.put(ContactsContract.Groups.TITLE,strTitle);		
			values.put(ContactsContract.Groups.NOTES,strTitle);
			
			resolver.insert(uri, values);
			bRet = true;
		}catch(Exception e){			
			e.printStackTrace();
		}
		return bRet;
	}
	
	/**
	 * Queues one website row per field: 1500 becomes home, 1501 work, and every other code other.
	 */
	private boolean addWebsiteOperations(ArrayList<ItemField> fieldsArray, ArrayList opts){
		boolean bRet = false;
		try {
			int nCount = fieldsArray.size();
			for (int nIndex = 0; nIndex < nCount; nIndex++) {
				ItemField field = fieldsArray.get(nIndex);
	
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(Data.CONTENT_URI);
	
				builder.withValueBackReference(Website.RAW_CONTACT_ID,
						this.rawContactIndex);
	
				builder.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
				builder.withValue(Website.URL, field.value.replace("\r\n", "\n"));
	
				switch (field.type) {
				case 1500:
					builder.withValue(Website.TYPE, Website.TYPE_HOME);
					break;
				case 1501:
					builder.withValue(Website.TYPE, Website.TYPE_WORK);
					break;
				default: {
					builder.withValue(Website.TYPE, Website.TYPE_OTHER);
					break;
				}
				}
				opts.add(builder.build());
			}
			bRet = true;
		} catch (Exception e) {
			LorriTorLog.logError(logTag, e.getMessage());
			e.printStackTrace();
		}
		return bRet;
	}
	
	/**
	 * JSON counterpart of addRawContactOperation: sets rawContactIndex to the new operation's
	 * position, copies starred (default "0") and custom_ringtone, and adds account columns for a
	 * non-empty non-native type. Both values are cast to String, so any other JSON type throws and
	 * is logged with false.
	 */
	private boolean putRawContactFromJson(JSONObject objItems) {
		boolean bRet = false;
		try {
			String strStarred = "0";
			if (objItems.has("starred")) {
				strStarred = (String) objItems.get("starred");
			}
			String strRingtone = null;
			if (objItems.has("custom_ringtone")) {
				strRingtone = (String) objItems.get("custom_ringtone");
			}			
			Builder builder = null;

			if (android.os.Build.VERSION.SDK_INT >= 11) {
				builder = ContentProviderOperation
						.newInsert(RawContacts.CONTENT_URI)
						.withValue(RawContacts.STARRED, strStarred)
						.withValue(RawContacts.CUSTOM_RINGTONE, strRingtone)
						.withValue(RawContacts.DISPLAY_NAME_PRIMARY, "");
			} else {
				builder = ContentProviderOperation
						.newInsert(RawContacts.CONTENT_URI)
						.withValue(RawContacts.STARRED, strStarred)
						.withValue(RawContacts.CUSTOM_RINGTONE, strRingtone)
						.withValue(RawContacts.DISPLAY_NAME_PRIMARY, "");
			}
			if (this.accountType.length() > 0
					&& (!this.accountType
							.equalsIgnoreCase("native"))) {
				builder.withValue(RawContacts.ACCOUNT_TYPE, this.accountType)
						.withValue(RawContacts.ACCOUNT_NAME, this.accountName);
			}
			this.rawContactIndex =  pendingOps.size();
			pendingOps.add(builder.build());
			bRet = true;
		} catch (Exception e) {
			LorriTorLog.logError(logTag,  e.getMessage());
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * Queues one SIP address row per field: 4201 becomes home, 4202 work, and 4203 or any other
	 * code other.
	 */
	private boolean addSipOperations(ArrayList<ItemField> fieldsArray, ArrayList opts){
		boolean bRet = false;
		try {
			int nCount = fieldsArray.size();
			for (int nIndex = 0; nIndex < nCount; nIndex++) {
				ItemField field = fieldsArray.get(nIndex);
	
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(Data.CONTENT_URI);
	
				builder.withValueBackReference(SipAddress.RAW_CONTACT_ID,
						this.rawContactIndex);
	
				builder.withValue(Data.MIMETYPE, SipAddress.CONTENT_ITEM_TYPE);
				builder.withValue(SipAddress.SIP_ADDRESS, field.value.replace("\r\n",
						"\n"));
				switch(field.type){
				case 4201:
					builder.withValue(SipAddress.TYPE, SipAddress.TYPE_HOME);
					break;
				case 4202:
					builder.withValue(SipAddress.TYPE, SipAddress.TYPE_WORK);
					break;
				default:
					builder.withValue(SipAddress.TYPE, SipAddress.TYPE_OTHER);
					break;
				}
				opts.add(builder.build());
			}
			bRet = true;
		} catch (Exception e) {
			LorriTorLog.logError(logTag, e.getMessage());
			e.printStackTrace();
		}
		return bRet;
	}
	
	/**
	 * The nickname entry is a single JSON object, not an array, whose data1 becomes one nickname
	 * row; no nickname key returns true without queuing anything.
	 */
	private boolean putNicknameFromJson(JSONObject obj) {
		boolean bRet = true;
		if (obj.has("nickname")) {
			try {			
				String strNickname = obj.getJSONObject("nickname").getString("data1");			
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
		        .withValueBackReference( Nickname.RAW_CONTACT_ID, rawContactIndex)
				.withValue( Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE)
		        .withValue(Nickname.NAME,strNickname)
		        .withValue(Nickname.TYPE, Nickname.TYPE_DEFAULT);	
				pendingOps.add(builder.build());
			} catch (Exception e) {
				LorriTorLog.logError(logTag,
						"putNickNameFromAndroid,Exception");
				e.printStackTrace();
				bRet = false;
			}
		}
		return bRet;
	}
	
	/**
	 * Queues one IM row per field with type other and a protocol taken from the code, 4023 through
	 * 4030. addItem routes only 4023 to 4030 here; the default branch replaces the type with a
	 * custom one and a label from idMap.
	 */
	private boolean addImOperations(ArrayList<ItemField> fieldsArray, ArrayList opts){
		boolean bRet = false;
		try {
			int nCount = fieldsArray.size();
			for (int nIndex = 0; nIndex < nCount; nIndex++) {
				ItemField field = fieldsArray.get(nIndex);
	
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(Data.CONTENT_URI);
	
				builder.withValueBackReference(Im.RAW_CONTACT_ID,
						this.rawContactIndex);
	
				builder.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
				builder.withValue(Im.DATA, field.value.replace("\r\n", "\n"));
				builder.withValue(Im.TYPE, Im.TYPE_OTHER);
				
				switch (field.type) {
				case 4023:
					builder.withValue(Im.PROTOCOL,Im.PROTOCOL_AIM);
					break;
				case 4024:
					builder.withValue(Im.PROTOCOL,Im.PROTOCOL_MSN);
					break;
				case 4025:
					builder.withValue(Im.PROTOCOL,Im.PROTOCOL_YAHOO);
					break;
				case 4026:
					builder.withValue(Im.PROTOCOL,Im.PROTOCOL_SKYPE);
					break;
				case 4027:
					builder.withValue(Im.PROTOCOL,Im.PROTOCOL_QQ);
					break;
				case 4028:
					builder.withValue(Im.PROTOCOL,Im.PROTOCOL_GOOGLE_TALK);
					break;
				case 4029:
					builder.withValue(Im.PROTOCOL,Im.PROTOCOL_ICQ);
					break;
				case 4030:
					builder.withValue(Im.PROTOCOL,Im.PROTOCOL_JABBER);
					break;
				default:
				{
					builder.withValue(Im.TYPE, Im.TYPE_CUSTOM);
					builder.withValue(Im.LABEL, resources.getString(this.idMap.getResourceId(field.type)));
					break;
				}
				}
				opts.add(builder.build());
			}
			bRet = true;
		} catch (Exception e) {
			LorriTorLog.logError(logTag, e.getMessage());
			e.printStackTrace();
		}
		return bRet;
	}
	
	/**
	 * All entries of the structuredname array are merged into one ContentValues, so with two
	 * entries giving data2 "A" then "B" the given name is B. One name row is queued if the key
	 * exists. The method returns true even when an exception stops it, in which case no name row
	 * is queued.
	 */
	private boolean putStructuredNameFromJson(JSONObject objStructuredName) {
		try {
			if (objStructuredName.has("structuredname")) {
				JSONArray namearray = objStructuredName
						.getJSONArray("structuredname");
				ContentValues values = new ContentValues();
				values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
				for (int i = 0; i < namearray.length(); i++) {
					JSONObject obj = (JSONObject) namearray.get(i);
					if (obj.has("data1")) {
						String strDisplayName = (String) obj.get("data1");
						values.put(StructuredName.DISPLAY_NAME, strDisplayName);
					}
					if (obj.has("data2")) {
						String strGivenName = (String) obj.get("data2");
						values.put(StructuredName.GIVEN_NAME, strGivenName);
					}
					if (obj.has("data3")) {
						String strFamilyName = (String) obj.get("data3");
						values.put(StructuredName.FAMILY_NAME, strFamilyName);
					}
					if (obj.has("data4")) {
						String strPrefix = (String) obj.get("data4");
						values.put(StructuredName.PREFIX, strPrefix);
					}
					if (obj.has("data5")) {
						String strMiddleName = (String) obj.get("data5");
						values.put(StructuredName.MIDDLE_NAME, strMiddleName);
					}
					if (obj.has("data6")) {
						String strSuffix = (String) obj.get("data6");
						values.put(StructuredName.SUFFIX, strSuffix);
					}
					if (obj.has("data7")) {
						String strGivenNamePhonetic = (String) obj.get("data7");
						values.put(StructuredName.PHONETIC_GIVEN_NAME,
								strGivenNamePhonetic);
					}
					if (obj.has("data8")) {
						String strMiddleNamePhonetic = (String) obj.get("data8");
						values.put(StructuredName.PHONETIC_MIDDLE_NAME,
								strMiddleNamePhonetic);
					}
					if (obj.has("data9")) {
						String strFamilyNamePhonetic = (String) obj.get("data9");
						values.put(StructuredName.PHONETIC_FAMILY_NAME,
								strFamilyNamePhonetic);
					}
				}
				
				pendingOps.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactIndex)
					.withValues(values).build());
			}
		} catch (Exception e) {
			LorriTorLog.logError(logTag, "putStructuredNameFromAndroid,Exception");
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Queues one nickname row of the default type per field; on an exception the rows already
	 * added stay in opts and false is returned, which makes addItem drop the whole contact.
	 */
	private boolean addNicknameOperations(ArrayList<ItemField> fieldsArray, ArrayList opts){
		boolean bRet = false;
		try {
			int size = fieldsArray.size();
			for (int nIndex = 0; nIndex< size; nIndex++) {
				ItemField field = fieldsArray.get(nIndex);
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(Data.CONTENT_URI);
				builder.withValueBackReference(Nickname.RAW_CONTACT_ID,
						this.rawContactIndex);
				builder.withValue(Data.MIMETYPE,Nickname.CONTENT_ITEM_TYPE);
				builder.withValue(Nickname.NAME,field.value.replace("\r\n", "\n"));
				builder.withValue(Nickname.TYPE, Nickname.TYPE_DEFAULT);
				opts.add(builder.build());
			}
			bRet = true;
		} catch (Exception e) {
			//failure is reported through the return value only
		}
		return bRet;
	}
	
	/**
	 * Queues one phone row per number entry, resetting type, label and number for each so a
	 * missing key gives 0 or an empty string rather than the previous entry's value. Dashes are
	 * removed from the number; data2 must be a JSON integer because of the Integer cast.
	 */
	private boolean putNumberFromJson(JSONObject objNumber) {
		String strNumber = "";
		String strLabel = "";
		int nType = 0;
		boolean bRet = true;

		try {
			if (objNumber.has("number")) {
				JSONArray numberarray = objNumber.getJSONArray("number");
				for (int i = 0; i < numberarray.length(); i++) {
					JSONObject obj = (JSONObject) numberarray.get(i);
					nType = 0;
					strLabel = "";
					strNumber = "";
					if (obj.has("data2")) {
						nType = (Integer) obj.get("data2");
					}
					if (obj.has("data3")) {
						strLabel = (String) obj.get("data3");
					}
					if (obj.has("data1")) {
						strNumber = (String) obj.get("data1");
						strNumber = strNumber.replace("-", "");
					}
					ContentProviderOperation.Builder builder = ContentProviderOperation
							.newInsert(Data.CONTENT_URI);
					builder.withValueBackReference(Phone.RAW_CONTACT_ID,
							rawContactIndex);
					builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
					builder.withValue(Phone.NUMBER, strNumber);
					builder.withValue(Phone.TYPE, nType);
					builder.withValue(Phone.LABEL, strLabel);
					pendingOps.add(builder.build());
				}
			}
		} catch (Exception e) {
			LorriTorLog.logError(logTag,  "putNumberFromAndroid,Exception");
			e.printStackTrace();
			bRet = false;
		}
		return bRet;
	}
	
	/**
	 * Queues one event row per field that has a value and parses to a real date. Dashes and colons
	 * are removed first, so "1990-05-17T08:30:00" reaches parseTime as "19900517T083000" and
	 * "1990-05-17" as "19900517"; both are stored as "1990-05-17". Type 4003 becomes a birthday,
	 * 4019 an anniversary, anything else other.
	 */
	private boolean addEventOperations(ArrayList<ItemField> fieldsArray, ArrayList opts){
		boolean bRet = false;
		try{
		int size = fieldsArray.size();
		for (int nIndex = 0; nIndex < size; nIndex++) {
			ItemField field = fieldsArray.get(nIndex);
			if (field.value == null || field.value.length() <= 0) {
				continue;
			}			
			Time date = parseTime(field.value.replace("-", "").replace(":", ""),null);
			// A failed parse leaves the Time cleared, with day 0.
			if (date == null || date.monthDay == 0) {
				continue;
			}
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(Data.CONTENT_URI);
			builder.withValueBackReference(Event.RAW_CONTACT_ID,this.rawContactIndex);
			builder.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
			builder.withValue(Event.START_DATE, formatEventDate(date));
			switch (field.type) {
			case 4003:
				builder.withValue(Event.TYPE,
						Event.TYPE_BIRTHDAY);
				break;
			case 4019:
				builder.withValue(Event.TYPE,
						Event.TYPE_ANNIVERSARY);
				break;
			default:
				builder.withValue(Event.TYPE, Event.TYPE_OTHER);
			}
			opts.add(builder.build());
		}
		bRet = true;
		}catch(Exception e){
			LorriTorLog.logError(logTag, e.getMessage());
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * Queues one email row per entry of the email array with the type, address and label read from
	 * data2, data1 and data3.
	 */
	private boolean putEmailFromJson(JSONObject objEmail) {
		boolean bRet = true;
		String strEmail = "";
		int nType = 0;
		String strLabel = "";
		try {
			if (objEmail.has("email")) {
				JSONArray emailarray = objEmail.getJSONArray("email");
				for (int i = 0; i < emailarray.length(); i++) {
					JSONObject obj = (JSONObject) emailarray.get(i);
					if (obj.has("data2")) {
						nType = (Integer) obj.get("data2");
					}
					if (obj.has("data1")) {
						strEmail = (String) obj.get("data1");
					}
					if (obj.has("data3")) {
						strLabel = (String) obj.get("data3");
					}
					ContentProviderOperation.Builder builder = ContentProviderOperation
							.newInsert(Data.CONTENT_URI);
					builder.withValueBackReference(Email.RAW_CONTACT_ID,
							rawContactIndex);
					builder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
					builder.withValue(Email.DATA, strEmail);
					builder.withValue(Email.TYPE, nType);
					builder.withValue(Email.LABEL, strLabel);
					pendingOps.add(builder.build());
				}
			}
		} catch (Exception e) {
			LorriTorLog.logError(logTag,  "putEmailFromAndroid,Exception");
			e.printStackTrace();
			bRet = false;
		}
		return bRet;
	}
	
	/**
	 * Queues one postal row per field: 5100 home, 5101 work, 5102 other, and any other code
	 * returns false at once. For each address part the first child fills its column; further
	 * children of that part and children of unknown types become labeled lines collected into one
	 * note line headed by the address type's label, e.g. two street children give the first as the
	 * street and the second under that header in the note.
	 */
	private boolean addAddressOperations(ArrayList<ItemField> fieldsArray, ArrayList opts){
		boolean bRet = false;
		try {
			for(int nIndex = 0; nIndex < fieldsArray.size(); nIndex++){
				ItemField field = fieldsArray.get(nIndex);
				
				ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(Data.CONTENT_URI);
	
				builder.withValueBackReference(StructuredPostal.RAW_CONTACT_ID,this.rawContactIndex);
				
				builder.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
					
				if(field.type == 5100){
					builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
				}else if(field.type == 5101){
					builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
					}else if(field.type == 5102){
						builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_OTHER);
					}
				else{
						return false;
				}
				StringBuffer sb = new StringBuffer();
				boolean bStreet = false;
				boolean bCity = false;
				boolean bState = false;
				boolean bCountry = false;
				boolean bPostcode = false;
				//The first value of each part is stored, the others go to the note
				for(int j = 0; j < field.children.size(); j++){
					ItemField subField = (ItemField) field.children.get(j);
					switch(subField.type){
					case 2002:
					case 2010:
					case 2032:
					{
						if (!bStreet) {
							builder.withValue(StructuredPostal.STREET,
									subField.value.replace("\r\n", "\n"));
							bStreet = true;
						} else {
							String strValue = buildLabeledValue(subField);
							if (strValue != null && strValue.length() > 0) {
								sb.append(strValue);
								sb.append("\n");
							}
						}
						break;
					}
					case 2004:
					case 2012:
					case 2034:
					{
						if (!bCity) {
							builder.withValue(StructuredPostal.CITY,
									subField.value.replace("\r\n", "\n"));
							bCity = true;
						} else {
							String strValue = buildLabeledValue(subField);
							if (strValue != null && strValue.length() > 0) {
								sb.append(strValue);
								sb.append("\n");
							}
						}
						break;
					}
					case 2005:
					case 2007:
					case 2013:
					case 2015:
					case 2035:
					case 2037:
					{
						if (!bState) {
							builder.withValue(StructuredPostal.REGION,
									subField.value.replace("\r\n", "\n"));
							bState = true;
						} else {
							String strValue = buildLabeledValue(subField);
							if (strValue != null && strValue.length() > 0) {
								sb.append(strValue);
								sb.append("\n");
							}
						}
						break;
					}
					case 2006:
					case 2014:
					case 2036:
					{
						if (!bPostcode) {
							builder.withValue(StructuredPostal.POSTCODE,
									subField.value.replace("\r\n", "\n"));
							bPostcode = true;
						} else {
							String strValue = buildLabeledValue(subField);
							if (strValue != null && strValue.length() > 0) {
								sb.append(strValue);
								sb.append("\n");
							}
						}
						break;
					}
					case 2008:
					case 2016:
					case 2038:
					{
						if (!bCountry) {
							builder.withValue(StructuredPostal.COUNTRY,
									subField.value.replace("\r\n", "\n"));
							bCountry = true;
						} else {
							String strValue = buildLabeledValue(subField);
							if (strValue != null && strValue.length() > 0) {
								sb.append(strValue);
								sb.append("\n");
							}
						}
						break;
					}
					default:
					{
						String strValue = buildLabeledValue(subField);
						if (strValue != null && strValue.length() > 0) {
							sb.append(strValue);
							sb.append("\n");
						}
						break;
					}
					}
				}	
				// The last character of the buffer is the trailing newline appended after the
				// final line, so it is cut before the text joins noteLines.
				if(sb.length() >0){
					String strTypeValue = resources.getString(this.idMap.getResourceId(field.type)) + "\n";
					strTypeValue += sb.substring(0, sb.length()-1).toString();
					LorriTorLog.logDebug(logTag, strTypeValue);
					noteLines.add(strTypeValue);
				}
				opts.add(builder.build());
			}	
			bRet = true;
		} catch (Exception e) {
			LorriTorLog.logError(logTag, e.getMessage());
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * Queues one website row per entry of the website array with type, URL and label from data2,
	 * data1 and data3.
	 */
	private boolean putWebsiteFromJson(JSONObject objWebsite) {
		boolean bRet = true;
		String strWebsite = "";
		int nType = 0;
		String strLabel = "";
		try {
			if (objWebsite.has("website")) {
				JSONArray websitearray = objWebsite.getJSONArray("website");
				for (int i = 0; i < websitearray.length(); i++) {
					JSONObject obj = (JSONObject) websitearray.get(i);
					if (obj.has("data2")) {
						nType = (Integer) obj.get("data2");
					}
					if (obj.has("data1")) {
						strWebsite = (String) obj.get("data1");
					}
					if (obj.has("data3")) {
						strLabel = (String) obj.get("data3");
					}
					ContentProviderOperation.Builder builder = ContentProviderOperation
							.newInsert(Data.CONTENT_URI);
					builder.withValueBackReference(Website.RAW_CONTACT_ID,
							rawContactIndex);
					builder.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
					builder.withValue(Website.LABEL, strLabel);
					builder.withValue(Website.URL, strWebsite);
					builder.withValue(Website.TYPE, nType);
					pendingOps.add(builder.build());
				}
			}
		} catch (Exception e) {
			LorriTorLog.logError(logTag,  "putWebsiteFromAndroid,Exception");
			e.printStackTrace();
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Queues one IM row per entry: data1 address, data2 type, data5 protocol, data3 label, and
	 * data6 written as the custom protocol.
	 */
	private boolean putImFromJson(JSONObject objIm) {
		boolean bRet = true;
		String strIm = "";
		int nType = 0;
		int nProtocol = 0;
		String strLabel = "";
		String strNickname = "";
		try {
			if (objIm.has("im")) {
				JSONArray imarray = objIm.getJSONArray("im");
				for (int i = 0; i < imarray.length(); i++) {
					JSONObject obj = (JSONObject) imarray.get(i);
					if (obj.has("data2")) {
						nType = (Integer) obj.get("data2");
					}
					if (obj.has("data5")) {
						nProtocol = (Integer) obj.get("data5");
					}
					if (obj.has("data1")) {
						strIm = obj.getString("data1");
					}
					if (obj.has("data3")) {
						strLabel = obj.getString("data3");
					}
					if (obj.has("data6")) {
						strNickname = obj.getString("data6");
					}
					ContentProviderOperation.Builder builder = ContentProviderOperation
							.newInsert(Data.CONTENT_URI);
					builder.withValueBackReference(Im.RAW_CONTACT_ID,
							rawContactIndex);
					builder.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
					builder.withValue(Im.DATA, strIm);
					builder.withValue(Im.TYPE, nType);
					builder.withValue(Im.PROTOCOL, nProtocol);
					builder.withValue(Im.CUSTOM_PROTOCOL, strNickname);
					builder.withValue(Im.LABEL, strLabel);
					pendingOps.add(builder.build());
				}
			}
		} catch (Exception e) {
			LorriTorLog.logError(logTag,  "putImFromAndroid,Exception");
			e.printStackTrace();
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Queues one postal row per entry; each of data2 through data10 that is present sets its
	 * column, and absent keys leave the column unset.
	 */
	private boolean putPostalFromJson(JSONObject objStructuredPostal) {
		boolean bRet = true;
		try {
			if (objStructuredPostal.has("structuredpostal")) {
				JSONArray postalarray = objStructuredPostal
						.getJSONArray("structuredpostal");
				for (int i = 0; i < postalarray.length(); i++) {
					JSONObject obj = (JSONObject) postalarray.get(i);
					ContentProviderOperation.Builder builder = ContentProviderOperation
							.newInsert(Data.CONTENT_URI);
					builder.withValueBackReference(
							StructuredPostal.RAW_CONTACT_ID, rawContactIndex);
					builder.withValue(Data.MIMETYPE,
							StructuredPostal.CONTENT_ITEM_TYPE);
					if (obj.has("data2")) {
						int nType = (Integer) obj.get("data2");
						builder.withValue(StructuredPostal.TYPE, nType);
					}
					if (obj.has("data3")) {
						String strLabel = (String) obj.get("data3");
						builder.withValue(StructuredPostal.LABEL, strLabel);
					}
					if (obj.has("data4")) {
						String strStreet = (String) obj.get("data4");
						builder.withValue(StructuredPostal.STREET, strStreet);
					}
					if (obj.has("data5")) {
						String strPobox = (String) obj.get("data5");
						builder.withValue(StructuredPostal.POBOX, strPobox);
					}
					if (obj.has("data6")) {
						String strNeighborhood = (String) obj.get("data6");
						builder.withValue(StructuredPostal.NEIGHBORHOOD,
								strNeighborhood);
					}
					if (obj.has("data7")) {
						String strCity = (String) obj.get("data7");
						builder.withValue(StructuredPostal.CITY, strCity);
					}
					if (obj.has("data8")) {
						String strRegion = (String) obj.get("data8");
						builder.withValue(StructuredPostal.REGION, strRegion);
					}
					if (obj.has("data9")) {
						String strPostcode = (String) obj.get("data9");
						builder.withValue(StructuredPostal.POSTCODE, strPostcode);
					}
					if (obj.has("data10")) {
						String strCountry = (String) obj.get("data10");
						builder.withValue(StructuredPostal.COUNTRY, strCountry);
					}
					pendingOps.add(builder.build());
				}
			}
		} catch (Exception e) {
			LorriTorLog.logError(logTag,  "putStructuredPostalFromAndroid,Exception");
			e.printStackTrace();
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Queues one organization row per entry, starting with type work, which data2 replaces when
	 * present. On the manufacturer checked here the department is not stored in its column but
	 * added to extraNotes with the department label, and so ends up in the note.
	 */
	private boolean putOrganizationFromJson(JSONObject objOrganization) {
		boolean bRet = true;
		try {
			if (objOrganization.has("organization")) {
				JSONArray orgarray = objOrganization
						.getJSONArray("organization");
				for (int i = 0; i < orgarray.length(); i++) {
					JSONObject obj = (JSONObject) orgarray.get(i);
					
					ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(Data.CONTENT_URI);
					builder.withValueBackReference(Organization.RAW_CONTACT_ID,rawContactIndex);
					builder.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
					builder.withValue(Organization.TYPE, Organization.TYPE_WORK);
					if (obj.has("data1")) {
						String strCompany = (String) obj.get("data1");
						builder.withValue(Organization.COMPANY, strCompany);
					}
					if (obj.has("data2")) {
						int nType = (Integer) obj.get("data2");
						builder.withValue(Organization.TYPE, nType);
					}
					
					if (obj.has("data3")) {
						String strLabel = (String) obj.get("data3");
						builder.withValue(Organization.LABEL, strLabel);
					}
					if (obj.has("data4")) {
						String strTitle = (String) obj.get("data4");
						builder.withValue(Organization.TITLE, strTitle);
					}
					if (obj.has("data5")) {
						String strDepartment = (String) obj.get("data5");
						if (Build.MANUFACTURER.equalsIgnoreCase("asus")){
							extraNotes.add(resources.getString(R.string.IDS_DEPARTMENT) + " : " + strDepartment);
						}else{
							builder.withValue(Organization.DEPARTMENT, strDepartment);
						}
					}
					if (obj.has("data6")) {
						String strJobdescription = (String) obj.get("data6");
						builder.withValue(Organization.JOB_DESCRIPTION,
								strJobdescription);
					}
					if (obj.has("data7")) {
						String strSymbol = (String) obj.get("data7");
						builder.withValue(Organization.SYMBOL, strSymbol);
					}
					if (obj.has("data8")) {
						String strPhoneticname = (String) obj.get("data8");
						builder.withValue(Organization.PHONETIC_NAME,
								strPhoneticname);
					}
					if (obj.has("data9")) {
						String strLocation = (String) obj.get("data9");
						builder.withValue(Organization.OFFICE_LOCATION,
								strLocation);
					}
					
					pendingOps.add(builder.build());
				}
			}
		} catch (Exception e) {
			LorriTorLog.logError(logTag,  "putOrganizationFromAndroid,Exception");
			e.printStackTrace();
			bRet = false;
		}
		return bRet;
	}

	/**
	 * On devices matched by excludedVendors each event's data1 becomes an "Event : ..." entry in
	 * extraNotes and no event rows are queued. Elsewhere one event row per entry is queued with
	 * data1 stored as the start date as given, without the reformatting addEventOperations
	 * applies.
	 */
	private boolean putEventFromJson(JSONObject objEvent) {
		boolean bRet = true;
		String strEvent = "";
		int nType = 0;
		String strLabel = "";
		try {
			if (objEvent.has("event")) {
				JSONArray eventarray = objEvent.getJSONArray("event");
				
				String strMANUFACTURER =   Build.MANUFACTURER;
				String strMODEL =  Build.MODEL ;
				LorriTorLog.logDebug(logTag, String.format("putEventFromAndroid(), MANUFACTURER:(%s), MODEL:(%s)", strMANUFACTURER, strMODEL));
				String strMANUFACTURER_MODEL = String.format("%s--;", strMANUFACTURER).toLowerCase();
				String strMANUFACTURER_MODEL_MODEL = String.format("%s--%s;", strMANUFACTURER, strMODEL).toLowerCase();
				if (excludedVendors.contains(strMANUFACTURER_MODEL) || excludedVendors.contains(strMANUFACTURER_MODEL_MODEL)) {
					for (int i = 0; i < eventarray.length(); i++) {
						JSONObject obj = (JSONObject) eventarray.get(i);
						if (obj.has("data1")) {
							strEvent = (String) obj.get("data1");
						}
						extraNotes.add("Event : " + strEvent);
					}
					return true;
				}
				
				for (int i = 0; i < eventarray.length(); i++) {
					JSONObject obj = (JSONObject) eventarray.get(i);
					if (obj.has("data2")) {
						nType = (Integer) obj.get("data2");
					}
					if (obj.has("data1")) {
						strEvent = (String) obj.get("data1");
					}
					if (obj.has("data3")) {
						strLabel = (String) obj.get("data3");
					}

					ContentProviderOperation.Builder builder = ContentProviderOperation
							.newInsert(Data.CONTENT_URI);
					builder.withValueBackReference(Event.RAW_CONTACT_ID,
							rawContactIndex);
					builder.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
					builder.withValue(Event.START_DATE, strEvent);
					builder.withValue(Event.LABEL, strLabel);
					builder.withValue(Event.TYPE, nType);
					pendingOps.add(builder.build());
				}
			}
		} catch (Exception e) {
			LorriTorLog.logError(logTag,  "putEventFromAndroid,Exception");
			e.printStackTrace();
			bRet = false;
		}
		return bRet;
	}
	
	/**
	 * Queues one SIP address row per entry of the sipaddress array; exceptions are only logged and
	 * the method returns true in every case.
	 */
	private boolean putSipFromJson(JSONObject objSip){
		String strSip = "";
		String strLabel = "";
		int nType = 0;
		try{
			if(objSip.has("sipaddress")){
				JSONArray sipAddressArray = objSip.getJSONArray("sipaddress");
				for(int i =0 ; i<sipAddressArray.length();i++){
					JSONObject obj = (JSONObject)sipAddressArray.get(i);
					if(obj.has("data2")){
						nType = (Integer)obj.get("data2");
					}
					if(obj.has("data3")){
						strLabel = (String)obj.get("data3");
					}
					if(obj.has("data1")){
						strSip = (String)obj.get("data1");
					}
					Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(SipAddress.RAW_CONTACT_ID, rawContactIndex)
					.withValue(Data.MIMETYPE, SipAddress.CONTENT_ITEM_TYPE)
					.withValue(SipAddress.TYPE,nType)
					.withValue(SipAddress.LABEL, strLabel)
					.withValue(SipAddress.SIP_ADDRESS,strSip);
					pendingOps.add(builder.build());
				}
			}
		}catch(Exception e){
			LorriTorLog.logError(logTag,  "putSipaddressFromAndroid,Exception");
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * The object's top-level data1 is the note text and is put first, ahead of the group, event
	 * and department lines collected in extraNotes; all entries are joined with newlines into a
	 * single note row. No row is queued when extraNotes ends up empty.
	 */
	private boolean putNoteFromJson(JSONObject objItems) {
		boolean bRet = false;
		String strNote = "";
		ContentProviderOperation.Builder builder = null;

		try {
			if (objItems.has("data1")) {
				strNote = (String) objItems.get("data1");
				extraNotes.add(0, strNote);
			}
			
			if (extraNotes.size() > 0) {
				StringBuilder strBuilder = new StringBuilder();
				for (int index = 0; index < extraNotes.size(); index++) {
					String tempString = extraNotes.get(index);
					if (index == extraNotes.size() - 1) {
						strBuilder.append(tempString);
					} else {
						strBuilder.append(tempString + "\n");
					}
				}
				builder = ContentProviderOperation
						.newInsert(Data.CONTENT_URI);
				builder.withValueBackReference(Note.RAW_CONTACT_ID,
						this.rawContactIndex);
				builder.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
				builder.withValue(Note.NOTE, strBuilder.toString());
				pendingOps.add(builder.build());
			}
			bRet = true;
		} catch (Exception e) {
			LorriTorLog.logError(logTag,  "putNoteFromAndroid,Exception");
			e.printStackTrace();
			bRet = false;
		}
		return bRet;
	}

	/**
	 * On devices matched by excludedGroupVendors each group title becomes a "Group : ..." line in
	 * extraNotes and no membership is written. Elsewhere each title is looked up in the current
	 * account, created through createGroup if missing and looked up again; every id found gets a
	 * group membership row for the current raw contact. An entry with no title key keeps the title
	 * read for the entry before it.
	 */
	private boolean putGroupsFromJson(JSONObject objGroups) {
		boolean bRet = false;
		try{
			if(objGroups.has("groups")){
				JSONArray groupArray = objGroups.getJSONArray("groups");
				String strMANUFACTURER =   Build.MANUFACTURER;
				String strMODEL =  Build.MODEL ;
				LorriTorLog.logDebug(logTag, String.format("putEventFromAndroid(), MANUFACTURER:(%s), MODEL:(%s)", strMANUFACTURER, strMODEL));
				String strMANUFACTURER_MODEL = String.format("%s--;", strMANUFACTURER).toLowerCase();
				String strMANUFACTURER_MODEL_MODEL = String.format("%s--%s;", strMANUFACTURER, strMODEL).toLowerCase();
				if (excludedGroupVendors.contains(strMANUFACTURER_MODEL) || excludedGroupVendors.contains(strMANUFACTURER_MODEL_MODEL)) {
					for (int i = 0; i < groupArray.length(); i++) {
						JSONObject obj = (JSONObject) groupArray.get(i);
						if (obj.has("title")) {
							String strTitle = (String) obj.get("title");
							extraNotes.add("Group : " + strTitle);
						}
					}
					return true;
				}
				String strTitle = "";
				for(int i = 0 ;i < groupArray.length(); i++){
					JSONObject obj =(JSONObject) groupArray.get(i);
					
					if(obj.has("title")){
						strTitle = (String)obj.get("title");
					}
					
					if(strTitle.length() == 0){
						LorriTorLog.logError(logTag, "putGroupsFromAndroid,cannot get the group's title");						
					}else{
						String strGroupId = queryGroupId(strTitle);
						if(strGroupId == null || strGroupId.length() == 0){
							if(createGroup(strTitle)){
								strGroupId = queryGroupId(strTitle);
							}else
							   LorriTorLog.logError(logTag, "putGroupsFromAndroid,create group id failed");
						}
						if(strGroupId != null && strGroupId.length() > 0){
							this.groupIds.add(strGroupId);
						}
					}
				}
				
				
			}else{
				LorriTorLog.logError(logTag, "putGroupsFromAndroid,did not find groups info in jsonObject");
			}
			
			// Runs even when the groups key is missing; groupIds was cleared by addItemOperations,
			// so then no rows are queued.
			try{
				for(int i = 0; i < this.groupIds.size(); i++){
					String strGroupId = this.groupIds.get(i);
					ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(Data.CONTENT_URI);
					builder.withValueBackReference(GroupMembership.RAW_CONTACT_ID,rawContactIndex);
					builder.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
					builder.withValue(GroupMembership.GROUP_ROW_ID, strGroupId);		
					pendingOps.add(builder.build());			
				}
			}catch(Exception e){
				LorriTorLog.logError(logTag, e.getMessage());
				e.printStackTrace();
			}
			bRet = true;
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * Applies all pending operations in one applyBatch call on the contacts authority and records
	 * each result's Uri in insertedUris. A TransactionTooLargeException gives 20035 and an
	 * OperationApplicationException 20036, which the callers answer by lowering maxBatchBytes or
	 * maxBatchOps; other exceptions and an empty result array give 20019. An empty pending list
	 * returns 0 without a call. The list is cleared whatever the result.
	 */
	int flushBatch(int nIsLog)
	{	
		int nRet = 0;

		try {
			/* Insert Datas to Phone */
			if (pendingOps.size() > 0) {
				LorriTorLog.logDebug(logTag, "start applyBatch--" + System.currentTimeMillis());
				ContentProviderResult[] aRs = resolver.applyBatch("com.android.contacts",
						pendingOps);
				LorriTorLog.logDebug(logTag,   "end applyBatch--" + System.currentTimeMillis());
				if (aRs != null && aRs.length != 0) {
					nRet = 0;
				} else {
					LorriTorLog.logWarn(logTag, "Insert Datas failed!");
					nRet = 20019;
				}
				int length = aRs.length;
				for (int niCnt = 0; niCnt < length; niCnt++) {
					ContentProviderResult result = aRs[niCnt];

					this.insertedUris.add(result.uri);
				}
			}
		} catch (TransactionTooLargeException e1) {
			e1.printStackTrace();
			LorriTorLog.logError(logTag,"WriteData,Exception");
			nRet = 20035;
		} catch (OperationApplicationException e1) {
			e1.printStackTrace();
			LorriTorLog.logError(logTag,"WriteData,Exception");
			nRet = 20036;
		} catch (Exception e) {
			e.printStackTrace();
			LorriTorLog.logError(logTag, "WriteData,Exception");
			nRet = 20019;
		}
	
		pendingOps.clear();

		return nRet;
	}
	
	/**
	 * Builds a contact from the JSON text in the first type-10000 field. The size estimate is two
	 * bytes per character, e.g. 5000 characters give 10000, and the operation estimate is
	 * countItems plus 2. The raw-contact insert must come first because it sets rawContactIndex,
	 * and the note comes last because it drains extraNotes filled by the group, organization and
	 * event helpers. The helpers' results are not read; only a JSON parse error or a missing field
	 * list gives 20019.
	 */
	public int addItemOperations(ItemRecord objItem, ItemHolder objItemVar) {
		extraNotes.clear();
		int nRet = 0;
		ArrayList<ItemField> fields = null;
		groupIds.clear();
		if (objItem != null) {
			fields = objItem.itemsByType.get(10000);
			if (fields != null) {
				String strJson= fields.get(0).value;
				try {
					JSONObject objJson = new JSONObject(strJson);
					objItemVar.index = strJson.length() * 2;//16 bits = 2 byte
					objItemVar.count = this.countItems(objJson);
					objItemVar.count += 2;
					
					putRawContactFromJson(objJson);
					putGroupsFromJson(objJson);
					putStructuredNameFromJson(objJson);	
					putNicknameFromJson(objJson);
					putPhotoFromJson(objJson, objItemVar);					
					putNumberFromJson(objJson);
					putEmailFromJson(objJson);
					putWebsiteFromJson(objJson);
					putPostalFromJson(objJson);
					putImFromJson(objJson);
					putOrganizationFromJson(objJson);
					putEventFromJson(objJson);
					putSipFromJson(objJson);
					putNoteFromJson(objJson);
					
					System.gc();

				} catch (Exception ex) {
					LorriTorLog.logError(logTag, "addNewItemFromAndroid,Exception");
					ex.printStackTrace();
					nRet = 20019;
				}
				
			} else
				nRet = 20019;
		}
		return nRet;
	}
	
	@Override
	public int addNewItem(ItemRecord objItem, boolean bIsEnd) {

		LorriTorLog.logInfo("G2Phonebook", "enter function addnewItem");
		int nRet = 0;
		busy = false;
		
		ItemHolder objItemVar = new ItemHolder(this);
		
		// Check for last item which mark end
		if(objItem == null)
		{	
			LorriTorLog.logInfo("G2Phonebook", "objItem is null, regard it as an end signal");
			nRet = 0;
			bIsEnd = true;
		}
		else
		{							
			//Keep the item in the current batch
			failedItems.addItem(objItem);		
					
			//Get the serilized item from disk, and write to phone.
			if(objItem.name.length() >0)
			{
				String fileName = objItem.name;					
				objItem = ItemSerializer.readItem(this.context, fileName);
			}
			
			//Add the operations of the item to the pending batch
			nRet = addItem(objItem, objItemVar);
			
			//Calculate the Max write times and Max write size.
			batchCount += objItemVar.count;	
			totalItemSize += objItemVar.index;			
		}		
		
		//20019: the item could not be added
		if(nRet == 20019)
		{
			LorriTorLog.logInfo("G2Phonebook", "fail in calling function addnewItemV2");
		}
		else{
			// Group size limit count limit or the end
			if(batchCount >= maxBatchOps
					|| totalItemSize >= maxBatchBytes || bIsEnd)
			{					
				nRet = flushBatch(0);
				
				//Write phone sucessfully, clear and calculate the total frequency and size
				if(nRet == 0){	
					LorriTorLog.logInfo("G2Phonebook", "remove serialized item file after writting data sucessfully");
					//Remove the data after write, and parse to next data
					for(int index =0; index< failedItems.size(); index++)
					{
						ItemRecord objRecord = failedItems.getItem(index);
						
						if(!objRecord.name.isEmpty())
						{
							ItemSerializer.deleteItemFile(context, objRecord.name);
						}
						
						if(!objRecord.label.isEmpty())
						{
							ItemSerializer.deleteItemFile(context, objRecord.label);
						}												
					}
					failedItems.clear();
					batchCount = 0;
					totalItemSize = 0;
				}
				else if(nRet == 20035)//If the data is too large, then reduce it
				{
					// Reset the data per specific condition
					maxBatchBytes -= batchByteStep;
					
					//Retry the data
					nRet = rewriteFailedItems(failedItems);
				}
				else if(nRet == 20036)//If there are too many operations, then reduce them
				{
					maxBatchOps -= batchOpStep;
					
					//Retry the data
					nRet = rewriteFailedItems(failedItems);
				}
				
				// After a successful replay the kept records and tallies are cleared; after a
				// failed one they stay for the next attempt.
				if(nRet == 0){
					failedItems.clear();
					batchCount = 0;
					totalItemSize = 0;
				}
				//Set when the batch was written
				busy = (nRet == 0);					
			}
			LorriTorLog.logInfo("G2Phonebook", "exit function addnewItem, nRet = " + nRet);
		}		
		
		return nRet;
	}
	
	/**
	 * Hands a JSON object to the reader created by startImport; importEngine is null until
	 * startImport has run.
	 */
	public int importJson(JSONObject obj){
		return this.importEngine.readItem(obj);
	}
	
	/**
	 * Does nothing for the native type. For any other type it stores the _ID of the first group
	 * found for that account name and type, then passes the account to BaseTask.setAccount; query
	 * errors are only printed and do not stop the account change.
	 */
	public void selectAccount(String type, String strName){
		if(!type.equalsIgnoreCase("native")){
			Cursor cursor = null;
			String[] projection = new String[] { Groups._ID,
					Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE };
			String selectionClause = Groups.ACCOUNT_NAME + "=? and "
					+ Groups.ACCOUNT_TYPE + " = ?";
			String[] selectionArgs = new String[] { strName, type };
			try {
				cursor = this.resolver.query(Groups.CONTENT_URI, projection,
						selectionClause, selectionArgs, null);
				LorriTorLog.logInfo(logTag,
						"Listing Selected Group ship Only");
				if (cursor != null && cursor.moveToFirst()) {
					this.groupId = cursor.getString(cursor
							.getColumnIndex(Groups._ID));
				} else {
					LorriTorLog.logInfo(logTag, "No Accounts");
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			super.setAccount(type, strName);
		}
	}
	
	/**
	 * Estimates the operations for a JSON contact: one per top-level key, plus the length of each
	 * of the number, email, website, im, structuredpostal, organization, sipaddress and event
	 * arrays, plus one when data15 is longer than 10 characters. Example: keys structuredname,
	 * number with 3 entries and email with 1 give 3 + 3 + 1 = 7. A JSONException gives 0.
	 */
	public int countItems(JSONObject objItem){
	  int nCount = 0;
	      try {
	          nCount += objItem.length();
	          if (objItem.has("number")) {
	        	  nCount+= objItem.getJSONArray("number").length();
	          }
	          if(objItem.has("email")){
	        	  nCount+= objItem.getJSONArray("email").length();
	          }
	          if(objItem.has("website")){
	        	  nCount+= objItem.getJSONArray("website").length();
	          }
	          if(objItem.has("im")){
	        	  nCount+= objItem.getJSONArray("im").length();
	          }
	          if(objItem.has("structuredpostal")){
	        	  nCount += objItem.getJSONArray("structuredpostal").length();
	          }
	          if(objItem.has("organization")){
	        	  nCount += objItem.getJSONArray("organization").length();
	          }
	          if(objItem.has("sipaddress")){
	        	  nCount += objItem.getJSONArray("sipaddress").length();
	          }
	          if(objItem.has("event")){
	        	  nCount+= objItem.getJSONArray("event").length();
	          }
	          if(objItem.has("data15")){
	        	  String strBase64EncodedData = objItem.getString("data15");
	    		if (strBase64EncodedData.length() > 10) {
	    			nCount++;
	    		}
	          }
	      }
	      catch (JSONException e) {
	    	  e.printStackTrace();
			  nCount= 0;
	      }
	      
	      return nCount;
	  }

	@Override
	protected Time parseTime(String strTime, String strTimeZone){
        Time date = new Time("UTC");//default store as UTC time
        // clear switches the Time to the given zone, or to the device's default zone when none is
        // given, and zeroes its fields.
        if(strTimeZone != null){
            date.clear(strTimeZone);
        }else{
            date.clear(TimeZone.getDefault().getID());//default use current time zone
        }
        Pattern pat = Pattern.compile("\\d{9,}");//pattern for utc long
        Matcher matcher = pat.matcher(strTime);
        boolean bLong = matcher.find();
        if(bLong != true){
            try{
                String strYear = "";
                String strMouth = "";
                String strDay = "";
                String strHour = "0";
                String strMinute = "0";
                String strSecond = "0";
                
                strYear = strTime.substring(0, 4);
                strMouth = strTime.substring(4, 6);
                int nMouth = Integer.valueOf(strMouth);
                strDay = strTime.substring(6, 8);
                if(strTime.length()>8){
                    strHour = strTime.substring(9,11);
                    strMinute = strTime.substring(11, 13);
                    strSecond = strTime.substring(13, 15);
                }
                date.set(Integer.valueOf(strSecond),Integer.valueOf(strMinute),Integer.valueOf(strHour),Integer.valueOf(strDay),nMouth-1,Integer.valueOf(strYear));
            }catch(Exception e)
            {
                LorriTorLog.logErrorWithThrowable("CPIM" , "parse starttime exception", e);
            }
        }else{
            date.set(Long.parseLong(strTime));
        }
        
        return date;
    }

	/**
	 * Counts all aggregated contacts across every account; any exception, including a null cursor,
	 * is logged and gives 0.
	 */
	public int countContacts() {
		Cursor cursor = null;
		int nCount = 0;
		try {
			cursor = resolver.query(
					ContactsContract.Contacts.CONTENT_URI, null,
					null,
					null, null);
			nCount = cursor.getCount();
			
		} catch (Exception ex) {
			LorriTorLog.logErrorWithThrowable(
					logTag,
					"InquireContactNumbers Exception.", ex);
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		LorriTorLog.logInfo("[phonebook query]", String.format("phonebook count:%d",nCount));
		return nCount;
	}

	/**
	 * Counts non-deleted raw contacts matching the account selection built in the constructor;
	 * errors are logged and give 0.
	 */
	public int countPhoneContacts() {
		Cursor cursor = null;
		int nCount = 0;
		try {
			cursor = resolver.query(
					ContactsContract.RawContacts.CONTENT_URI, null,
					countSelection,
					null, null);
			nCount = cursor.getCount();
			
		} catch (Exception ex) {
			LorriTorLog.logErrorWithThrowable(
					logTag,
					"InquireContactNumbers Exception.", ex);
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		LorriTorLog.logInfo("[phonebook query]", String.format("phonebook count in phonememory:%d",nCount));
		return nCount;
	}
	
	/**
	 * Deletes the raw contacts whose account name equals the current accountName; returns 0 when
	 * the call did not throw and 1 when it did.
	 */
	public int deleteAllContacts(){
		int nRet = 0;
		try {
			resolver.delete(ContactsContract.RawContacts.CONTENT_URI,
					"account_name=?", new String[] { accountName });
		} catch (Exception e) {
			LorriTorLog.logErrorWithThrowable(logTag, "DeleteAllContacts exception !", e);
			nRet = 1;
		}
		return nRet;
	}
	
	/**
	 * Creates a new reader on each call and returns the result of opening its cursor; importJson
	 * and getImportProgress depend on this having run.
	 */
	public int startImport(){
		this.importEngine = new PhoneBookReader(context);
		return this.importEngine.openCursor();
	}

	/**
	 * Closes the reader created by startImport and returns the result of close.
	 */
	public int getImportProgress() {
		return this.importEngine.close();
	}

	/**
	 * Delegates to importJson, so startImport must have run first.
	 */
	@Override
	public int addItemFromJson(JSONObject obj) {
		return importJson(obj);
	}

	/**
	 * Delegates to selectAccount, so a native type leaves the account unchanged.
	 */
	@Override
	public void setAccount(String type, String name) {
		selectAccount(type, name);
	}

	/**
	 * Counts aggregated contacts of all accounts, not only this writer's account.
	 */
	@Override
	public int getCount() {
		return countContacts();
	}

	/**
	 * Counts raw contacts matching the constructor's account selection.
	 */
	@Override
	public int getPhoneMemCount() {
		return countPhoneContacts();
	}

	/**
	 * Deletes only the raw contacts of the current account name.
	 */
	@Override
	public int deleteAll() {
		return deleteAllContacts();
	}

	/**
	 * Starts the import reader; must come before addItemFromJson and release.
	 */
	@Override
	public int initialize() {
		return startImport();
	}

	/**
	 * Closes the import reader created by initialize.
	 */
	@Override
	public int release() {
		return getImportProgress();
	}
}
