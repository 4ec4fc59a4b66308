/*
 * Forwards a click on a DialogBuilder footer button to the builder's dialog listener, always as
 * BUTTON_NEGATIVE on the dialog given at construction.
 */
package com.lorritor.ui;

import android.content.DialogInterface;
import android.view.View;

class DialogButtonListener implements View.OnClickListener
{
	final DialogBuilder builder;
	final ThemedDialog dialog;
	DialogButtonListener(final DialogBuilder b, final ThemedDialog d )
	{
		builder = b;
		dialog = d;
	}
	
	@Override
	public void onClick(View view) {
		builder.buttonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}
}
