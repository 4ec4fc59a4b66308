package com.lorritor.ui;

/**
 * Checked exception with no message; only the implicit no-argument constructor exists.
 */
public class UiException extends Exception {
}
