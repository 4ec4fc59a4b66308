/*
 * A type with no state; SyncSession declares its marker field with it.
 */
package com.lorritor.data;

public class EmptyItem {

    public EmptyItem() {
    }
}
