/*
 * Stores a message in the SMS draft folder through SmsInserter, marked as read, not pending and
 * without a thread id.
 */
package com.lorritor.datasource;

import android.net.Uri;

public final class SmsDraftInserter
{
    public static final Uri draftUri = Uri.parse("content://sms/draft");

    public static Uri insertDraft(android.content.ContentResolver contentResolver,
            String phone, String content, String subject, Long time) {
        return SmsInserter.insert(contentResolver, draftUri, phone, content, subject, time, true, false);
    }

}
