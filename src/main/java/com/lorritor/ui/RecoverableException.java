package com.lorritor.ui;

/**
 * Unchecked failure of a lifecycle hook; BaseActivity logs it and goes on.
 */
public class RecoverableException extends RuntimeException {
}
