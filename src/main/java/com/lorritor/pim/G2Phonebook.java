/*
 * Turns contact records (Item objects) into inserts into the Android contacts provider, sends them
 * in batches, and also counts, deletes and reads contacts. addnewItem buffers each record and
 * calls addnewItemV2. addnewItemV2 either maps numbered fields to contact rows or, when field
 * 10000 carries a JSON payload, hands off to addNewItemFromAndroid. Every contact starts with a
 * raw-contact insert, and each later data row back-references that insert through iOrder. When the
 * estimated field count or byte size reaches a threshold, or on the last item, WriteData applies
 * the shared operations list. If that fails as too large or unappliable, the thresholds shrink and
 * ReWriteFailedItem rebuilds the buffered records in smaller batches.
 */
package com.lorritor.pim;

import android.content.ContentProviderOperation;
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
import android.text.format.Time;
import android.util.Base64;

import com.lorritor.config.Logger;
import com.lorritor.pim.read.FDPhoneBookRead;
import com.lorritor.publicobj.Field;
import com.lorritor.publicobj.Item;
import com.lorritor.publicobj.ItemArray;
import com.lorritor.publicobj.ItemSerializable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields cr, context, mAccountUtil, sAccountName, sAccountType, WrittenUri and m_pim are used
 * here but not declared in this class, so they come from CPim.
 */
public class G2Phonebook extends CPim{
	
	/**
	 * addnewItem sets this to false on entry and to true only when that call flushed a batch and
	 * ended with result 0. A reader sees true only if the latest addnewItem call wrote data
	 * successfully.
	 */
	public static boolean isApplayBatchRun = false; // 是否正在执行applyBatch操作
	private Resources sysRes = null;
	private FieldIDResTB fldIDTB = null;
	/**
	 * Static, so it is shared by every instance. It holds the running estimated byte size of items
	 * buffered since the last flush, and each flush attempt in addnewItem resets it to 0.
	 */
	private static int totalSize = 0;
	private final String TAG = "G2Phonebook";
	/**
	 * Holds labelled "label : value" text for fields that have no dedicated contact row.
	 * addnewItemV2 appends this text to the note and clears the list for each item.
	 */
	private ArrayList<String> m_disMatchArr = new ArrayList<String>();
	/**
	 * Index in operations of the current contact's raw-contact insert. Data rows pass it to
	 * withValueBackReference, so the provider fills raw_contact_id with the id that insert
	 * produced. It must be set before any data row of the same contact is built.
	 */
	private int iOrder = 0;
	/**
	 * One builder shared by putPhoneOrganizationArray and putPhoneOrganizationJobTitleArray, so
	 * company and title from those two methods land in the same row. addnewItemV2 resets it to
	 * null for each non-JSON item.
	 */
	private ContentProviderOperation.Builder orgBuilder = null;
	/**
	 * Original items added since the last successful flush, each still carrying its serialized
	 * file names. They are kept so those files can be deleted after a good write, or handed to
	 * ReWriteFailedItem after a failed one.
	 */
	private ItemArray writtenItemBuffer = new ItemArray();
	/**
	 * Byte-size threshold for one batch, 1892352 bytes, which is 1848 KiB. Each result of 20035
	 * lowers it by MAX_SIZE_STEP (102400), so two such failures leave 1687552. Nothing here raises
	 * it again, so the reductions last for the life of the instance.
	 */
	private int MAX_SIZE = 1892352;
	private int MAX_SIZE_STEP = 100*1024;
	/**
	 * Running estimate of operations buffered since the last flush, compared against
	 * MAX_FIELD_COUNT.
	 */
	private int totalFieldCount = 0;
	/**
	 * Operation-count threshold for one batch. Each result of 20036 lowers it by MAX_FIELD_STEP,
	 * giving 450, then 400, then 350.
	 */
	private int MAX_FIELD_COUNT = 450;
	private int MAX_FIELD_STEP = 50;
	
	/**
	 * Out-parameter filled for each item by addnewItemV2 or addNewItemFromAndroid. fieldCount
	 * estimates how many operations the item adds, and itemSize estimates its bytes.
	 */
	private class ItemInfo{
		int fieldCount;
		int itemSize;
	}
	/**
	 * Returns the instance cached in m_pim, creating and storing a new one on the first call.
	 * Because this is an instance method, the caller already needs an object to call it on.
	 */
	public G2Phonebook getInstance(Context context) {
		return this.m_pim!=null ? (G2Phonebook)this.m_pim : (G2Phonebook)(this.m_pim=new G2Phonebook(context));
	}
	/**
	 * Group row id found by SetAccount for a non-native account and used by putGroupContact. When
	 * it is empty, putGroupContact adds nothing.
	 */
	private String sGroup = "";
	/**
	 * Group ids collected for the current JSON item. addNewItemFromAndroid clears the list at the
	 * start of each item.
	 */
	private ArrayList<String> mGroups = new ArrayList<String>();
	/**
	 * The pending batch. The put* methods append to it, addnewItemV2 trims an item's own entries
	 * on failure, and WriteData empties it after every attempt.
	 */
	private ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
	private FDPhoneBookRead rdContact = null;
	private String queryCondition = null;
	/**
	 * Builds the selection that getPhoneMemCounts uses and loads the phone account. If
	 * InitPhoneAccount fails, the constructor returns early: the account name and type are left
	 * unset, and the selection keeps its null-account-type form.
	 */
	public G2Phonebook(Context context){
		super(context);
		this.sysRes= context.getResources();
		this.fldIDTB = FieldIDResTB.getInstance();
		operations.clear();
		// Default selection: raw contacts whose account-type column, named by
		// GetPhoneBookAccountTypeTag, is null and which are not marked deleted.
		queryCondition = mAccountUtil.GetPhoneBookAccountTypeTag()+" is null and deleted = 0";
		if(!mAccountUtil.InitPhoneAccount(context,0))
		{
			Logger.ple(TAG, "Init phone account failed!");
			return;
		}
		
		this.sAccountName = mAccountUtil.GetPhoneAccountName();
		this.sAccountType = mAccountUtil.GetPhoneAccountType();
		// For any account type other than "native", the selection instead matches that account
		// type literally. The type is quoted straight into the SQL text.
		if(!sAccountType.equalsIgnoreCase("native"))
		{
			queryCondition = mAccountUtil.GetPhoneBookAccountTypeTag()+
					" = '"+mAccountUtil.GetPhoneAccountType()+"' and deleted = 0";
		}
		Logger.pli(TAG, queryCondition);
	}

	/**
	 * Deletes every raw contact whose ACCOUNT_NAME equals sAccountName. It returns 0 when the call
	 * completes, even if nothing matched, and 1 if it throws.
	 */
	@Override
	public int DeleteAll() {

		int nRet = 0;
		try {
			cr.delete(
					ContactsContract.RawContacts.CONTENT_URI,
					ContactsContract.RawContacts.ACCOUNT_NAME + "=?",
					new String[] { sAccountName });
		} catch (Exception e) {
			Logger.ple(TAG, "DeleteAllContacts exception !", e);
			nRet = 1;
		}
		return nRet;
	}
	
	/**
	 * Counts aggregated contacts across all accounts, because no selection is given.
	 * getPhoneMemCounts counts raw contacts restricted by queryCondition instead. Returns 0 if the
	 * query throws.
	 */
	@Override
	public int getCounts() {
		Cursor cur = null;
		Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
		int Count = 0;
		try
		{
			// The projection is null, so all columns are fetched even though only the row count is
			// used.
			cur = cr.query(contactUri, null, null, null, null);
			Count = cur.getCount();
		}catch(Exception e)
		{
			Logger.ple(TAG, "InquireContactNumbers Exception.", e);
		}
		finally
		{
			if(cur != null)
			{
				cur.close();
			}
		}
		
		Logger.pli("[phonebook query]", String.format("phonebook count:%d", Count));
		
		return Count;
	}
	
	/**
	 * Counts raw contacts that match queryCondition, so the result depends on the account chosen
	 * in the constructor. Returns 0 on exception.
	 */
	@Override
	public int getPhoneMemCounts() {
		Cursor cur = null;
		Uri contactUri = ContactsContract.RawContacts.CONTENT_URI;
		int Count = 0;
		try
		{
			cur = cr.query(contactUri, null, queryCondition, null, null);
			Count = cur.getCount();
		}catch(Exception e)
		{
			Logger.ple(TAG, "InquireContactNumbers Exception.", e);
		}
		finally
		{
			if(cur != null)
			{
				cur.close();
			}
		}
		
		Logger.pli("[phonebook query]", String.format("phonebook count in phonememory:%d", Count));
		
		return Count;
	}
	
	/**
	 * Applies the whole operations list as one batch. The result codes are 0 (success, or nothing
	 * to write), 20019 (empty result or any other exception), 20035 (TransactionTooLargeException)
	 * and 20036 (OperationApplicationException). Callers use 20035 and 20036 to decide which
	 * threshold to shrink. The nSize argument is not read.
	 */
	int WriteData(int nSize) {
		ContentProviderResult[] counts = null;
		int nRet = 0;
		try {
			if (operations.size() > 0) {
				Logger.pld(TAG, "start applyBatch--"
						+ System.currentTimeMillis());
				// applyBatch runs the operations in order, which is what lets back-references
				// point at the raw-contact insert earlier in the same batch.
				counts = cr.applyBatch(ContactsContract.AUTHORITY, operations);
				Logger.pld(TAG,
						"end applyBatch--" + System.currentTimeMillis());
				if (counts == null || counts.length == 0) {
					nRet = 20019; // fail to write contact
					Logger.plw(TAG, "Insert Datas failed!");
				}
				
				for (ContentProviderResult aa : counts) {
					// Records the URI of each inserted row in the shared WrittenUri list.
					WrittenUri.add(aa.uri);
				}
			}
		} 
		catch(TransactionTooLargeException e)
		{
			e.printStackTrace();
			Logger.ple(TAG,"WriteData,Exception");
			nRet = 20035;
		}
		catch(OperationApplicationException e)
		{
			e.printStackTrace();
			Logger.ple(TAG,"WriteData,Exception");
			nRet = 20036;
		}
		catch (Exception e) {
			e.printStackTrace();
			Logger.ple(TAG,"WriteData,Exception");
			nRet = 20019;
		}
		
		// Runs after every outcome, so failed operations are never resent. A retry has to rebuild
		// them from the items themselves, which is what ReWriteFailedItem does.
		operations.clear();
		return nRet;
	}
	
