/*
 * Subclass of VCardException with the same two constructors as its parent.
 */
package com.lorritor.vxx.vcard;

public class VCardVersionException extends VCardException {
    public VCardVersionException() {
    }

    public VCardVersionException(String message) {
        super(message);
    }
}
