/*
 * Stores a received message in the SMS inbox through SmsInserter, marked read or unread according
 * to bIsRead and never pending.
 */
package com.lorritor.datasource;

import android.net.Uri;

public final class SmsInboxInserter
{
    public static final Uri inboxUri = Uri.parse("content://sms/inbox");

    public static Uri insertInbox(android.content.ContentResolver contentResolver,
            String phone, String content, String subject, Long time, boolean bIsRead) {
        return SmsInserter.insert(contentResolver, inboxUri, phone, content, subject, time, bIsRead, false);
    }

}
