// Stand-in (test side) for Android's telephony provider (authorities "sms" and "mms"), which
// Robolectric lacks.
package com.lorritor.providers;

import android.net.Uri;

import java.util.List;

/**
 * Test side: stands in for Android's telephony provider (authorities "sms" and "mms"), which
 * Robolectric lacks. One SQLite table per authority (mms addresses and parts in their own), its
 * columns grown from what is inserted; read is 0 unless set, as in the real provider.
 */
public class TelephonyProviderStandIn extends DeviceProviders.TableProvider {

    public TelephonyProviderStandIn() {
        super("CREATE TABLE sms(_id INTEGER PRIMARY KEY, read INTEGER DEFAULT 0)",
                "CREATE TABLE mms(_id INTEGER PRIMARY KEY, read INTEGER DEFAULT 0)",
                "CREATE TABLE mms_addr(_id INTEGER PRIMARY KEY, read INTEGER DEFAULT 0)",
                "CREATE TABLE mms_part(_id INTEGER PRIMARY KEY, read INTEGER DEFAULT 0)");
    }

    @Override
    String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String last = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        return uri.getAuthority() + ("addr".equals(last) || "part".equals(last) ? "_" + last : "");
    }
}
