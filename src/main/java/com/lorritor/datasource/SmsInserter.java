/*
 * Builds the column values for one SMS row and inserts them through SmsResolver at the folder URI
 * the caller gives. Empty strings, a null time and a thread id of -1 leave their columns out. The
 * draft, inbox, outbox and sent inserters in this package all reach the nine-argument insert.
 */
package com.lorritor.datasource;

import android.content.ContentValues;
import android.net.Uri;

import com.lorritor.calendar.SmsResolver;

public final class SmsInserter
{
    public static final Uri smsUri = Uri.parse("content://sms");

    // When set to 1, the next inserted message is locked and the flag is reset.
    private static int lockNext = 0;

    public static Uri insert(android.content.ContentResolver contentResolver,
            Uri uri, String phone, String content, String contact, Long time, boolean bIsRead, boolean bIsPending){
        // Passing -1 as threadId means no thread_id column is written.
        return insert(contentResolver,uri,phone,content,contact,time,bIsRead,bIsPending,-1);
    }

    public static Uri insert(android.content.ContentResolver contentResolver,
            Uri uri, String phone, String content, String contact, Long time, boolean bIsRead, boolean bIsPending, long threadId) {
        ContentValues values = new ContentValues(9);
        // phone, content and contact must be non-null, because length() is called on each of them.
        // For the inbox URI only, the text after the eighth character is stored as person, so a
        // ten-character phone of 0123456789 gives 89.
        if (phone.length() > 8) {
            String personName = phone.substring(8);
            if (uri.toString().compareToIgnoreCase("content://sms/inbox") == 0) {
                values.put("person", personName);
            }
        }
        if (phone.length() > 0) {
            values.put("address", phone);
        }
        if (time != null) {
            values.put("date", time);
        }
        values.put("read", (bIsRead ? 1 : 0));
        if (contact.length() > 0) {
            values.put("subject", contact);
        }
        if (content.length() > 0) {
            values.put("body", content);
        }
        if (bIsPending) {
            // Status 64 is written only for pending messages; for all other messages the column is
            // left to the provider.
            values.put("status", 64);
        }
        if (threadId != -1L) {
            values.put("thread_id", threadId);
        }
        // The flag is static, so every caller shares it, and the first insert after it is set uses
        // it up, whatever the folder.
        if (lockNext == 1) {
            values.put("locked", 1);
            lockNext = 0;
        }
        return SmsResolver.insert(contentResolver, uri, values);
    }

    public static void setLockNext(int lockNext) {
        SmsInserter.lockNext = lockNext;
    }

}
