/*
 * Declares an empty final class with no members and no behaviour.
 */
package com.lorritor;

public final class EmptyHolder
{
}
