/*
 * Value-type codes for XmlElement; both CDATA codes count as CDATA.
 */
package com.lorritor.xmlbuild;

public final class XmlConst 
{
        public final static int TXT_VALUE = 0;
        public final static int CDATA_VALUE = 1;
        public final static int CDATA_BIN_VALUE = 2;
}
