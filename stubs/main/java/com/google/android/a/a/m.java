/*
 * Stand-in for the MMS PDU library bundled with the app (obfuscated names com.google.android.a.*):
 * this is its PduParser. a() decodes the PDU with android-all's com.google.android.mms.pdu.PduParser
 * and gives null, as that does, for a PDU it cannot decode.
 */
package com.google.android.a.a;

import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduParser;

public class m
{
    private final PduParser parser;

    public m( byte[] pduData )
    {
        parser = new PduParser( pduData, true );
    }

    public f a()
    {
        GenericPdu pdu = parser.parse();
        return ( pdu == null ) ? null : new f( pdu );
    }
}
