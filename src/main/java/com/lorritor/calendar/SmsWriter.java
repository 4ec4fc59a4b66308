package com.lorritor.calendar;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.format.Time;

import com.lorritor.datasource.SmsDraftInserter;
import com.lorritor.datasource.SmsInboxInserter;
import com.lorritor.datasource.SmsInserter;
import com.lorritor.datasource.SmsOutboxInserter;
import com.lorritor.datasource.SmsReader;
import com.lorritor.datasource.SmsSentInserter;
import com.lorritor.data.ItemField;
import com.lorritor.data.ItemRecord;
import com.lorritor.log.LorriTorLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;

import org.json.JSONObject;

public class SmsWriter extends BaseTask {
    private SmsReader reader = null;
    /**
     * Entries are separated by semicolons, each written as maker, "--", then model, with an empty
     * model after "--" for some entries.
     */
    private String excludedDevices = "zte--n9810;samsung--;" +
                                     "xiaomi--;" +
                                     "htc--t-mobile g2;" +
                                     "intel--k00z;" +
                                     "asus--k00z;" +
            "intel--k00e;"+
                                     "asus--k00e;" +
            "asus--padfone infinity;"+
            "asus--asus_t00j;"+
            "asus--padfone t004;"+
            "asus--padfone 2;"+
            "asus--asus_t00i;"+
            "asus--asus_t00p;"+
            "asus--asus_t00f;";

