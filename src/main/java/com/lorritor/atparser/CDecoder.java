/*
 * Package-private contract mapping one input string to its decoded string.
 */
package com.lorritor.atparser;

interface CDecoder {
	public abstract String decode(String in);
}
