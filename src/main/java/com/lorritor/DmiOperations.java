/*
 * Contract for sending commands, as a string or as a byte array with its size, together with input
 * and output ItemStores.
 */
package com.lorritor;

import android.content.Context;

import com.lorritor.data.ItemStore;

public interface DmiOperations {

    void configure(ItemStore st);

    int prepare(Context context, int moduletype, String s);

    int sendString(int cmdtype, String cmdstring, ItemStore objin, ItemStore objout);

    int sendBytes(int cmdtype, byte[] cmddata, int cmdsize, ItemStore objin, ItemStore objout);
}