	//从remain的地方开始继续写，如果写failed，那么就再分离
	private int ReWriteFailedItem(ItemArray itemsLeft)
	{
		Logger.pli(TAG, "enter function ReWriteFailedItem");
		ItemArray localWItemBuffer = new ItemArray(); //维护一个函数内部的数据结构，防止多次调用时，writtenItemBuffer的值不正常
		boolean b = false;
		int iRet = 0;
		int localTolTalCount = 0;
		int localTotalSize = 0;
		int itemLeftCount = itemsLeft.GetItemCount();
		for (int m = 0; m < itemLeftCount; m++) {
			// True for the final item, which forces a flush of whatever remains even when neither
			// limit is reached.
			b = (m == itemLeftCount - 1 ? true : false);
			ItemInfo itemInfo = new ItemInfo();

			//add item to localWItemBuffer
			Item objItem = itemsLeft.GetItemAt(m);
			// The original item goes into the local buffer before it is deserialized, so the
			// buffer keeps the file names needed for cleanup after a successful write.
			localWItemBuffer.AddItem(objItem);
			
			//add an contact
			if(objItem.msSerializedFileName.length() > 0)
			{
				String name = objItem.msSerializedFileName;
				objItem = ItemSerializable.ReverseSerializeItem(context, name);
			}
				
			iRet = addnewItemV2(objItem, itemInfo);
			localTolTalCount += itemInfo.fieldCount;
			localTotalSize += itemInfo.itemSize;
			// A build failure ends the retry immediately. addnewItemV2 has already removed that
			// item's own operations.
			if(iRet == 20019)
			{
				Logger.pli(TAG, "fail in calling function addnewItemV2");
				return iRet;
			}
				
			//run applyBatch when the field count or size limit is reached, or at the last item
			if (localTolTalCount >= MAX_FIELD_COUNT || localTotalSize >= MAX_SIZE || b) {
				iRet = WriteData(0);
				
				// After a good write, this deletes the serialized item and photo files of every
				// item in the batch and starts a new, empty batch.
				if (iRet == 0) {
					Logger.pli(TAG, "remove serialized item file after writting data sucessfully");
					//remove serialized file after writing data succesfully
					for (int i = 0; i < localWItemBuffer.GetItemCount(); i++) {
						Item item = localWItemBuffer.GetItemAt(i);
						if(!item.msSerializedFileName.isEmpty())
						{
							ItemSerializable.removeSerializedFile(context, item.msSerializedFileName);
						}
						if(!item.msSerializedPhotoName.isEmpty())
						{
							ItemSerializable.removeSerializedFile(context, item.msSerializedPhotoName);
						}
					}
					localWItemBuffer.Reset();
					localTolTalCount = 0;
					localTotalSize = 0;
				} else {
					// A batch of one item that is still too large or unappliable cannot be split
					// further. It becomes 20019 and ends the loop, which also stops the recursion.
					if ((iRet == 20035 || iRet == 20036) && localWItemBuffer.GetItemCount() <= 1) {
						Logger.pli(TAG, "single item exceeds the size limit");
						iRet = 20019;
						break;
					}
					if (iRet == 20035) {
						// Shrinks the size limit and retries only this batch. Following items keep
						// going through the outer loop with the new limit.
						MAX_SIZE -= MAX_SIZE_STEP;
						iRet = ReWriteFailedItem(localWItemBuffer);
						// Only 20019 from the retry stops the loop. Any other result lets the
						// remaining items continue.
						if(iRet == 20019)
						{
							Logger.pli(TAG, "ReWriteFailedItem returns DERR_WRITEDATA");
							break;
						}
					} else if(iRet == 20036) {
						MAX_FIELD_COUNT -= MAX_FIELD_STEP;
						iRet = ReWriteFailedItem(localWItemBuffer);
						if(iRet == 20019)
						{
							Logger.pli(TAG, "ReWriteFailedItem returns DERR_WRITEDATA");
							break;
						}
					}
					// The failed batch has been handed to the recursive call, so local state is
					// cleared before the next item.
					localWItemBuffer.Reset();
					localTolTalCount = 0;
					localTotalSize = 0;
				}
			}
		}
		
		Logger.pli(TAG, "exit function ReWriteFailedItem, iRet = "+iRet);
		return iRet;
	}
	
	/**
	 * 添加一个新的Item
	 * 
	 * @param objItem
	 *            新的Item值
	 * */
	@Override
	public int addnewItem(Item objItem,boolean bLast)
	{
		Logger.pli(TAG, "enter function addnewItem");
		 int nRet = 0;  
		// Cleared on every call, so the flag reflects only this call's flush.
		this.isApplayBatchRun = false; 
		ItemInfo itemInfo = new ItemInfo();
		
		// A null item adds nothing but forces the flush of whatever is buffered.
		if(objItem == null)
		{
			Logger.pli(TAG, "objItem is null, regard it as an end signal");
			bLast = true;
		}
		else {
			//add item to writtenItemBuffer
			this.writtenItemBuffer.AddItem(objItem);
			
			//add an contact
			if(objItem.msSerializedFileName.length() > 0)
			{
				String name = objItem.msSerializedFileName;
				objItem = ItemSerializable.ReverseSerializeItem(context, name);
			}
			
			// Totals grow by the estimate even when the result is 20004, because itemInfo may
			// already be filled.
			nRet = addnewItemV2(objItem, itemInfo);
			this.totalFieldCount += itemInfo.fieldCount;
			this.totalSize += itemInfo.itemSize;
		}
		
		// On 20019 nothing is flushed, even if bLast is set. The item remains in
		// writtenItemBuffer.
		if(nRet == 20019)
		{ 
			Logger.pli(TAG, "fail in calling function addnewItemV2");
		}
		else {
			// A result of 20034 or 20004 still reaches this check. When a flush happens, nRet is
			// overwritten by the write result, so 20034 is returned only from calls that do not
			// flush.
			if (this.totalFieldCount >= this.MAX_FIELD_COUNT || this.totalSize >= this.MAX_SIZE || bLast) {
				nRet = WriteData(0);
				// Removes the serialized item and photo files for every buffered item, then resets
				// the buffer and both running totals.
				if(nRet == 0)
				{
					Logger.pli(TAG, "remove serialized item file after writting data sucessfully");
					//remove serialized file after writing data succesfully
					for(int i = 0; i < writtenItemBuffer.GetItemCount(); i++)
					{
						Item item = writtenItemBuffer.GetItemAt(i);
						if(!item.msSerializedFileName.isEmpty())
						{
							ItemSerializable.removeSerializedFile(context, item.msSerializedFileName);
						}
						if(!item.msSerializedPhotoName.isEmpty())
						{
							ItemSerializable.removeSerializedFile(context, item.msSerializedPhotoName);
						}
					}
					
					this.writtenItemBuffer.Reset();
					this.totalFieldCount = 0;
					this.totalSize = 0;
				}
				else if(nRet == 20035)
				{
					//rewrite failed item
					MAX_SIZE -= MAX_SIZE_STEP;
					nRet = ReWriteFailedItem(this.writtenItemBuffer);
					// The buffer is cleared whatever the retry returned, so items that fail during
					// the retry are not tried again by later calls.
					this.writtenItemBuffer.Reset();
					this.totalFieldCount = 0;
					this.totalSize = 0;
				}
				else if(nRet == 20036) {
					// Same retry path as for 20035, but it narrows the operation-count limit
					// instead.
					MAX_FIELD_COUNT -= MAX_FIELD_STEP;
					nRet = ReWriteFailedItem(this.writtenItemBuffer);
					this.writtenItemBuffer.Reset();
					this.totalFieldCount = 0;
					this.totalSize = 0;
				}

				this.isApplayBatchRun = (nRet == 0) ? true : false;
			}
			
			Logger.pli(TAG, "exit function addnewItem, nRet = "+String.valueOf(nRet));
		}
		
		return nRet;
	}
	
