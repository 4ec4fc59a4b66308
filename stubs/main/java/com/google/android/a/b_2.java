/*
 * Stand-in for the MMS PDU library bundled with the app (obfuscated names com.google.android.a.*):
 * this is its MmsException. It carries android-all's com.google.android.mms.MmsException as cause.
 */
package com.google.android.a;

public class b_2 extends Exception
{
    public b_2( Throwable cause )
    {
        super( cause );
    }
}
