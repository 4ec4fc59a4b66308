package com.lorritor.syncml;

/**
 * Page 0 tokens for DevInf 1.1, loaded when protocolId is 4052. Codes start at 0x05 because the
 * encoder writes 0x00, 0x01 and 0x03 as page switch, end and inline string markers. Codes must
 * stay below 0x40, which the encoder ORs in as the content bit.
 */
public class DevInfV11Tokens extends CodeTable {

  public DevInfV11Tokens() {
    tokenMap.put(0x05, "CTCap");        // code page 0
    tokenMap.put(0x06, "CTType");       // code page 0
    tokenMap.put(0x07, "DataStore");    // code page 0
    tokenMap.put(0x08, "DataType");     // code page 0
    tokenMap.put(0x09, "DevID");        // code page 0
    tokenMap.put(0x0a, "DevInf");       // code page 0
    tokenMap.put(0x0b, "DevTyp");       // code page 0
    tokenMap.put(0x0c, "DisplayName");  // code page 0
    tokenMap.put(0x0d, "DSMem");        // code page 0
    tokenMap.put(0x0e, "Ext");          // code page 0
    tokenMap.put(0x0f, "FwV");          // code page 0
    tokenMap.put(0x10, "HwV");          // code page 0
    tokenMap.put(0x11, "Man");          // code page 0
    tokenMap.put(0x12, "MaxGUIDSize");  // code page 0
    tokenMap.put(0x13, "MaxID");        // code page 0
    tokenMap.put(0x14, "MaxMem");       // code page 0
    tokenMap.put(0x15, "Mod");          // code page 0
    tokenMap.put(0x16, "OEM");          // code page 0
    tokenMap.put(0x17, "ParamName");    // code page 0
    tokenMap.put(0x18, "PropName");     // code page 0
    tokenMap.put(0x19, "Rx");           // code page 0
    tokenMap.put(0x1a, "Rx-Pref");      // code page 0
    tokenMap.put(0x1b, "SharedMem");    // code page 0
    tokenMap.put(0x1c, "Size");         // code page 0
    tokenMap.put(0x1d, "SourceRef");    // code page 0
    tokenMap.put(0x1e, "SwV");          // code page 0
    tokenMap.put(0x1f, "SyncCap");      // code page 0
    tokenMap.put(0x20, "SyncType");     // code page 0
    tokenMap.put(0x21, "Tx");           // code page 0
    tokenMap.put(0x22, "Tx-Pref");      // code page 0
    tokenMap.put(0x23, "ValEnum");      // code page 0
    tokenMap.put(0x24, "VerCT");        // code page 0
    tokenMap.put(0x25, "VerDTD");       // code page 0
    tokenMap.put(0x26, "XNam");         // code page 0
    tokenMap.put(0x27, "XVal");         // code page 0
    tokenMap.put(0x28, "UTC");          // code page 0
    tokenMap.put(0x29, "SupportNumberOfChanges"); // code page 0
    tokenMap.put(0x2a, "SupportLargeObjs");       // code page 0
    tokenMap.put(0xff, "NULL");
  }

}
