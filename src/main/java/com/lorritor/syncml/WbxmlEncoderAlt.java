/*
 * Changes two steps that encodeMessage runs in order: writeStart, detectDoctype, writeBodyHeader,
 * then writeNode. The other encode paths in WbxmlEncoder stay as they are.
 */
package com.lorritor.syncml;

public class WbxmlEncoderAlt extends WbxmlEncoder {

  public WbxmlEncoderAlt() {
  }

  @Override
  protected boolean writeStart() {
    // Writes 1 as the first output byte, where WbxmlEncoder writes 2.
    output.writeByte(1);
    return true;
  }

  @Override
  protected boolean detectDoctype() {
    // establishes protocolId for subsequent output
    String type = input.getDoctype();
    boolean prevent = false;
    // With atStart false, the first writeNode call does not run resetTokenTable. So no 0x00
    // page-switch pair comes before the root tag, and the table chosen below is used unchanged.
    atStart = false;
    codePage = 0;  // reset code page to 0
    if (type.indexOf("-//SYNCML//DTD_SyncML_1.2//EN") > 0) {
      protocolId = 4609;  // syncml 1.2
      tokenTable = new SyncMLCodePage();
    }
    else if (type.indexOf("-//SYNCML//DTD_DevInf_1.2//EN") > 0) {
      protocolId = 4611;  // devinf 1.2
      tokenTable = new DevInfV12Tokens();
    }
    else if (type.indexOf("-//SYNCML//DTD_SyncML_1.1//EN") > 0) {
      protocolId = 4051;  // syncml 1.1
      tokenTable = new SyncML11Tokens();
    }
    else if (type.indexOf("-//SYNCML//DTD_DevInf_1.1//EN") > 0) {
      protocolId = 4052;  // devinf 1.1
      tokenTable = new DevInfV11Tokens();
    }
    else {
      protocolId = 0;
    }
    output.writeMultiByteInt(protocolId);
    return !prevent;
  }

}
