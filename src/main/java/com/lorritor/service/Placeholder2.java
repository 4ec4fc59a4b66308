/*
 * Declares an empty package-private class with no members of its own.
 */
package com.lorritor.service;

class Placeholder2
{
}
