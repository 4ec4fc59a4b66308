/*
 * Single-method callback interface that takes a byte array and answers with a boolean.
 */
package com.lorritor.bluetooth;

public interface ICommCallback
{
    public boolean checkDataOver(byte[] data);
}
