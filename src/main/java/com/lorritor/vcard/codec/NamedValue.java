/*
 * An exception type extending RecoverableException, built with or without a message.
 */
package com.lorritor.vcard.codec;

public class NamedValue extends RecoverableException {

    public NamedValue() {
    }

    public NamedValue(String s) {
        super(s);
    }
}