    public SmsWriter(Context context) {
        super(context);

        try {
            // The app op is only set on API 19 and later. Every failure here is printed and
            // swallowed, so construction always completes.
            if (Build.VERSION.SDK_INT >= 19){
                final PackageManager pm = context.getPackageManager();
                final PackageInfo applicationInfo = pm.getPackageInfo(context.getPackageName(), 0);

                // Allow app op 15 (write SMS) for this package through the hidden setMode method.
                Class classOp = Class.forName("android.app.AppOpsManager");
                Object obj = context.getSystemService("appops");

                Method methodMode = classOp.getDeclaredMethod("setMode", int.class, int.class, String.class, int.class);
                methodMode.invoke(obj, 15, applicationInfo.applicationInfo.uid, context.getPackageName(), AppOpsManager.MODE_ALLOWED);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long parseMillis(String time) {
        Time destTime = parseTime(time, null);
        // With false, daylight saving time is taken into account when converting to milliseconds.
        return destTime.toMillis(false);
    }
    /**
     * The type mapping is 2 draft, 1 inbox, 0 outbox and 3 sent. Any other type inserts nothing
     * and returns null.
     */
    private Uri insertSms(int smsType, int read, String msgBody, String extraValue, String phoneNumber, long startTime, int lock){
        Uri resultUri = null;
        if (lock == 1)
        {
            // This is set before the insert call so that it applies to the row inserted next.
            SmsInserter.setLockNext(1);
        }

        // Strip apostrophes from the number.
        phoneNumber = phoneNumber.replace("'", "");
        // Insert.
        if (smsType == 2) {
            resultUri = SmsDraftInserter.insertDraft(resolver, phoneNumber, msgBody, "", startTime);
        } else if(smsType == 1) {
            boolean isNew = false;
            // An inbox message with read 0 is inserted as new.
            if (read == 0){
                isNew = true;
            }
            resultUri = SmsInboxInserter.insertInbox(resolver, phoneNumber, msgBody, "", startTime, isNew);
        } else if (smsType == 0) {
            resultUri = SmsOutboxInserter.insertOutbox(resolver, phoneNumber, msgBody, "", startTime, false, -1L);
        } else if (smsType == 3) {
            resultUri = SmsSentInserter.insertSent(resolver, phoneNumber, msgBody, "", startTime);
        }
        return resultUri;
    }

    public int writeSms(ItemRecord itemRecord, boolean isContinue) {
        String msgBody = "";
        String extraValue = "";
        String phoneNumber = " ";
        int type = -1;
        int read = 0;
        int isLock = 0;
        int isMultiDest = 0;

        // Falls back to the current time unless field 5 supplies a start time.
        long startTime = System.currentTimeMillis();

        try {
            Enumeration enumeration = itemRecord.itemsByType.keys();

            while (enumeration.hasMoreElements()) {
                Integer i = (Integer)enumeration.nextElement();
                ArrayList list = (ArrayList)itemRecord.itemsByType.get(i);
                ItemField field = new ItemField();

                if (list.size() > 0) {
                    field = (ItemField)list.get(0);
                } else {
                    // A key whose list is empty rejects the whole record with 20019 before
                    // anything is inserted.
                    return 20019;
                }

                if (i == 2) {
                    type = field.getIntValue();
                } else if (i == 7){
                    msgBody = field.value;
                } else if (i == 6) {
                    extraValue = field.value;
                } else if (i == 1) {
                    read = field.getIntValue();
                } else if (i == 8) {
                    isLock = field.getIntValue();
                } else if (i == 3) {
                    // Any field 3 switches to the multi-destination path below. That path reads
                    // every entry of field 3 again, so the phoneNumber set here is overwritten
                    // there.
                    isMultiDest = 1;
                    phoneNumber = field.value;
                    if (phoneNumber.length() == 0) {
                        phoneNumber = " ";
                    }
                } else if (i == 5) {
                    startTime = parseMillis(field.value);
                }
            }

            // A record without a box (-1) is refused with 20004; 0 is the outbox.
            if (type != -1) {
                // Insert sms now.
                Uri resultUri = null;
                boolean insertFailed = false;

                if (isMultiDest != 0) {
                    // Query phone number.
                    ArrayList arrayList = (ArrayList) itemRecord.itemsByType.get(3);
                    int arrayListSize = arrayList.size();

                    for (int arrayListIndex = 0; arrayListIndex < arrayListSize; arrayListIndex++) {
                        ItemField itemField = (ItemField)arrayList.get(arrayListIndex);
                        // An entry with an empty value carries its numbers in subItemFields, and
                        // each one gets its own insert.
                        if ((itemField.value).length() == 0) {
                            int childCount = itemField.children.size();
                            for (int childIndex = 0; childIndex < childCount; childIndex++)
                            {
                                ItemField child = (ItemField)itemField.children.get(childIndex);
                                phoneNumber = child.value;
                                phoneNumber = phoneNumber.replace("/", "").replace("\\", "").replace("#", "");
                                resultUri = insertSms(type, read, msgBody, extraValue, phoneNumber, startTime, isLock);
                                if (resultUri == null) {
                                    LorriTorLog.logWarn("G2Sms", "Write sms failed !");
                                    insertFailed = true;
                                    // This break leaves only the inner loop, and the outer loop
                                    // goes on with the next entry of field 3. Any failed insert
                                    // makes the record fail after the loops.
                                    break;
                                }
                            }
                        } else {
                            // If the value holds both separators, the comma split runs last and
                            // splits on both, so "1;2,3" gives the three numbers "1", "2" and "3".
                            if (itemField.value.contains(";") || itemField.value.contains(",")){
                                String[] split = new String[0];
                                if (itemField.value.contains(";")) {
                                    split = itemField.value.split(";");
                                }
                                if (itemField.value.contains(",")) {
                                    split = itemField.value.split("[;,]");
                                }

                                for (String num : split){
                                    phoneNumber = num;
                                    phoneNumber = phoneNumber.replace("/", "").replace("\\", "").replace("#", "");
                                    resultUri = insertSms(type, read, msgBody, extraValue, phoneNumber, startTime, isLock);
                                    if (resultUri == null) {
                                        LorriTorLog.logWarn("G2Sms", "Write sms failed !");
                                        insertFailed = true;
                                        break;
                                    }
                                }
                            } else {
                                phoneNumber = itemField.value;
                                phoneNumber = phoneNumber.replace("/", "").replace("\\", "").replace("#", "");
                                resultUri = insertSms(type, read, msgBody, extraValue, phoneNumber, startTime, isLock);
                                if (resultUri == null) {
                                    insertFailed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without field 3 the message is written once, to the number " ".
                    resultUri = insertSms(type, read, msgBody, extraValue, phoneNumber, startTime, isLock);
                }
                // Check return value.
                if (resultUri != null && !insertFailed) {
                    // Only the Uri of the last insert is recorded, even when one record wrote
                    // several messages, one per number.
                    insertedItemRecords.add(resultUri);
                    return 0;
                } else {
                    LorriTorLog.logWarn("G2Sms", "Write sms failed !!!!!!!!!1");
                    return 20019;
                }
            } else {
                return 20004;
            }
        } catch (Exception exception) {
            LorriTorLog.logErrorWithThrowable("G2Sms", "add new one sms exception!", exception);
            return 20019;
        }
    }

    public int writeSmsJson(JSONObject itemJson){
        // The reader only exists after begin has been called, and finish relies on that as well.
        return reader.readItem(itemJson);
    }

    public int getSmsCount() {
        int count = 0;
        Cursor cursor = null;

        try {

            // Counts inbox, draft and sent only, not outbox. If a later query throws, the partial
            // sum so far is returned.
            cursor = SmsResolver.query(resolver, SmsInboxInserter.inboxUri, null, null, null, null);
            count = cursor.getCount();
            cursor.close();

            cursor = SmsResolver.query(resolver, SmsDraftInserter.draftUri, null, null, null, null);
            count += cursor.getCount();
            cursor.close();

            cursor = SmsResolver.query(resolver, SmsSentInserter.sentUri, null, null, null, null);
            count += cursor.getCount();
            cursor.close();
        } catch (Exception ex) {
            LorriTorLog.logErrorWithThrowable("G2Sms", "getSmsCount Exception.", ex);
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        LorriTorLog.logInfo("[getCounts]", String.format("sms count:%d", count));
        return count;
    }

    public int deleteAllSms() {
        int ret = 0;

        try {
            // With no selection, every row at the SMS uri is deleted. Returns 1 on an exception
            // and 0 otherwise.
            SmsResolver.delete(resolver, SmsInserter.smsUri, null, null);
        } catch (Exception ex) {
            LorriTorLog.logErrorWithThrowable("G2Sms", "DeleteAllSms Exception.", ex);
            return 1;
        }
        return ret;
    }
    
    @Override
    public int getPhoneMemCount() {
        int count = 0;
        Cursor cursor = null;

        try {
            // Uses the same three boxes and the same partial-sum behaviour on failure as
            // getSmsCount.
            cursor = SmsResolver.query(resolver, SmsInboxInserter.inboxUri, null, null, null, null);
            count = cursor.getCount();
            cursor.close();

            cursor = SmsResolver.query(resolver, SmsDraftInserter.draftUri, null, null, null, null);
            count += cursor.getCount();
            cursor.close();

            cursor = SmsResolver.query(resolver, SmsSentInserter.sentUri, null, null, null, null);
            count += cursor.getCount();
            cursor.close();
        } catch (Exception ex) {
            LorriTorLog.logErrorWithThrowable("G2Sms", "getSmsCount Exception.", ex);
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        LorriTorLog.logInfo("[getPhoneMemCounts]", String.format("sms count:%d", count));
        return count;
    }

    public int begin(){
        reader = new SmsReader(context);
        return reader.openCursor();
    }
    public int finish(){
        return reader.close();
    }

    @Override
    public int addNewItem(ItemRecord itemRecord, boolean last) {
        return writeSms(itemRecord, last);
    }

    @Override
    public int addItemFromJson(JSONObject itemJson) {
        return writeSmsJson(itemJson);
    }

    @Override
    public int getCount() {
        return getSmsCount();
    }

    @Override
    public int deleteAll() {
        return deleteAllSms();
    }

    @Override
    public int initialize() {
        return begin();
    }

    @Override
    public int release() {
        return finish();
    }
}
