/*
 * Click listener that disables the tapped view, runs an overridable hook and then navigates. It
 * either finishes the app through ViewAppFinish or starts the named activity class through the
 * hosting ViewController, with an Open or Close transition chosen by which footer button was
 * tapped.
 */
package com.lorritor.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lorritor.R;
import com.lorritor.config.Logger;

class CBtnListener implements View.OnClickListener {

	String m_targetWindowClassName = null;
	/**
	 * When false, clicks still run additional_op() but skip navigation.
	 */
	Boolean m_responseClick = new Boolean(true);
	String logTAG = "[CBtnListener]";
	Activity m_activity = null;

	CBtnListener(Activity activity, String targetWindowClassName) {
		m_targetWindowClassName = targetWindowClassName;
		m_activity = activity;
	}

	// -----------------------------------------------------------
	// additional operation when click to the be listened control
	// -----------------------------------------------------------
	void additional_op() {
		return;
	}

	// whether back button is animated with left-to-right or right-to-left page change
	boolean bBackRotate = false;
	private synchronized void btnClick() {
		Logger.pld(logTAG, "" + m_activity);
		Logger.pld(logTAG, m_targetWindowClassName);

		// Once the activity is finishing, nothing runs, not even the hook.
		if (m_activity.isFinishing()) {
			Logger.pld(logTAG, "abort btnClick");
			return;
		} else {
			additional_op();
		}

		if (m_responseClick == false) {
			Logger.plw(logTAG, "skip pre-ordered view");
		} else if (m_targetWindowClassName
				.compareToIgnoreCase("com.lorritor.ui.ViewAppFinish") == 0) {
			ViewAppFinish finish = new ViewAppFinish(m_activity);
			finish.finishApp();
		} else {
			ViewChange();
		}
	}

	@Override
	public void onClick(View v) {
		Logger.pli(logTAG, "In onClick");

		// A null view counts as back; views other than the two footer buttons keep the previous
		// direction.
		if (null == v || v.getId() == R.id.footer_button_back) // back button
			bBackRotate = true;
		else if (v.getId() == R.id.footer_button_next)
			bBackRotate = false;

		// disable the button
		if (null != v)
			v.setEnabled(false);

		this.btnClick();
	}

	// change the screen
	void ViewChange() {
		if (m_activity.isFinishing()) {
			Logger.pld(logTAG, "abort btnClick");
			return;
		}

		String s = (bBackRotate) ? "Close" : "Open";
		try {
			// The class is loaded by name and the activity must implement ViewController; a
			// missing class or a failed cast is caught and only printed.
			Class<?> targetWindowClass = Class
					.forName(m_targetWindowClassName);
			((ViewController) m_activity).StartActivity(
					new Intent().setClass(
							m_activity.getApplicationContext(),
							targetWindowClass), s);
			Logger.pli(logTAG, "start activity" + m_targetWindowClassName);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
