/*
 * Extends the platform alert builder so that showing a dialog also registers it with the screen's
 * DialogManager and flags its tag in a Bundle. The setters only narrow the return type, and all
 * the added behavior sits in show().
 */
package com.lorritor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Alert dialog builder whose show() registers the dialog with the screen's DialogManager under
 * its tag, and marks the tag in the screen's state so a recreated screen can build it again.
 */
public class AlertBuilder extends AlertDialog.Builder {
	DialogManager manager;
	String tag;
	Bundle state;

	public AlertBuilder(DialogManager manager, Activity activity, String tag, Bundle state) {
		super(activity);
		this.manager = manager;
		this.tag = tag;
		this.state = state;
	}

	@Override
	public AlertBuilder setTitle(int titleId) {
		super.setTitle(titleId);
		return this;
	}

	@Override
	public AlertBuilder setTitle(CharSequence title) {
		super.setTitle(title);
		return this;
	}

	@Override
	public AlertBuilder setMessage(int messageId) {
		super.setMessage(messageId);
		return this;
	}

	@Override
	public AlertBuilder setMessage(CharSequence message) {
		super.setMessage(message);
		return this;
	}

	@Override
	public AlertBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		super.setPositiveButton(textId, listener);
		return this;
	}

	@Override
	public AlertBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		super.setPositiveButton(text, listener);
		return this;
	}

	@Override
	public AlertBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		super.setNegativeButton(textId, listener);
		return this;
	}

	@Override
	public AlertBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		super.setNegativeButton(text, listener);
		return this;
	}

	@Override
	public AlertBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
		super.setOnCancelListener(listener);
		return this;
	}

	@Override
	public AlertBuilder setCancelable(boolean cancelable) {
		super.setCancelable(cancelable);
		return this;
	}

	@Override
	public AlertDialog show() {
		// The dialog is created and shown before it is registered, so the manager only ever
		// receives a dialog that is already on screen.
		AlertDialog dialog = create();
		dialog.show();
		manager.register(dialog, tag);
		// The flag goes into the caller's Bundle itself, and nothing in this class clears it
		// again.
		state.putBoolean(tag, true);
		return dialog;
	}
}
