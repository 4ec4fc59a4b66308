/*
 * Public class with no fields or methods.
 */
package com.lorritor.ui;

public class EmptyHolder {

}
