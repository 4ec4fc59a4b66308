/*
 * Fluent builder for a ThemedDialog that uses the layout_about layout. The setters only store
 * values in fields. create inflates a fresh layout, copies the title, texts and visibilities into
 * its views, and wires the footer button to the setButton listener. show and recreateAndShow call
 * create, keep the result in dialog, show it and then size its window.
 */
package com.lorritor.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorritor.R;

public class DialogBuilder {
	Context context;
	/**
	 * Holds the dialog last shown through show or recreateAndShow; create returns a new dialog
	 * without storing it here.
	 */
	ThemedDialog dialog;
	String title, heading, buttonText;
	int buttonVisibility;
	int phoneVisibility;
	int modelVisibility;
	String phoneText, contentText;
	int titleVisibility;
	
	TextView titleView, phoneView, modelView, contentView;
	DialogInterface.OnClickListener buttonListener;
	DialogInterface.OnDismissListener dismissListener;
	DialogInterface.OnShowListener showListener;
	Button okButton;
	int spacingA, spacingB;
	
	public DialogBuilder(Context c)
	{
		// Defaults: the footer button is hidden and all text views are shown until the setters
		// change them.
		this.buttonVisibility = View.INVISIBLE;
		this.phoneVisibility = View.VISIBLE;
		this.modelVisibility = View.VISIBLE;
		this.titleVisibility = View.VISIBLE;
		this.spacingA = 0;
		this.spacingB = 0;
		
		context = c;
	}
	
	public DialogBuilder setTitle(String title)    
	{
		this.title = title;
		return this;
	}
	public DialogBuilder setButton(String buttonText, DialogInterface.OnClickListener listener)
	{	
		this.buttonText = buttonText;
		this.buttonListener = listener; 
		return this;
	}
	
	public DialogBuilder setDismissListener(DialogInterface.OnDismissListener listener)
	{
		this.dismissListener = listener;
		return this;
	}
	
	public DialogBuilder setShowListener(DialogInterface.OnShowListener listener)
	{
		this.showListener = listener;
		return this;
	}
	
	public ThemedDialog create()
	{
		 LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		 // This local hides the dialog field, so create leaves the stored dialog untouched.
		 ThemedDialog dialog = new ThemedDialog(this.context,R.style.dialog);
		 View layout = inflater.inflate(R.layout.layout_about, null);
		 titleView = (TextView) layout.findViewById(R.id.manual_title_text);
		 titleView.setVisibility(this.titleVisibility);
		 if(this.title != null)
		 {
			 titleView.setText(this.title);
		 }
		 // The heading fills the manualTitle view and phoneText fills the manualPhone view; a null
		 // text leaves its view empty.
		 phoneView = (TextView) layout.findViewById(R.id.manualTitle);
		 phoneView.setVisibility(this.phoneVisibility);
		 
		 modelView = (TextView) layout.findViewById(R.id.manualPhone);
		 modelView.setVisibility(this.modelVisibility);
		 
		 contentView = (TextView) layout.findViewById(R.id.manualContent);
		 
		 phoneView.setText(this.heading);
		 modelView.setText(this.phoneText);
		 contentView.setText(this.contentText);
		 
		 okButton = (Button) layout.findViewById(R.id.footer_button_ok);
		 okButton.setVisibility(this.buttonVisibility);
		 okButton.setText(this.buttonText);
		 // The button listener gets this new dialog and passes clicks to buttonListener, which
		 // must be set with setButton before the button is tapped.
		 okButton.setOnClickListener(new DialogButtonListener(this, dialog));
		 
		 dialog.setOnDismissListener(dismissListener);
		 dialog.setOnShowListener(showListener);		  
		 dialog.setContentView(layout);
		 
		 return dialog;
	}
	
	public ThemedDialog show(int width, int height)
	{
		this.dialog = create();
		try
		{
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// setLayout comes after show so the size applies to the shown window. Exceptions, such
			// as a show on a finished activity, are printed and the dialog is still returned.
			dialog.getWindow().setLayout(width, height); 
		}
		catch(Exception e){e.printStackTrace();}
		return dialog;
	}
	public ThemedDialog recreateAndShow(int width, int height)
	{
		// Requires an earlier show call. The old dialog is dismissed before a new one is built
		// from the current settings.
		this.dialog.dismiss();
		this.dialog = null;
		dialog = create(); 
		
		try
		{
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			dialog.getWindow().setLayout(width, height); 
		}
		catch(Exception e){e.printStackTrace();}
		return dialog;
	}
	
	public DialogBuilder setHeading(String heading)
	{
		this.heading = heading;
		return this;
	}
	
	public DialogBuilder setPhoneText(String phoneName)
	{
		this.phoneText = phoneName;
		return this;
	}
	
	public DialogBuilder setContentText(String content)
	{
		this.contentText = content;
		return this;
	}
	
	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public DialogBuilder setButtonVisibility(int vsb)
	{
		this.buttonVisibility = vsb;
		return this;
	}
	
	public DialogBuilder setPhoneVisibility(int vsb)
	{
		this.phoneVisibility = vsb;
		return this;
	}
	
	public DialogBuilder setModelVisibility(int vsb)
	{
		this.modelVisibility = vsb;
		return this;
	}
}