	/**
	 * Appends one contact's operations to the shared list and fills itemInfo with its estimates.
	 * With field 10000 it takes the JSON path. Otherwise it dispatches each field by id range to a
	 * put* method, collects unmatched fields as note text, and adds organization and name rows
	 * last. It returns 0, 20034 when note text was produced, 20004 for items carrying field 9006,
	 * or 20019 on failure.
	 */
	private int addnewItemV2(Item objItem, ItemInfo itemInfo)
	{
		int nRet = 0;  
		boolean bs = true;
		Logger.pld(TAG, "BEGIN TO ADD AN NEW CONTACT!");
		
		//means item's source is an Android phone
		if(objItem != null && objItem.m_objFieldArray.containsKey(10000)) 
		{
			// Field 10000 holds a JSON snapshot of a contact, so none of the id-range mapping
			// below applies.
			nRet = addNewItemFromAndroid(objItem, itemInfo);
		}
		else
		{
			String sNote = "";
			if(objItem!=null)
			{
				Logger.pli(TAG, "item size before:"+totalSize);
				itemInfo.itemSize = objItem.GetItemSize();
				Logger.pli(TAG,"item size end:"+totalSize);
				// The +2 covers the raw-contact insert and the name row that every contact gets.
				itemInfo.fieldCount = objItem.GetFieldCount()+2;
			}
			
			ContentValues nameValues = new ContentValues();
			// orgBuilder is cleared so organization data from the previous item cannot carry over.
			orgBuilder= null;
			ArrayList<Field> company = new ArrayList<Field>();
			ArrayList<Field> jobtitle = new ArrayList<Field>();
			// Records where this item's operations begin, so a failure can remove exactly them and
			// leave earlier buffered items untouched.
			int nOpsStart = this.operations.size();
			
			try {
				if (objItem != null) {
					// Items that contain field 9006 are rejected with 20004 before any operation
					// is added.
					if (objItem.m_objFieldArray.containsKey(9006)) return 20004;
					m_disMatchArr.clear();
					Logger.ple(TAG, "have item data");
					bs = true;
					boolean bhasFirstName = objItem.m_objFieldArray.containsKey(1);
					boolean bhasLastName  = objItem.m_objFieldArray.containsKey(2);
					
					// 插入空白记录,获得iOrder
					putRawContact(this.operations);
					Enumeration<Integer> emkeys = objItem.m_objFieldArray.keys();
					while (emkeys.hasMoreElements()) {
						Integer nfldID = emkeys.nextElement();
						ArrayList<Field> fldArrVal = objItem.m_objFieldArray.get(nfldID);	
						// 去除字符串中的\0
						for (int i = 0, l = fldArrVal.size(); i < l; i++)
							fldArrVal.get(i).m_strBuffer = fldArrVal.get(i).m_strBuffer.replaceAll("\0", "");
						// Ids below 99 are name parts. An id of exactly 99 matches no branch and
						// falls through to the last one, where it becomes note text.
						if (nfldID < 99) {
							bs = putNameValues(fldArrVal,bhasFirstName,bhasLastName,nameValues);
						} else if (nfldID > 99 && nfldID <= 999) {
							bs = putPhoneNumbersArray(fldArrVal,
									this.operations);
						} else if (nfldID > 999 && nfldID <= 1499) {
							bs = putPhoneEmailsArray(fldArrVal,
									this.operations);
						} else if (nfldID > 1499 && nfldID <= 1999) {
							bs = putPhoneWebsitesArray(fldArrVal,
									this.operations);
						} else if (nfldID > 1999 && nfldID <= 2999) {
							// Ids 2000–2999 are never stored as structured rows. Each becomes a
							// labelled note line when it has a label and a value.
							for (int i = 0, l = fldArrVal.size(); i < l; i++) {
								String str = SetAddToStringBuf(fldArrVal
										.get(i));
								if (str.length() > 0)
									this.m_disMatchArr.add(str);
							}
						} else if (nfldID == 4005) {
							bs = putPhoneNickNameArray2(fldArrVal,
									this.operations);
						} else if (nfldID == 4051) {
							// Values take the form "type;value". For example, "nickname;Ann"
							// becomes a nickname row "Ann", while any type without "nickname"
							// becomes a labelled note line. A value with no ';' is used whole.
							ArrayList<Field> custom = new ArrayList<Field>();
							ArrayList<Field> customo = new ArrayList<Field>();
							for (int i = 0; i < fldArrVal.size(); i++) {
								Field fld = (Field) fldArrVal.get(i);
								Field nfield = new Field();
								
								// 格式为 类型;值
								String sNew = fld.m_strBuffer;
								String[] fvalue = sNew.split(";");
								String sType = fvalue[0];
								
								if(fvalue.length > 1)
									nfield.SetStringData(fld.m_nID, fvalue[1]);
								else
									nfield.SetStringData(fld.m_nID, fvalue[0]);
								if (sType.contains("nickname")) {
									custom.add(nfield);
								} else {
									customo.add(nfield);
								}
							}
							if (custom.size() > 0) {
								bs = putPhoneNickNameArray2(custom,
										this.operations);
							}
							if (customo.size() > 0) {
								for (int i = 0, l = customo.size(); i < l; i++) {
									String str = SetAddToStringBuf(customo
											.get(i));
									if (str.length() > 0)
										this.m_disMatchArr.add(str);
								}
							}

						} else if (nfldID >= 4023 && nfldID <= 4030) {
							bs = putPhoneIMsArray(fldArrVal,
									this.operations);
						} else if (nfldID >= 4031 && nfldID <= 4033) {

							// Company (4031–4033) and job title (4015) fields are only collected
							// here. AddOrganization pairs them by position after the loop.
							company.addAll(fldArrVal);
						} else if (nfldID == 4015) {
							jobtitle.addAll(fldArrVal);

						} else if (nfldID == 3002) {
							// Note fields are joined with no separator between them.
							for (int i = 0; i < fldArrVal.size(); i++) {
								Field fld = fldArrVal.get(i);
								if(fld!=null)
								sNote += fld.m_strBuffer;
							}
						} else if (nfldID == 5103) {
							// 这里仅取照片的key得到照片，其他信息过滤掉
							Field fld = fldArrVal.get(0);
							if (fld != null) {
								String sPhotoData = fld.m_strBuffer;
								if (sPhotoData != null
										&& sPhotoData.length() > 0) {
									String photodata = ItemSerializable.ReverseSerializePhoto(context, sPhotoData);
									putPhotoData(photodata,
											this.operations);
								}
							}

						} else if (nfldID >= 5100 && nfldID <= 5102) {
							bs = putPhoneAddressesArray(fldArrVal,
									operations);
						} else if (nfldID == 4003 || nfldID == 4019) {
							bs = putPhoneEventArray(fldArrVal,
									this.operations);
						} else if (nfldID != 9004) {
							// 其他字段信息放note里
							for (int i = 0, l = fldArrVal.size(); i < l; i++) {
								String str = SetAddToStringBuf(fldArrVal
										.get(i));
								if (str.length() > 0)
									this.m_disMatchArr.add(str);
							}
						}
						// Any put* failure removes this item's operations, including its
						// raw-contact insert, and stops processing its fields.
						if (!bs) {
							nRet = 20019;
							this.operations.subList(nOpsStart, this.operations.size()).clear();
							break;
						}
					}
					if (nRet == 0) {
			

						if (this.m_disMatchArr != null
								&& this.m_disMatchArr.size() > 0) {
							// Folding fields into the note is reported as 20034 rather than 0,
							// though the item is still written. Example: note "hi" with lines "A :
							// x" and "B : y" becomes "hi\nA : x\nB : y".
							nRet = 20034;
							if (sNote.length() > 0)
								sNote += "\n";
							for (int i = 0, l = this.m_disMatchArr.size(); i < l; i++) {
								if (i == l - 1)
									sNote += this.m_disMatchArr.get(i);
								else
									sNote += this.m_disMatchArr.get(i) + "\n";
							}
							this.m_disMatchArr.clear();
						}
						if (sNote != null && sNote.length() != 0) {
							bs = putPhoneNotesArray(
									sNote.replace("\r\n", "\n"),
									this.operations);
							if (!bs) {
								nRet = 20019;
							}
						}
					}
				}
				
				// Example: two company fields and one title field give two organization rows, and
				// only the first row has a title. The name row is added after that.
				if (nRet == 0 || nRet == 20034) {
					this.AddOrganization(company, jobtitle, this.operations);
					if(objItem != null)
					{
					// putNameValues always puts the mimetype, so this "Unname" fallback applies
					// only when the item had no field with an id below 99. If name fields were
					// present but none mapped to a column, the row carries only the mimetype.
					if(nameValues.size() == 0)
					{
						nameValues.put("mimetype", "vnd.android.cursor.item/name");
						nameValues.put("data2", "Unname");
					}
					operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
												.withValueBackReference("raw_contact_id", iOrder)
												.withValues(nameValues)
												.build());
					}
				}
				nameValues.clear();
			} catch (Exception e) {
				Logger.ple(TAG, e.getMessage());
				// On any exception, this item's operations are dropped so the batch holds only
				// complete contacts.
				this.operations.subList(nOpsStart, this.operations.size()).clear();
				e.printStackTrace();
				nRet = 20019;
			}
			Logger.pld(TAG, "END ADD AN NEW CONTACT!");
		}
		return nRet;

	}

	// 普通字段 名字
	private boolean putNameValues(ArrayList<Field> fldArray,boolean bhasFirstName,boolean bhasLastName,ContentValues values){
		boolean bs = true;
		int l=fldArray.size();
		for (int n = 0; n < l; n++) {
			Field fld = (Field) fldArray.get(n);
			values.put("mimetype", "vnd.android.cursor.item/name");
			 
			switch (fld.m_nID) {
				case 1: 
					values.put("data2", fld.m_strBuffer.replace("\r\n", "\n"));
					break;
				case 2: 
					values.put("data3", fld.m_strBuffer.replace("\r\n", "\n"));
					break;
				case 3: 
					values.put("data5", fld.m_strBuffer.replace("\r\n", "\n"));
					break;
				case 5: //没有名和姓时，用作名
					if(bhasFirstName==false && bhasLastName ==false)
							values.put("data2", fld.m_strBuffer.replace("\r\n", "\n"));
					break;
				case 6: 
					values.put("data4", fld.m_strBuffer.replace("\r\n", "\n"));
					break;
				case 7: 
					values.put("data6", fld.m_strBuffer.replace("\r\n", "\n"));
					break;
	 
				default: 
					break;
			}
		}
		return bs;
	}
	// 电话号码 100~999
	private boolean putPhoneNumbersArray(ArrayList<Field> fldArrVal,
			ArrayList<ContentProviderOperation> operations) {
		boolean bs = true;
		try {
			for (int n = 0, l = fldArrVal.size(); n < l; n++) {
				Field fld = fldArrVal.get(n);
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference("raw_contact_id", iOrder);
				builder.withValue("mimetype",
						"vnd.android.cursor.item/phone_v2");
				String writeData = fld.m_strBuffer.replace("\r\n", "\n");
				writeData = writeData.replace("-", "");
				builder.withValue("data1", writeData);
				switch (fld.m_nID) {
					case 100:
						builder.withValue("data2", 3); break;
					case 101: 
						builder.withValue("data2", 17);
						break;
					case 102: 
					case 103: 
						builder.withValue("data2", 1);
						break;
					case 104: 
					case 105: 
						builder.withValue("data2", 2);
						break;
					case 106: 
						builder.withValue("data2", 6); 
						break;
					case 107: 
						builder.withValue("data2", 18);
						break;
					case 108: 
					case 109: 
						builder.withValue("data2", 7);
						break;
					case 110: 
						builder.withValue("data2", 13); 
						break;
					case 111: 
						builder.withValue("data2", 5); 
						break;
					case 112: 
						builder.withValue("data2", 4); 
						break;
					case 113: 
						builder.withValue("data2", 8);
						break;
					case 114: 
						builder.withValue("data2", 9);
						break;
					case 115: 
						builder.withValue("data2", 11); 
						break;
					case 116: 
						builder.withValue("data2", 10);
						break;
					case 117: 
						builder.withValue("data2", 19); 
						break;
					case 118: 
						builder.withValue("data2", 12);
						break;
					case 119: 
						builder.withValue("data2", 14);
						break;
					case 120: 
						builder.withValue("data2", 15); 
						break;
					case 121: 
						builder.withValue("data2", 16); 
						break;
					case 122: 
						builder.withValue("data2", 17); 
						break;
					case 123: 
						builder.withValue("data2", 1); 
						break;
					case 124: 
						builder.withValue("data2", 2); 
						break;
					case 131: 
						builder.withValue("data2", 18); 
						break;
					case 132: 
						builder.withValue("data2", 7); 
						break;
					default: 
						builder.withValue("data2", 0); 
						// If the label lookup throws, the method returns false and the caller
						// discards the item.
						builder.withValue("data3", sysRes.getString(fldIDTB.GetResID(fld.m_nID))); // SYS
																									// TB.
																									// 获取类型名
						break;
				} // end switch
				operations.add(builder.build());
			} // end for
		} catch (Exception e) {
			Logger.ple(TAG, e.getMessage());
			e.printStackTrace();
			bs = false;
		}
		return bs;
	} // end putPhoneNumbersArray

	// email 1000~1499
	private boolean putPhoneEmailsArray(ArrayList<Field> fldArrVal,
			ArrayList<ContentProviderOperation> operations) {
		boolean bs = true;
		try {
			for (int n = 0, l = fldArrVal.size(); n < l; n++) {
				Field fld = (Field) fldArrVal.get(n);
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference("raw_contact_id", iOrder);
					builder.withValue("mimetype",
							"vnd.android.cursor.item/email_v2");
					builder.withValue("data1", fld.m_strBuffer.replace("\r\n", "\n"));

					// 1001=个人 1002=工作 others=其他
					switch (fld.m_nID) {
						case 1001:// 个人
							builder.withValue("data2", 1);
							break;
						case 1002:// 工作
							builder.withValue("data2", 2);
							break;
						default:
							builder.withValue("data2", 3);
							break;
					}
					operations.add(builder.build());

			}
		} catch (Exception e) {
			Logger.ple(TAG, e.getMessage());
			e.printStackTrace();
			bs = false;
		}
		return bs;
	}

	// 网站 1500~1999
	private boolean putPhoneWebsitesArray(ArrayList<Field> fldArrVal,
			ArrayList<ContentProviderOperation> operations) {
		boolean bs = true;
		try {
			for (int n = 0, l = fldArrVal.size(); n < l; n++) {
				Field fld = (Field) fldArrVal.get(n);
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);

				builder.withValueBackReference("raw_contact_id", iOrder);
				builder.withValue("mimetype",
						"vnd.android.cursor.item/website");
				builder.withValue("data1", fld.m_strBuffer.replace("\r\n", "\n"));

				// 1500=个人 1501=工作 others=其他
				switch (fld.m_nID) {
					case 1500:// 个人
						builder.withValue("data2", 4);
						break;
					case 1501:// 工作
						builder.withValue("data2", 5);
						break;
					default:
						builder.withValue("data2", 7);
						break;
				}
				operations.add(builder.build());

			}
		} catch (Exception e) {
			Logger.ple(TAG, e.getMessage());
			e.printStackTrace();
			bs = false;
		}
		return bs;
	}

	// IMs 4023~4030
	private boolean putPhoneIMsArray(ArrayList<Field> fldArrVal,
			ArrayList<ContentProviderOperation> operations) {
		boolean bs = true;
		try {
			for (int n = 0, l = fldArrVal.size(); n < l; n++) {
				Field fld = fldArrVal.get(n);
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference("raw_contact_id", iOrder);
				builder.withValue("mimetype",
						"vnd.android.cursor.item/im");
				builder.withValue("data1", fld.m_strBuffer.replace("\r\n", "\n"));
				builder.withValue("data2", 3);
				switch (fld.m_nID) {
					case 4023:
						builder.withValue("data5", 0); // Aim
						break;
					case 4024:
						builder.withValue("data5", 1); // Windows Live
						break;
					case 4025:
						builder.withValue("data5", 2); // Yahoo
						break;
					case 4026:
						builder.withValue("data5", 3); // skype
						break;
					case 4027:
						builder.withValue("data5", 4); // QQ
						break;
					case 4028:
						builder.withValue("data5", 5); // GoogleTalk
						break;
					case 4029:
						builder.withValue("data5", 6); // ICQ
						break;
					case 4030:
						builder.withValue("data5", 7); // JABBER
						break;
					default:
						builder.withValue("data2", 0);
						builder.withValue("data3", sysRes.getString(fldIDTB.GetResID(fld.m_nID)));
						break;
				} // end switch
				operations.add(builder.build());
			} // end for
		} catch (Exception e) {
			Logger.ple(TAG, e.getMessage());
			e.printStackTrace();
			bs = false;
		}
		return bs;
	} // end putPhoneIMsArray

	// 公司 4031~4033 & 职务 4015
	private boolean AddOrganization(ArrayList<Field> comarray,
			ArrayList<Field> jobArray,
			ArrayList<ContentProviderOperation> operations) {
		boolean bs = true;
		try {
			for (int index = 0; (index < comarray.size())
					|| (index < jobArray.size()); index++) {
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference("raw_contact_id", iOrder);
				builder.withValue("mimetype",
						"vnd.android.cursor.item/organization");

				builder.withValue("data2", 1);
				putPhoneOrganization((index < comarray.size() ? comarray
						.get(index) : null), builder);
				putPhoneOrganizationJobTitle(
						(index < jobArray.size() ? jobArray.get(index) : null),
						builder);
				operations.add(builder.build());

			}
		} catch (Exception e) {
		}
		return bs;
	}

	/**
	 * Puts the company text in data1. If the field's first property has id 4002, its NUL-stripped
	 * text goes into data5 (department).
	 */
	private boolean putPhoneOrganization(Field fld, ContentProviderOperation.Builder builder){
		boolean bs = true;
		if (fld == null) {
			return bs;
		}
		try {

			builder.withValue("data1", fld.m_strBuffer.replace("\r\n", "\n"));
			switch (fld.m_nID) {
				case 4031: break;
				case 4032: break;
				case 4033: break;
				default: break;
			}
			if (fld.m_property.size() > 0) {
				Field proFld = (Field) fld.m_property.get(0);
				if (proFld.GetID() == 4002) {
					proFld.m_strBuffer = proFld.m_strBuffer.replaceAll("\0", "");
					builder.withValue("data5", proFld.m_strBuffer.replace("\r\n","\n"));
				}
			}
		} catch (Exception e) {
			Logger.ple(TAG, e.getMessage());
			e.printStackTrace();
			bs = false;
		}
		return bs;
	} // end putPhoneOrganization

	/**
	 * Puts the job title in data4 of the shared row builder. A null field is a no-op.
	 */
	private boolean putPhoneOrganizationJobTitle(Field fld, ContentProviderOperation.Builder builder) {
		boolean bs = true;
		if (fld == null) {
			return bs;
		}
		try {
			builder.withValue("data4", fld.m_strBuffer.replace("\r\n", "\n"));
		} catch (Exception e) {
			Logger.ple(TAG, e.getMessage());
			e.printStackTrace();
			bs = false;
		}
		return bs;
	} // end putPhoneOrganizationJobTitle

	// 公司 4031~4033
	private boolean putPhoneOrganizationArray(ArrayList<Field> fldArrVal,
			ArrayList<ContentProviderOperation> operations) {
		boolean bs = true;
		try {
			for (int n = 0, l = fldArrVal.size(); n < l; n++) {
				Field fld = (Field) fldArrVal.get(n);

				if (orgBuilder == null) {
					orgBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					orgBuilder.withValueBackReference("raw_contact_id", iOrder);
					orgBuilder.withValue("mimetype","vnd.android.cursor.item/organization");
					orgBuilder.withValue("data2", 1);
				}
				
				orgBuilder.withValue("data1",
						fld.m_strBuffer.replace("\r\n", "\n"));
				switch (fld.m_nID) {
					default:
						if (fld.m_property.size() > 0) {
							Field proFld = (Field) fld.m_property.get(0);
							if (proFld.GetID() == 4002) {
								proFld.m_strBuffer = proFld.m_strBuffer.replaceAll("\0", "");
								orgBuilder.withValue("data5", proFld.m_strBuffer.replace("\r\n","\n"));
							}
						}
						break;
				} // end switch

			} // end for

		} catch (Exception e) {
			Logger.ple(TAG, e.getMessage());
			e.printStackTrace();
			bs = false;
		}
		return bs;
	}

	// 职务 4015
	private boolean putPhoneOrganizationJobTitleArray(ArrayList<Field> fldArrVal,
			ArrayList<ContentProviderOperation> operations) {
		boolean bs = true;
		try {
			for (int n = 0, l = fldArrVal.size(); n < l; n++) {
				Field fld = (Field) fldArrVal.get(n);

				if (orgBuilder == null) {
					orgBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					orgBuilder.withValueBackReference("raw_contact_id", iOrder);
					orgBuilder.withValue("mimetype",
							"vnd.android.cursor.item/organization");
					orgBuilder.withValue("data2", 1);
				}

				orgBuilder.withValue("data4", fld.m_strBuffer.replace("\r\n", "\n"));
			} // end for
		} catch (Exception e) {
			Logger.ple(TAG, e.getMessage());
			e.printStackTrace();
			bs = false;
		}
		return bs;
	}

	/**
	 * Adds one Nickname row per field with type 1 (default). An exception returns false without
	 * logging.
	 */
	private boolean putPhoneNickNameArray2(ArrayList<Field> fldArrVal,
			ArrayList<ContentProviderOperation> operations) {
		boolean bs = true;
		try {
			for (int n = 0, l = fldArrVal.size(); n < l; n++) {
				Field fld = (Field) fldArrVal.get(n);
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference("raw_contact_id", iOrder);
				builder.withValue("mimetype",
						"vnd.android.cursor.item/nickname");
				builder.withValue("data1", fld.m_strBuffer.replace("\r\n", "\n"));
				builder.withValue("data2", 1);
				operations.add(builder.build());

			}
		} catch (Exception e) {
			bs = false;
		}
		return bs;
	}

	/**
	 * Turns each nickname field into a labelled note line instead of a Nickname row. Always
	 * returns true unless the label lookup throws.
	 */
	private boolean putPhoneNickNameArray(ArrayList<Field> fldArrVal,
			ArrayList<ContentProviderOperation> operations) {
		boolean bs = true;
		try {
			int l=fldArrVal.size();
			for (int n = 0; n < l; n++) {
				String str = SetAddToStringBuf(fldArrVal.get(n));
				if (str.length() > 0)
					this.m_disMatchArr.add(str);

			} // end for

		} catch (Exception e) {
			Logger.ple(TAG, e.getMessage());
			e.printStackTrace();
			bs = false;
		}
		return bs;
	} // end putPhoneNickNameArray

	// 事件日期 (4003=生日 4019=纪念日 others=其他)
	private boolean putPhoneEventArray(ArrayList<Field> fldArrVal,
			ArrayList<ContentProviderOperation> operations) {
		boolean bs = true;
		try {
			for (int n = 0, l = fldArrVal.size(); n < l; n++) {
				Field fld = (Field) fldArrVal.get(n);
				if (fld.m_strBuffer == null || fld.m_strBuffer.length() <= 0)
					continue;

				// Removing '-' and ':' turns "1990-05-17" into "19900517" and
				// "1990-05-17T08:30:00" into "19900517T083000", the two layouts String2Time
				// accepts.
				String strTime = fld.m_strBuffer.replace("-", "");
				strTime = strTime.replace(":", "");
				Time dttime = String2Time(strTime, null);
				if (dttime == null || dttime.monthDay == 0)
					continue;

				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference("raw_contact_id", iOrder);
				builder.withValue("mimetype","vnd.android.cursor.item/contact_event");

				String value = formatEventStartDate(dttime);
				builder.withValue("data1", value);
				switch (fld.m_nID) {
					case 4003:  //生日用3
						builder.withValue("data2", 3);
						break;
					case 4019:  //纪念日用1
						builder.withValue("data2", 1);
						break;
					default:
						builder.withValue("data2", 2);  //其他用2
						break;
				}
				operations.add(builder.build());
			}
		} catch (Exception e) {
			Logger.ple(TAG, e.getMessage());
			e.printStackTrace();
			bs = false;
		}
		return bs;
	}

	// 照片 5103
	private boolean putPhotoData(String csPhotoData,
			ArrayList<ContentProviderOperation> operations) {
		boolean bs = true;
		try {
			ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValueBackReference("raw_contact_id", iOrder);
			
			ContentValues values = new ContentValues();
			values.put("mimetype", "vnd.android.cursor.item/photo");
			values.put("is_super_primary",(1));
			byte[] data = Base64.decode(csPhotoData, 0);
			values.put("data15", data);
			builder.withValues(values);
			operations.add(builder.build());
		} catch (Exception e) {
			Logger.ple(TAG, "Write Photo Data Failed !", e);
			bs = false;
		}
		return bs;
	} // end putPhotoData

	// 备注
	private boolean putPhoneNotesArray(String csNotes,
			ArrayList<ContentProviderOperation> operations) {
		boolean bs = true;
		try {

			ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValueBackReference("raw_contact_id", iOrder);
			builder.withValue("mimetype",
					"vnd.android.cursor.item/note");
			builder.withValue("data1", csNotes);
			operations.add(builder.build());

		} catch (Exception e) {
			Logger.ple(TAG, e.getMessage());
			e.printStackTrace();
			bs = false;
		}
		return bs;
	} // end putPhoneNotesArray

	/**
	 * Builds "label : value", with CRLF turned into LF, using the string resource mapped to the
	 * field id. It returns an empty string when there is no resource id, the label is empty, or
	 * the value is empty. Callers drop empty results.
	 */
	private String SetAddToStringBuf(Field profld) {
		Integer ntmpfldId = fldIDTB.GetResID(profld.m_nID);
		String strLabel = null;
		StringBuffer csBuffer = new StringBuffer("");
		if (ntmpfldId != null)
			strLabel = sysRes.getString(ntmpfldId);
		if (strLabel != null && strLabel.length() != 0
				&& profld.m_strBuffer.length() > 0) {
			csBuffer.append(strLabel);
			csBuffer.append(" : ");
			csBuffer.append(profld.m_strBuffer.replace("\r\n", "\n"));
		}
		return csBuffer.toString();
	}

	// 地址 5100~5102
	private boolean putPhoneAddressesArray(ArrayList<Field> fldArrVal,
			ArrayList<ContentProviderOperation> operations) {
		boolean bs = true;
		try {
			for (int n = 0; n < fldArrVal.size(); n++) {
				Field fld = fldArrVal.get(n);
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference("raw_contact_id", iOrder);
				builder.withValue("mimetype",
						"vnd.android.cursor.item/postal-address_v2");
				if (fld.m_nID == 5100)
					builder.withValue("data2", 1);
				else if (fld.m_nID == 5101)
					builder.withValue("data2", 2);
				else if (fld.m_nID == 5102)
					builder.withValue("data2", 3);
				else
					return false;
				StringBuffer csBuffer = new StringBuffer("");		
				boolean bSTREET1 = false, bCITY = false, bSTATE = false;
				boolean bZIP = false, bCOUNTRY = false;
				for (int i = 0, l = fld.m_property.size(); i < l; i++) {
					Field profld = (Field) fld.m_property.get(i);
					switch (profld.m_nID) {
					case 2002:
					case 2010:
					case 2032:
						if (!bSTREET1) {
							builder.withValue("data4",
									profld.m_strBuffer.replace("\r\n", "\n"));
							bSTREET1 = true;
						} else {
							String str = SetAddToStringBuf(profld);
							if(str!=null&& str.length() > 0){
							csBuffer.append(str);
							csBuffer.append("\n");
							}
						}
						break;
					case 2003:
					case 2011:
					case 2020:
					case 2022:
					case 2031:
					case 2033:
						String str = SetAddToStringBuf(profld);
						if(str!=null&& str.length() > 0){
						csBuffer.append(str);
						csBuffer.append("\n");
						}
						break;
					case 2004:
					case 2012:
					case 2034:
						if (!bCITY) {
							builder.withValue("data7",
									profld.m_strBuffer.replace("\r\n", "\n"));
							bCITY = true;
						} else{
							str = SetAddToStringBuf(profld);
							if(str!=null&& str.length() > 0){
							csBuffer.append(str);
							csBuffer.append("\n");
							}
						}
						break;
					case 2005:
					case 2007:
					case 2013:
					case 2015:
					case 2035:
					case 2037:
						if (!bSTATE) {
							builder.withValue("data8",
									profld.m_strBuffer.replace("\r\n", "\n"));
							bSTATE = true;
						} else{
							str = SetAddToStringBuf(profld);
							if(str!=null&& str.length() > 0){
							csBuffer.append(str);
							csBuffer.append("\n");
							}
						}
						break;
					case 2006:
					case 2014:
					case 2036:
						if (!bZIP) {
							builder.withValue("data9",
									profld.m_strBuffer.replace("\r\n", "\n"));
							bZIP = true;
						} else {
							str = SetAddToStringBuf(profld);
							if(str!=null&& str.length() > 0){
							csBuffer.append(str);
							csBuffer.append("\n");
							}
						}
						break;
					case 2008:
					case 2016:
					case 2038:
						if (!bCOUNTRY) {
							builder.withValue("data10",
									profld.m_strBuffer.replace("\r\n", "\n"));
							bCOUNTRY = true;
						} else{
							str = SetAddToStringBuf(profld);
							if(str!=null&& str.length() > 0){
							csBuffer.append(str);
							csBuffer.append("\n");
							}
						}
						break;
					case 2019:
					case 2021:
					case 2030:
						str=SetAddToStringBuf(profld);
						if(str!=null&& str.length() > 0){
						csBuffer.append(str);
						csBuffer.append("\n");
						}
						break;
					default:   //其他类型放到BUFFER里
						str= SetAddToStringBuf(profld);
						if(str!=null&& str.length() > 0){
						csBuffer.append(str);
						csBuffer.append("\n");
						}
						break;
					}
				}
				if (csBuffer.length() > 0) {
					String csInfo = sysRes.getString(fldIDTB.GetResID(fld.m_nID)) + "\n";
					// Drops the final "\n" that the last append added. Example: "Home\nA : x\nB :
					// y", where the first line is the address-type label.
					csInfo += csBuffer.substring(0,csBuffer.length() - 1).toString();
					Logger.pld(TAG, csInfo);
					this.m_disMatchArr.add(csInfo);
				}
				operations.add(builder.build());
			}
		} catch (Exception e) {
			Logger.ple(TAG, e.getMessage());
			e.printStackTrace();
			bs = false;
		}
		return bs;
	} // end putPhoneAddressesArray

	/**
	 * Adds a group-membership row for sGroup to the current contact. It does nothing when
	 * SetAccount found no group.
	 */
	private void putGroupContact(ArrayList<ContentProviderOperation> operations) {
		if (sGroup == null || sGroup.length() == 0)
			return;
		try {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValueBackReference("raw_contact_id", iOrder);
			builder.withValue("mimetype",
					"vnd.android.cursor.item/group_membership");
			builder.withValue("data1", sGroup);
			operations.add(builder.build());
		} catch (Exception e) {
			Logger.ple(TAG, e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Queues the raw-contact insert with an empty display name. It attaches the account type and
	 * name only for a non-empty, non-native account, so otherwise the contact is created without
	 * an account.
	 */
	private boolean putRawContact(ArrayList<ContentProviderOperation> operations){
		boolean bs = true;
		try{
			ContentProviderOperation.Builder builder = null;
			// DISPLAY_NAME_PRIMARY exists from API 11. Older releases get the literal column name.
			if (Build.VERSION.SDK_INT >= 11) {
				builder = ContentProviderOperation
				.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, "");
			} else
				builder = ContentProviderOperation
						.newInsert(ContactsContract.RawContacts.CONTENT_URI)
						.withValue("display_name",
								"");
	
			if (sAccountType.length() > 0 && !sAccountType.equalsIgnoreCase("native")) {
				builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE,
						sAccountType).withValue(
						ContactsContract.RawContacts.ACCOUNT_NAME, sAccountName);
			}
			// Taken before the add, so iOrder is exactly this insert's index, for example 0 when
			// the batch is empty.
			this.iOrder = operations.size();
			operations.add(builder.build());
		} catch (Exception e) {
			Logger.ple(TAG, e.getMessage());
			e.printStackTrace();
			bs = false;
		}
		return bs;
	}
	
	@Override
	protected Time String2Time(String strTime, String strTZ) {
		Time dttime = new Time(Time.TIMEZONE_UTC);
		if (strTZ != null)
			dttime.clear(strTZ);
		else
			dttime.clear(TimeZone.getDefault().getID());
		boolean bLinxTime = false;
		// Any run of nine or more digits sends the whole string to Long.parseLong as milliseconds.
		// This parse sits outside the try, so digits mixed with other characters throw to the
		// caller.
		Pattern pattern = Pattern.compile("\\d{9,}"); // 匹配Linx时间格式
		Matcher matcher = pattern.matcher(strTime);
		if (matcher.find()) {
			dttime.set(Long.parseLong(strTime));
			bLinxTime = true;
		}
		if (!bLinxTime) {
			try {
				int nY = 0;
				int nM = 0;
				int nD = 0;
				int nH = 0;
				int nmin = 0;
				int nS = 0;
				nY = Integer.valueOf(strTime.substring(0, 4));
				nM = Integer.valueOf(strTime.substring(4, 6));
				nD = Integer.valueOf(strTime.substring(6, 8));
				if (strTime.length() > 8) {
					// Index 8 is skipped as the 'T' separator. "19900517T083000" gives 1990-05-17
					// 08:30:00, with the month passed as 4 because Time months start at 0.
					nH = Integer.valueOf(strTime.substring(9, 11));
					nmin = Integer.valueOf(strTime.substring(11, 13));
					nS = Integer.valueOf(strTime.substring(13, 15));
				}
				dttime.set(nS, nmin, nH, nD, nM - 1, nY);
			} catch (Exception e) {
				Logger.ple("CPIM", "parse starttime exception", e);
			}
		}
		return dttime;
	}
	
	@Override
	public void SetAccount(String sType, String sName) {
		
		// if type is not native, look up the group of the account
		if (!sType.equalsIgnoreCase("native"))
		{
			Cursor managedCursor = null;
			String[] projection = new String[] { ContactsContract.Groups._ID,
					ContactsContract.Groups.ACCOUNT_NAME,
					ContactsContract.Groups.ACCOUNT_TYPE };
			String selection = ContactsContract.Groups.ACCOUNT_NAME + "=?"
					+ " and "
					+ ContactsContract.Groups.ACCOUNT_TYPE + " = ?";
			String[] selectionArgs = new String[] { sName, sType };
			try {
				managedCursor = cr.query(ContactsContract.Groups.CONTENT_URI,
						projection, selection, selectionArgs, null);
				Logger.pli(TAG, "Listing Selected Group ship Only");

				if (managedCursor != null && managedCursor.moveToFirst()) {
					// if account exists and add contacts in the account
					this.sGroup = managedCursor.getString(managedCursor
							.getColumnIndex(ContactsContract.Groups._ID));

				} else {
					Logger.pli(TAG, "No Accounts");
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (managedCursor != null) {
					managedCursor.close();
				}
			}
			super.SetAccount(sType, sName);
		}	
	}
	
	/**
	 * Estimates how many operations a JSON contact will produce. It counts every top-level key,
	 * adds the length of each known array, and adds 1 for a data15 string longer than 10
	 * characters. Example: keys structuredname, number (2 entries) and email (1 entry) give 3 + 2
	 * + 1 = 6. If a listed key is not an array, the JSONException leaves the result at 0.
	 */
	public int getFieldCount(JSONObject jsonObject){
		
		int nCount = 0;
		try {
			
			int nSize = 0,length = 0;
			JSONArray array;
			
			nSize += jsonObject.length();
			
			if(jsonObject.has("number")){
				array = jsonObject.getJSONArray("number");
				length = array.length();
				nSize += length;
			}
			
			if(jsonObject.has("email")){
				array = jsonObject.getJSONArray("email");
				length = array.length();
				nSize += length;
			}
			
			if(jsonObject.has("website")) {
				array = jsonObject.getJSONArray("website");
				length = array.length();
				nSize += length;

			}
			
			if(jsonObject.has("im")){
				array = jsonObject.getJSONArray("im");
				length = array.length();
				nSize += length;
			}
			
			if(jsonObject.has("structuredpostal")) {
				array = jsonObject.getJSONArray("structuredpostal");
				length = array.length();
				nSize += length;

			}
			
			if(jsonObject.has("organization")) {
				array = jsonObject.getJSONArray("organization");
				length = array.length();
				nSize += length;

			}
			
			if(jsonObject.has("sipaddress")){
				array = jsonObject.getJSONArray("sipaddress");
				length = array.length();
				nSize += length;
			}
			
			if(jsonObject.has("event")) {
				array = jsonObject.getJSONArray("event");
				length = array.length();
				nSize += length;

			}
			
			if (jsonObject.has("data15")) {
				String string_data15 = jsonObject.getString("data15");
				if (string_data15.length() > 10) {
					nSize++;
				}
			}
			
			nCount = nSize;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return nCount;
	}
	
	/**
	 * Parses the JSON in the first field-10000 value and queues the raw contact, then groups,
	 * name, photo, numbers, emails, websites, addresses, IMs, organizations, events, SIP addresses
	 * and note. The put* results are ignored. Only a JSON parse failure or an escaping exception
	 * yields 20019, and a missing field list also gives 20019.
	 */
	public int addNewItemFromAndroid(Item objItem,ItemInfo itemInfo)
	{
		mGroups.clear();
		int nRet = 0;
		
		if(objItem != null)
		{
			ArrayList<Field> arrList = objItem.m_objFieldArray.get(10000);
			if(arrList != null)
			{
				String json_pb = arrList.get(0).m_strBuffer;
				try {
					JSONObject jsonObject = new JSONObject(json_pb);
					// Estimates two bytes per character, so a 1000-character payload counts as
					// 2000. putPhotoFromAndroid then adds the decoded photo size.
					itemInfo.itemSize = json_pb.length()*2;
					itemInfo.fieldCount = getFieldCount(jsonObject)+2;
					
					// Must run first: it sets iOrder for all the following rows.
					putRawContactFromAndroid(jsonObject);
					putGroupsFromAndroid(jsonObject);
					putStructuredNameFromAndroid(jsonObject);
					putPhotoFromAndroid(jsonObject,itemInfo);
					putNumberFromAndroid(jsonObject);
					putEmailFromAndroid(jsonObject);
					putWebsiteFromAndroid(jsonObject);
					putStructuredPostalFromAndroid(jsonObject);
					putImFromAndroid(jsonObject);
					putOrganizationFromAndroid(jsonObject);
					putEventFromAndroid(jsonObject);
					putSipaddressFromAndroid(jsonObject);
					putNoteFromAndroid(jsonObject);
					
					System.gc();
				} catch (Exception e) {
					Logger.ple(TAG,"addNewItemFromAndroid,Exception");
					e.printStackTrace();	
					nRet = 20019;
				}
				
			}
			else 
			{
				nRet = 20019;
			}
		}
		
		return nRet;
	}
	
	/**
	 * Queues the raw-contact insert, copying starred (default "0") and custom_ringtone (default
	 * "") from the JSON. Both must be JSON strings for the casts. Account columns are set only for
	 * a non-empty, non-native account.
	 */
	private boolean putRawContactFromAndroid(JSONObject jsonObject){
		boolean bs = true;
		try {
			String starred = "0";
			String custom_ringtone = "";
			if(jsonObject.has("starred"))
				starred = (String) jsonObject.get("starred");
			if(jsonObject.has("custom_ringtone"))
				custom_ringtone = (String) jsonObject.get("custom_ringtone");
			
			ContentProviderOperation.Builder builder = null;
			if(Build.VERSION.SDK_INT >= 11)
			{
				builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
						.withValue(ContactsContract.RawContacts.STARRED, starred)
						.withValue(ContactsContract.RawContacts.CUSTOM_RINGTONE, custom_ringtone)
						.withValue(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, "");
			}
			else {
				builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
						.withValue(ContactsContract.RawContacts.STARRED, starred)
						.withValue(ContactsContract.RawContacts.CUSTOM_RINGTONE, custom_ringtone)
						.withValue("display_name","");
			}
			
			if (sAccountType.length() > 0 && !sAccountType.equalsIgnoreCase("native")) {
				builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE,
						sAccountType).withValue(
						ContactsContract.RawContacts.ACCOUNT_NAME, sAccountName);
			}
			this.iOrder = operations.size();
			operations.add(builder.build());	
		}catch (Exception e) {
			Logger.ple(TAG, e.getMessage());
			e.printStackTrace();
			bs = false;
		}
		
		return bs;
	}
	
	/**
	 * Merges every entry of the structuredname array into one Name row, so a key in a later entry
	 * overwrites an earlier one. Only data1–data9 are copied. Exceptions are logged, and the
	 * method still returns true.
	 */
	private boolean putStructuredNameFromAndroid(JSONObject jsonObject){
		boolean bs = true;
		try {			
			if(jsonObject.has("structuredname"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("structuredname");	
				ContentValues values = new ContentValues();
				values.put("mimetype", "vnd.android.cursor.item/name");
				for (int i = 0; i < jsonArray.length(); i++) 
				{									
					JSONObject jsonObject_structuredname = (JSONObject) jsonArray.get(i);
					String value;
					if(jsonObject_structuredname.has("data1"))
					{
						value = (String) jsonObject_structuredname.get("data1");
						values.put("data1", value);
					}
					if(jsonObject_structuredname.has("data2"))
					{
						value = (String) jsonObject_structuredname.get("data2");
						values.put("data2", value);
					}
					if(jsonObject_structuredname.has("data3"))
					{
						value = (String) jsonObject_structuredname.get("data3");
						values.put("data3", value);
					}
					if(jsonObject_structuredname.has("data4"))
					{
						value = (String) jsonObject_structuredname.get("data4");
						values.put("data4", value);
					}
					if(jsonObject_structuredname.has("data5"))
					{
						value = (String) jsonObject_structuredname.get("data5");
						values.put("data5", value);
					}
					if(jsonObject_structuredname.has("data6"))
					{
						value = (String) jsonObject_structuredname.get("data6");
						values.put("data6", value);
					}
					if(jsonObject_structuredname.has("data7"))
					{
						value = (String) jsonObject_structuredname.get("data7");
						values.put("data7", value);
					}
					if(jsonObject_structuredname.has("data8"))
					{
						value = (String) jsonObject_structuredname.get("data8");
						values.put("data8", value);
					}
					if(jsonObject_structuredname.has("data9"))
					{
						value = (String) jsonObject_structuredname.get("data9");
						values.put("data9", value);
					}
				}
				
				operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference("raw_contact_id", iOrder)
							.withValues(values)
							.build());
			}
			
		} 
		catch(Exception e)
		{
			Logger.ple(TAG,"putStructuredNameFromAndroid,Exception");
			e.printStackTrace();
			
		}
		
		return bs;
	}
	
	/**
	 * type, label and number are reset for each entry, so an entry that lacks a key gets the
	 * default, not the previous entry's value. data2 must be a JSON integer for the cast.
	 */
	private boolean putNumberFromAndroid(JSONObject jsonObject){
		boolean bs = true;
		try {
			int type = 0;
			String number = "";
			String label = "";
			
			if(jsonObject.has("number"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("number");	
					
				for (int i = 0; i < jsonArray.length(); i++) 
				{									
					JSONObject jsonObject_number = (JSONObject) jsonArray.get(i);
					type = 0;
					label = "";
					number = "";
					
					if(jsonObject_number.has("data2"))
						type = (Integer) jsonObject_number.get("data2");
					if(jsonObject_number.has("data3"))
						label = (String) jsonObject_number.get("data3");
					if(jsonObject_number.has("data1")){
						number = (String) jsonObject_number.get("data1");
						number = number.replace("-", "");
					}
					
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference("raw_contact_id", iOrder);
					builder.withValue("mimetype",	"vnd.android.cursor.item/phone_v2");
					builder.withValue("data1", number);
					builder.withValue("data2", type);
					builder.withValue("data3", label);
					operations.add(builder.build());
				}
			}
		}
		catch(Exception e)
		{
			Logger.ple(TAG,"putNumberFromAndroid,Exception");
			e.printStackTrace();
			bs = false;
		}
		
		return bs;
	}
	
	/**
	 * type, label and address live outside the loop, so a missing key keeps the previous
	 * entry's value.
	 */
	private boolean putEmailFromAndroid(JSONObject jsonObject){
		boolean bs = true;
		try {
			int type = 0;
			String address = "";
			String label = "";
			
			if(jsonObject.has("email"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("email");	
					
				for (int i = 0; i < jsonArray.length(); i++) 
				{									
					JSONObject jsonObject_email = (JSONObject) jsonArray.get(i);
					
					if(jsonObject_email.has("data2"))
						type = (Integer) jsonObject_email.get("data2");
					if(jsonObject_email.has("data1"))
						address = (String) jsonObject_email.get("data1");
					if(jsonObject_email.has("data3"))
						label = (String) jsonObject_email.get("data3");
					
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference("raw_contact_id", iOrder);
					builder.withValue("mimetype",	"vnd.android.cursor.item/email_v2");
					builder.withValue("data1", address);
					builder.withValue("data2", type);
					builder.withValue("data3", label);
					
					operations.add(builder.build());
				}
			}
		}
		catch(Exception e)
		{
			Logger.ple(TAG,"putEmailFromAndroid,Exception");
			e.printStackTrace();
			bs = false;
		}
		
		return bs;
	}
	
	/**
	 * Like putEmailFromAndroid, type, url and label persist across entries. An entry without data1
	 * reuses the previous URL.
	 */
	private boolean putWebsiteFromAndroid(JSONObject jsonObject){
		boolean bs = true;
		try {
			int type = 0;
			String url = "";
			String label = "";
			
			if(jsonObject.has("website"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("website");	
					
				for (int i = 0; i < jsonArray.length(); i++) 
				{									
					JSONObject jsonObject_website = (JSONObject) jsonArray.get(i);
					
					if(jsonObject_website.has("data2"))
						type = (Integer) jsonObject_website.get("data2");
					if(jsonObject_website.has("data1"))
						url = (String) jsonObject_website.get("data1");
					if(jsonObject_website.has("data3"))
						label = (String) jsonObject_website.get("data3");
					
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference("raw_contact_id", iOrder);
					builder.withValue("mimetype",	"vnd.android.cursor.item/website");
					builder.withValue("data3", label);
					builder.withValue("data1", url);
					builder.withValue("data2", type);
					
					operations.add(builder.build());
				}
			}
		}
		catch(Exception e)
		{
			Logger.ple(TAG,"putWebsiteFromAndroid,Exception");
			e.printStackTrace();
			bs = false;
		}
		
		return bs;
	}
	
	/**
	 * type, protocol, data, label and custom_protocol persist across entries, so missing keys
	 * repeat the previous values. getString converts a non-string JSON value to text, unlike the
	 * casts used elsewhere.
	 */
	private boolean putImFromAndroid(JSONObject jsonObject){
		boolean bs = true;
		try {
			int type = 0;
			int protocol = 0;
			String data = "";
			String label = "";
			String custom_protocol = "";
			
			if(jsonObject.has("im"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("im");	
					
				for (int i = 0; i < jsonArray.length(); i++) 
				{									
					JSONObject jsonObject_im = (JSONObject) jsonArray.get(i);
					
					if(jsonObject_im.has("data2"))
						type = (Integer) jsonObject_im.get("data2");
					if(jsonObject_im.has("data5"))
						protocol = (Integer) jsonObject_im.get("data5");
					if(jsonObject_im.has("data1"))
						data = jsonObject_im.getString("data1");
					if(jsonObject_im.has("data3"))
						label = jsonObject_im.getString("data3");
					if(jsonObject_im.has("data6"))
						custom_protocol = jsonObject_im.getString("data6");
					
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference("raw_contact_id", iOrder);
					builder.withValue("mimetype",	"vnd.android.cursor.item/im");
					builder.withValue("data1", data);
					builder.withValue("data2", type);
					builder.withValue("data5", protocol);
					builder.withValue("data6", custom_protocol);
					builder.withValue("data3", label);
					
					operations.add(builder.build());
				}
			}
		}
		catch(Exception e)
		{
			Logger.ple(TAG,"putImFromAndroid,Exception");
			e.printStackTrace();
			bs = false;
		}
		
		return bs;
	}
	
	/**
	 * Each entry gets a fresh builder that sets only the keys present. Without data2 the row has
	 * no type. Numeric data2 must be a JSON integer.
	 */
	private boolean putStructuredPostalFromAndroid(JSONObject jsonObject){
		boolean bs = true;
		try {						
			if(jsonObject.has("structuredpostal"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("structuredpostal");	
					
				for (int i = 0; i < jsonArray.length(); i++) 
				{									
					JSONObject jsonObject_sp = (JSONObject) jsonArray.get(i);
					
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference("raw_contact_id", iOrder);
					builder.withValue("mimetype",	"vnd.android.cursor.item/postal-address_v2");
					
					if(jsonObject_sp.has("data2"))
						builder.withValue("data2", (Integer)jsonObject_sp.get("data2"));
					
					if(jsonObject_sp.has("data3")) {
						String label = (String) jsonObject_sp.get("data3");
						builder.withValue("data3", label);
					}

					if (jsonObject_sp.has("data4")) {
						String street = (String) jsonObject_sp.get("data4");
						builder.withValue("data4", street);
					}

					if (jsonObject_sp.has("data5")) {
						String pobox = (String) jsonObject_sp.get("data5");
						builder.withValue("data5", pobox);
					}

					if (jsonObject_sp.has("data6")) {
						String neighborhood = (String) jsonObject_sp.get("data6");
						builder.withValue("data6", neighborhood);
					}
					
					if(jsonObject_sp.has("data7"))
					{
						String city = (String) jsonObject_sp.get("data7");
						builder.withValue("data7", city);
					}
					
					if(jsonObject_sp.has("data8"))
					{
						String region = (String) jsonObject_sp.get("data8");
						builder.withValue("data8", region);
					}

					if (jsonObject_sp.has("data9")) {
						String postcode = (String) jsonObject_sp.get("data9");
						builder.withValue("data9", postcode);
					}

					if (jsonObject_sp.has("data10")) {
						String country = (String) jsonObject_sp.get("data10");
						builder.withValue("data10", country);
					}
					
					operations.add(builder.build());
				}
			}
		}
		catch(Exception e)
		{
			Logger.ple(TAG,"putStructuredPostalFromAndroid,Exception");
			e.printStackTrace();
			bs = false;
		}
		
		return bs;
	}
	
	/**
	 * Type defaults to 1 (work) and is overridden when the entry supplies an integer data2. The
	 * other columns are copied only if present.
	 */
	private boolean putOrganizationFromAndroid(JSONObject jsonObject){
		boolean bs = true;
		try {						
			if(jsonObject.has("organization"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("organization");	
					
				for (int i = 0; i < jsonArray.length(); i++) 
				{									
					JSONObject jsonObject_organization = (JSONObject) jsonArray.get(i);
					
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference("raw_contact_id", iOrder);
					builder.withValue("mimetype",	"vnd.android.cursor.item/organization");
					builder.withValue("data2", 1);
					
					if(jsonObject_organization.has("data1")){
						String company = (String) jsonObject_organization.get("data1");
						builder.withValue("data1", company);
					}
					if(jsonObject_organization.has("data2"))
						builder.withValue("data2", (Integer)jsonObject_organization.get("data2"));
						
					if(jsonObject_organization.has("data3")) {
						String label = (String) jsonObject_organization.get("data3");
						builder.withValue("data3", label);
					}
					
					if(jsonObject_organization.has("data4")) {
						String title = (String) jsonObject_organization.get("data4");
						builder.withValue("data4", title);
					}
					
					if(jsonObject_organization.has("data5")) {
						String department = (String) jsonObject_organization.get("data5");
						builder.withValue("data5", department);
					}
					
					if(jsonObject_organization.has("data6")) {
						String job_description = (String) jsonObject_organization.get("data6");
						builder.withValue("data6", job_description);
					}
					
					if(jsonObject_organization.has("data7")) {
						String symbol = (String) jsonObject_organization.get("data7");
						builder.withValue("data7", symbol);
					}
					
					if(jsonObject_organization.has("data8")) {
						String phonetic_name = (String) jsonObject_organization.get("data8");
						builder.withValue("data8", phonetic_name);
					}
					
					if(jsonObject_organization.has("data9")) {
						String office_location = (String) jsonObject_organization.get("data9");
						builder.withValue("data9", office_location);
					}
					
					operations.add(builder.build());
				}
			}
		}
		catch(Exception e)
		{
			Logger.ple(TAG,"putOrganizationFromAndroid,Exception");
			e.printStackTrace();
			bs = false;
		}
		
		return bs;
	}
	
	/**
	 * type, start_date and label persist across entries. The date string is stored as received,
	 * without the reformatting done in putPhoneEventArray.
	 */
	private boolean putEventFromAndroid(JSONObject jsonObject){
		boolean bs = true;
		try {
			int type = 0;
			String start_date = "";
			String label = "";
			
			if(jsonObject.has("event"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("event");	
				for(int i = 0;i<jsonArray.length();i++)
				{
					JSONObject jsonObject_event = (JSONObject)jsonArray.get(i);
					
					if(jsonObject_event.has("data2"))
						type = (Integer)jsonObject_event.get("data2");
					if(jsonObject_event.has("data1"))
						start_date = (String)jsonObject_event.get("data1");
					if(jsonObject_event.has("data3"))
						label = (String)jsonObject_event.get("data3");
					
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);

					builder.withValueBackReference("raw_contact_id", iOrder);
					builder.withValue("mimetype",
							"vnd.android.cursor.item/contact_event");
					builder.withValue("data1", start_date);
					builder.withValue("data3", label);
					builder.withValue("data2", type);
					operations.add(builder.build());
				}
			}
		}
		catch(Exception e){
			Logger.ple(TAG,"putEventFromAndroid,Exception");
			e.printStackTrace();
			bs = false;
		}
		return bs;
	}
	
	/**
	 * Values carry over between entries as in putEmailFromAndroid. Exceptions are logged, but the
	 * method still returns true.
	 */
	private boolean putSipaddressFromAndroid(JSONObject jsonObject){
		boolean bs = true;
		try {
			int type = 0;
			String label = "";
			String sip_address = "";
			
			if(jsonObject.has("sipaddress"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("sipaddress");	
					
				for (int i = 0; i < jsonArray.length(); i++) 
				{									
					JSONObject jsonObject_Sip = (JSONObject) jsonArray.get(i);
					
					if(jsonObject_Sip.has("data2"))
						type = (Integer) jsonObject_Sip.get("data2");
					if(jsonObject_Sip.has("data3"))
						label = (String) jsonObject_Sip.get("data3");
					if(jsonObject_Sip.has("data1"))
						sip_address = (String) jsonObject_Sip.get("data1");
					
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference("raw_contact_id", iOrder);
					builder.withValue("mimetype",	"vnd.android.cursor.item/sip_address");
					builder.withValue("data2", type);
					builder.withValue("data3", label);
					builder.withValue("data1", sip_address);
					
					operations.add(builder.build());
				}
			}
		}
		catch(Exception e)
		{
			Logger.ple(TAG,"putSipaddressFromAndroid,Exception");
			e.printStackTrace();
		}
		
		return bs;
	}
	
	/**
	 * The note text is the top-level "data1" key of the contact object, not an array entry.
	 */
	private boolean putNoteFromAndroid(JSONObject jsonObject) 
	{
		boolean bs = true;
		try 
		{
			if (jsonObject.has("data1")) 
			{
				String note = (String) jsonObject.get("data1");
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference("raw_contact_id", iOrder);
				builder.withValue("mimetype", "vnd.android.cursor.item/note");
				builder.withValue("data1", note);
				operations.add(builder.build());
			}
		}
		catch(Exception e)
		{
			Logger.ple(TAG,"putNoteFromAndroid,Exception");
			e.printStackTrace();
			bs = false;
		}
		
		return bs;
	}
	
	/**
	 * A data15 value starting with "fditem_" names a serialized photo that is loaded and decoded.
	 * Any other value is decoded as inline Base64. Decoded bytes add to itemSize, and an empty
	 * result adds no row.
	 */
	private boolean putPhotoFromAndroid(JSONObject jsonObject,ItemInfo itemInfo){
		boolean bs = true;
		try {
			if(jsonObject.has("data15"))
			{
				String strPhoto = jsonObject.getString("data15");
				byte[] photo_buffer;
				if(strPhoto.startsWith("fditem_"))
				{
					photo_buffer = Base64.decode(ItemSerializable.ReverseSerializePhoto(context, strPhoto), 0);
				}
				else 
				{
					photo_buffer = Base64.decode(strPhoto, 0);
				}
				if (photo_buffer != null && photo_buffer.length > 0) 
				{
					itemInfo.itemSize += photo_buffer.length;
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference("raw_contact_id", iOrder);
					ContentValues values = new ContentValues();
					values.put("mimetype", "vnd.android.cursor.item/photo");
					values.put("is_super_primary", (1));
					values.put("data15", photo_buffer);
					builder.withValues(values);
					operations.add(builder.build());
				}
			}
		}
		catch(Exception e){
			Logger.ple(TAG,"putPhotoFromAndroid,Exception");
			bs = false;
		}
		return bs;
	}
	
	/**
	 * Resolves each group title to a group id in the current account, creating the group if
	 * needed, then adds one membership row per collected id. title persists across entries, so an
	 * entry without a title reuses the previous one, and only a leading untitled entry is skipped.
	 * A repeated title yields duplicate membership rows.
	 */
	private boolean putGroupsFromAndroid(JSONObject jsonObject){
		boolean bs = true;
		try {
			String title = "";
			String groupId = "";
			if(jsonObject.has("groups"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("groups");	
				for(int i = 0;i<jsonArray.length();i++)
				{
					JSONObject jsonObject_groups = (JSONObject)jsonArray.get(i);
					
					if(jsonObject_groups.has("title"))
						title = (String)jsonObject_groups.get("title");
					
					if(title.length() == 0)
					{
						Logger.ple(TAG,"putGroupsFromAndroid,cannot get the group's title");
						continue;
					}
					
					// After a successful CreateGroup the id is queried again, because the insert's
					// returned URI is not used.
					groupId = GetGroupID(title);
					if(groupId == null || groupId.length() == 0) // Create the group if it does not exist.
					{
						if(CreateGroup(title))
							groupId = GetGroupID(title);
						else
							Logger.ple(TAG,"putGroupsFromAndroid,create group id failed");
					}
					if(groupId != null && groupId.length() > 0)
						mGroups.add(groupId);
				}
			}
			else{
				Logger.ple(TAG, "putGroupsFromAndroid,did not find groups info in jsonObject");
			}
			
			try {
				for (int i = 0; i < mGroups.size(); i++) {
					String group = mGroups.get(i);
					ContentProviderOperation.Builder builder = ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference("raw_contact_id", iOrder);
					builder.withValue("mimetype",
							"vnd.android.cursor.item/group_membership");
					builder.withValue("data1", group);
					operations.add(builder.build());
				}
			} catch (Exception e) {
				Logger.ple(TAG, e.getMessage());
				e.printStackTrace();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			bs = false;
		}
		
		
		return bs;
	}
	
	/**
	 * Returns the _ID of the first non-deleted group with this title in the current account type
	 * and name, or null if there is none or the query throws.
	 */
	private String GetGroupID(String strName) {
		Cursor cobject = null;
		String strRet = null;
		
		Uri GroupsUri = ContactsContract.Groups.CONTENT_URI;
		String[] GroupsCol = { ContactsContract.Groups._ID };
		String selection = ContactsContract.Groups.TITLE
				+ "=? and deleted=? and "
				+ "(account_type=? and account_name=?)";
		String[] selectionAr = { strName, "0", sAccountType, sAccountName };
		try {
			cobject = cr.query(GroupsUri, GroupsCol, selection, selectionAr,
					null);
			if (cobject != null && cobject.moveToFirst()) {
				strRet = cobject.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cobject != null) {
				cobject.close();
			}
		}

		return strRet;
	}
	
	/**
	 * Inserts a group for the current account, with the title also stored in NOTES. It returns
	 * true unless the insert throws, so callers re-query to confirm the id.
	 */
	private boolean CreateGroup(String strName) {
		try {
			Uri GroupsUri = ContactsContract.Groups.CONTENT_URI;
			ContentValues v = new ContentValues();
			v.put(ContactsContract.Groups.ACCOUNT_NAME, sAccountName);
			v.put(ContactsContract.Groups.ACCOUNT_TYPE, sAccountType);
			v.put(ContactsContract.Groups.TITLE, strName);
			v.put(ContactsContract.Groups.NOTES, strName);
			cr.insert(GroupsUri, v);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Creates the reader. UnInitRead and ReadItem use rdContact, so InitRead must be called before
	 * them.
	 */
	@Override
	public int InitRead() {
		rdContact = new FDPhoneBookRead(this.context);
		return rdContact.InitRead();
	}
	@Override
	public int UnInitRead() {
		return rdContact.UnInitRead();
	}
	@Override
	public int ReadItem(JSONObject jsonObject_item) {
		return rdContact.ReadItem(jsonObject_item);
	}
	
	/**
	 * format3339(false) yields a full timestamp such as "1990-05-17T00:00:00.000Z". The first 10
	 * characters, "1990-05-17", are the date the event row stores. Manufacturer and model are only
	 * logged.
	 */
	private String formatEventStartDate(Time dttime){
		String value = dttime.format3339(false);
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		Logger.pld(TAG, String.format("formatEventStartDate, MANUFACTURER:(%s), MODEL:(%s)", manufacturer, model));
		return value.substring(0,10);
	}
	
}
