package com.lorritor.ui;

/**
 * Unchecked exception with no message; only the implicit no-argument constructor exists.
 */
public class UiException extends RuntimeException {
}
