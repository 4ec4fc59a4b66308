/*
 * Variant of CRegexSpliter whose delimiter arrives Base64-encoded; clear decodes it with the
 * platform charset and appends it, so repeated calls concatenate.
 */
package com.lorritor.atparser;

import android.util.Base64;

class CRegexBase64Spliter extends CRegexSpliter {

	public CRegexBase64Spliter() {
	}

	@Override
	public void clear(StringBuffer _delimiter) {
		if (_delimiter != null) {
			byte[] data = Base64.decode(_delimiter.toString(), Base64.DEFAULT);
			String newDelimiter = new String(data);
			delimiter.append(newDelimiter);
		}
	}

}
