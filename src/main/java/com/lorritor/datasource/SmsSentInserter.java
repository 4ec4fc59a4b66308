/*
 * Stores a message in the SMS sent folder through SmsInserter, marked as read, not pending and
 * without a thread id.
 */
package com.lorritor.datasource;

import android.net.Uri;

public final class SmsSentInserter
{
    public static final Uri sentUri = Uri.parse("content://sms/sent");

    public static Uri insertSent(android.content.ContentResolver contentResolver,
            String phone, String content, String subject, Long time) {
        return SmsInserter.insert(contentResolver, sentUri, phone, content, subject, time, true, false);
    }

}
