/*
 * Dialog built with a given theme resource, as DialogBuilder does with R.style.dialog.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.Context;

public class ThemedDialog extends Dialog {
	 public ThemedDialog(Context context, int theme) {
			super(context, theme);
		}
}
