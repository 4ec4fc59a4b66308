/*
 * Stand-in for the MMS PDU library bundled with the app (obfuscated names com.google.android.a.*):
 * this is its GenericPdu, a decoded PDU. It holds android-all's com.google.android.mms.pdu.GenericPdu.
 */
package com.google.android.a.a;

import com.google.android.mms.pdu.GenericPdu;

public class f
{
    final GenericPdu pdu;

    f( GenericPdu pdu )
    {
        this.pdu = pdu;
    }
}
