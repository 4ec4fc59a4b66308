package com.lorritor.vxx.vcard;

/**
 * VCardNestedException
 *
 * Represents a VCard is nested.
 */
public class VCardNestedException extends VCardException {
    /**
     * Both constructors only forward. A catch of VCardException also catches this subtype.
     */
    public VCardNestedException() {
    }

    public VCardNestedException(String message) {
        super(message);
    }
}
