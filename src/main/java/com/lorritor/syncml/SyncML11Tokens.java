package com.lorritor.syncml;

/**
 * Page 0 for SyncML 1.1, loaded for protocolId 4051 and for xmlns "syncml:SYNCML1.1". Item, Meta
 * and Data must map here, or the encoder cannot reach its opaque and DevInf handling.
 */
public class SyncML11Tokens extends CodeTable {
  public SyncML11Tokens() {
    tokenMap.put(0x05, "Add");                  // code page 0
    tokenMap.put(0x06, "Alert");                // code page 0
    tokenMap.put(0x07, "Archive");              // code page 0
    tokenMap.put(0x08, "Atomic");               // code page 0
    tokenMap.put(0x09, "Chal");                 // code page 0
    tokenMap.put(0x0a, "Cmd");                  // code page 0
    tokenMap.put(0x0b, "CmdID");                // code page 0
    tokenMap.put(0x0c, "CmdRef");               // code page 0
    tokenMap.put(0x0d, "Copy");                 // code page 0
    tokenMap.put(0x0e, "Cred");                 // code page 0
    tokenMap.put(0x0f, "Data");                 // code page 0
    tokenMap.put(0x10, "Delete");               // code page 0
    tokenMap.put(0x11, "Exec");                 // code page 0
    tokenMap.put(0x12, "Final");                // code page 0
    tokenMap.put(0x13, "Get");                  // code page 0
    tokenMap.put(0x14, "Item");                 // code page 0
    tokenMap.put(0x15, "Lang");                 // code page 0
    tokenMap.put(0x16, "LocName");              // code page 0
    tokenMap.put(0x17, "LocURI");               // code page 0
    tokenMap.put(0x18, "Map");                  // code page 0
    tokenMap.put(0x19, "MapItem");              // code page 0
    tokenMap.put(0x1a, "Meta");                 // code page 0
    tokenMap.put(0x1b, "MsgID");                // code page 0
    tokenMap.put(0x1c, "MsgRef");               // code page 0
    tokenMap.put(0x1d, "NoResp");               // code page 0
    tokenMap.put(0x1e, "NoResults");            // code page 0
    tokenMap.put(0x1f, "Put");                  // code page 0
    tokenMap.put(0x20, "Replace");              // code page 0
    tokenMap.put(0x21, "RespURI");              // code page 0
    tokenMap.put(0x22, "Results");              // code page 0
    tokenMap.put(0x23, "Search");               // code page 0
    tokenMap.put(0x24, "Sequence");             // code page 0
    tokenMap.put(0x25, "SessionID");            // code page 0
    tokenMap.put(0x26, "SftDel");               // code page 0
    tokenMap.put(0x27, "Source");               // code page 0
    tokenMap.put(0x28, "SourceRef");            // code page 0
    tokenMap.put(0x29, "Status");               // code page 0
    tokenMap.put(0x2a, "Sync");                 // code page 0
    tokenMap.put(0x2b, "SyncBody");             // code page 0
    tokenMap.put(0x2c, "SyncHdr");              // code page 0
    tokenMap.put(0x2d, "SyncML");               // code page 0
    tokenMap.put(0x2e, "Target");               // code page 0
    tokenMap.put(0x2f, "TargetRef");            // code page 0
    // This name contains spaces, so no XML element name can match it and code 0x30 is never
    // written from this table.
    tokenMap.put(0x30, "Reserved for future use");  // code page 0
    tokenMap.put(0x31, "VerDTD");               // code page 0
    tokenMap.put(0x32, "VerProto");             // code page 0
    tokenMap.put(0x33, "NumberOfChanges");      // code page 0
    tokenMap.put(0x34, "MoreData");             // code page 0
    tokenMap.put(0xff, "NULL");
  }
}
