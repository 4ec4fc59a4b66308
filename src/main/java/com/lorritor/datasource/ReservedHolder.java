/*
 * Declares an empty final class that has no fields or methods.
 */
package com.lorritor.datasource;

public final class ReservedHolder {
}
