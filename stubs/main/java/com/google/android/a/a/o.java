/*
 * Stand-in for the MMS PDU library bundled with the app (obfuscated names com.google.android.a.*):
 * this is its PduPersister. It hands the work on to android-all's com.google.android.mms.pdu.PduPersister,
 * which writes the PDU's headers, addresses and parts through the MMS content provider.
 */
package com.google.android.a.a;

import android.content.Context;
import android.net.Uri;

import com.google.android.a.b_2;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduPersister;

import java.io.InputStream;
import java.util.HashMap;

public class o
{
    private final PduPersister persister;

    private o( PduPersister persister )
    {
        this.persister = persister;
    }

    public static o a( Context context )
    {
        return new o( PduPersister.getPduPersister( context ) );
    }

    /** persist(pdu, uri, createThreadId, groupMmsEnabled, preOpenedFiles): the stored message's Uri. */
    public Uri a( f pdu, Uri uri, boolean createThreadId, boolean groupMmsEnabled, HashMap<Uri, InputStream> preOpenedFiles ) throws b_2
    {
        try
        {
            return persister.persist( pdu.pdu, uri, createThreadId, groupMmsEnabled, preOpenedFiles );
        }
        catch ( MmsException e )
        {
            throw new b_2( e );
        }
    }
}
