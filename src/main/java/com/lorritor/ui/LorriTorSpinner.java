/*
 * Spinner that ignores clicks while popupShowing is true. performClick sets the flag before
 * opening the popup, so the code that owns the spinner must call setPopupShow(false) once the
 * popup closes, or later clicks never open it.
 */
package com.lorritor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.lorritor.log.LorriTorLog;

public class LorriTorSpinner extends Spinner {
	private String tag = "LorriTorSpinner";
	public LorriTorSpinner(Context context) {
		super(context);
	}

	public LorriTorSpinner(Context context, int mode) {
		super(context, mode);
	}

	public LorriTorSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LorriTorSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LorriTorSpinner(Context context, AttributeSet attrs, int defStyle,
			int mode) {
		super(context, attrs, defStyle, mode);
	}

	

    public boolean isPopupShow(){
    	return popupShowing;
    }
    
	@Override
	public boolean performClick(){
		boolean ret = false;
		LorriTorLog.logDebug(tag, "performClick,isPopupShow : " + popupShowing );
		// Only the first click opens the popup; a repeat click returns false without calling
		// super.
		if(popupShowing == false){
			popupShowing = true;
			ret = super.performClick();
		}
		return ret;
	}
	
	public void setPopupShow(boolean popupShow) {
		LorriTorLog.logDebug(tag, "setPopupShow: " + popupShow);
		this.popupShowing = popupShow;
	}



	public boolean popupShowing = false;
}
