/*
 * Declares one callback that receives a byte array plus two boolean flags.
 */
package com.lorritor.obex;

public interface ICallBackObexWrapper {
    
    int ObexWraaperGetData(boolean bFirstPackage, boolean bObexFinished, byte[] byteData);
    
}
