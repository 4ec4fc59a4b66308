/*
 * Declares a package-private class with no fields or methods.
 */
package com.lorritor.calendar;

class EmptyHolder {
}
