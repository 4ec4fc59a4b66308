/*
 * Maps MetInf element names to byte codes 0x05 to 0x15. WbxmlEncoder installs this table as code
 * page 1 for protocol 4051 when it meets the "syncml:metinf" namespace or resets the page, and
 * then looks up tag codes from it.
 */
package com.lorritor.syncml;

public class MetInfV11Tokens extends CodeTable {

  public MetInfV11Tokens() {  // codepage 1
    tokenMap.put(0x05, "Anchor");
    tokenMap.put(0x06, "EMI");
    tokenMap.put(0x07, "Format");
    tokenMap.put(0x08, "FreeID");
    tokenMap.put(0x09, "FreeMem");
    tokenMap.put(0x0a, "Last");
    tokenMap.put(0x0b, "Mark");
    tokenMap.put(0x0c, "MaxMsgSize");
    tokenMap.put(0x0d, "Mem");
    tokenMap.put(0x0e, "MetInf");
    tokenMap.put(0x0f, "Next");
    tokenMap.put(0x10, "NextNonce");
    tokenMap.put(0x11, "SharedMem");
    tokenMap.put(0x12, "Size");
    tokenMap.put(0x13, "Type");
    tokenMap.put(0x14, "Version");
    tokenMap.put(0x15, "MaxObjSize");
    tokenMap.put(0xff, "NULL");
  }
}
