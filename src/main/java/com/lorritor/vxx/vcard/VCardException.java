/*
 * Checked exception carrying an optional message, base of the other vCard exceptions.
 */
package com.lorritor.vxx.vcard;

public class VCardException extends Exception {
    public VCardException() {
    }

    public VCardException(String message) {
        super(message);
    }
}
