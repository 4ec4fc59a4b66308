/*
 * Implements DmiOperations as a no-op: sendString, sendBytes and prepare return 0 without touching
 * their arguments, and configure does nothing.
 */
package com.lorritor.parser;

import android.content.Context;

import com.lorritor.DmiOperations;
import com.lorritor.data.ItemStore;

public class NParser implements DmiOperations {
    @Override
    public int sendString(int type, String content, ItemStore itemstore,
    		ItemStore properties) {
        return 0;
    }

    @Override
    public int sendBytes(int type, byte[] bytes, int length, ItemStore item,
    		ItemStore properties) {
        return 0;
    }

    @Override
    public int prepare(Context c, int functionOption, String options) {
        return 0;
    }

    @Override
    public void configure(ItemStore itemstore) {
    }


}
