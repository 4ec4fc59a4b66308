/*
 * Stores a message in the SMS outbox through SmsInserter, marked as read. bIsFailed is passed as
 * the pending flag, which writes status 64, and threadId is passed through as given.
 */
package com.lorritor.datasource;

import android.net.Uri;

public final class SmsOutboxInserter
{
    public static final Uri outboxUri = Uri.parse("content://sms/outbox");

    public static Uri insertOutbox(android.content.ContentResolver contentResolver,
            String phone, String content, String subject, Long time, boolean bIsFailed, long threadId){
        return SmsInserter.insert(contentResolver, outboxUri, phone, content, subject, time, true, bIsFailed, threadId);
    }
}
