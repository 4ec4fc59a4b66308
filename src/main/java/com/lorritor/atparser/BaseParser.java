/*
 * Base type that pairs a shared untyped item list with an abstract string-to-string parse step.
 */
package com.lorritor.atparser;

import java.util.ArrayList;

public abstract class BaseParser {
	public ArrayList items = new ArrayList();
	public abstract String parse(String strAT);
}
