/*
 * Builds a dialog from one fixed layout that holds a header, an "other" title and body, four
 * manual text lines and three footer buttons (scan, cancel, ok). The Builder setters only store
 * strings, visibility flags and listeners. create() inflates the layout, copies every stored value
 * into its views, and wires each button to its stored DialogInterface listener with the new dialog
 * as the argument. show() creates and displays a dialog sized to 86% of the given dimensions, and
 * refresh() dismisses that dialog and builds a fresh one at 96%, so refresh needs show to have run
 * first.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorritor.R;

public class BluetoothManualDialog extends Dialog {
	public BluetoothManualDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public BluetoothManualDialog(Context context) {
		super(context);
	}

	/**
	 * Collects settings in fields and applies them only when create() runs, so setters called
	 * after create() affect only later dialogs.
	 */
	public static class Builder {
		Context context;
		int mTheme;
		/**
		 * Set only by show() and refresh(); create() returns its own local dialog and leaves this
		 * field untouched.
		 */
		BluetoothManualDialog dialog;

		String headerTitle, otherTitle, otherContent, manualTitle,
				manualPhone, manualContent, manualNext, cancelText, scanText,
				okText;
		TextView headerTitleView, otherTitleView, otherContentView;
		TextView manualTitleView, manualPhoneView, manualContentView,
				manualNextView;
		DialogInterface.OnClickListener cancelButtonClickListener,
				scanButtonClickListener;
		Button cancel, scan, ok;
		DialogInterface.OnClickListener okButtonClickListener;
		View contentView;

		/**
		 * Defaults show scan and cancel and hide ok, so the ok button appears only after
		 * setOkVisibility(View.VISIBLE).
		 */
		int scanVisibility = View.VISIBLE;
		int cancelVisibility = View.VISIBLE;
		int okVisibility = View.INVISIBLE;

		int headerTitleVisbility = View.VISIBLE;
		int otherTitleVisibility = View.VISIBLE;
		int otherContentVisibility = View.VISIBLE;

		OnDismissListener dismissListener;
		OnShowListener showListener;

		public Builder(Context context,int theme) {
			this.context = context;
			this.mTheme = theme;
		}
		
		
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the dialog content view
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setHeaderTitle(String headerTitle) {
			this.headerTitle = headerTitle;
			return this;
		}

		public Builder setOtherTitle(String otherTitle) {
			this.otherTitle = otherTitle;
			return this;
		}

		public Builder setOtherContent(String otherContent) {
			this.otherContent = otherContent;
			return this;
		}

		public Builder setManualTitle(String manualTitle) {
			this.manualTitle = manualTitle;
			return this;
		}

		public Builder setManualPhone(String manualPhone) {
			this.manualPhone = manualPhone;
			return this;
		}

		public Builder setManualContent(String manualContent) {
			this.manualContent = manualContent;
			return this;
		}

		public Builder setManualNext(String manualNext) {
			this.manualNext = manualNext;
			return this;
		}

		public Builder setCancel(String cancelText,
				android.content.DialogInterface.OnClickListener listener) {
			this.cancelText = cancelText;
			this.cancelButtonClickListener = listener;
			return this;
		}

		public Builder setScan(String scanText,
				android.content.DialogInterface.OnClickListener listener) {
			this.scanText = scanText;
			this.scanButtonClickListener = listener;
			return this;
		}

		public Builder setOk(String okText,
				android.content.DialogInterface.OnClickListener listener) {
			this.okText = okText;
			this.okButtonClickListener = listener;
			return this;
		}

		public Builder setScanVisibility(int scanVisibility) {
			this.scanVisibility = scanVisibility;
			return this;
		}

		public Builder setCancelVisibility(int cancelVisibility) {
			this.cancelVisibility = cancelVisibility;
			return this;
		}
		public Builder  setOkVisibility(int okVisibility){
			this.okVisibility = okVisibility;
			return this;
		}

		public Builder setOtherTitleVisibility(int otherTitleVisibility) {
			this.otherTitleVisibility = otherTitleVisibility;
			return this;
		}

		public Builder setOtherContentVisibility(int otherContentVisibility) {
			this.otherContentVisibility = otherContentVisibility;
			return this;
		}

		public Builder setDismissListener(OnDismissListener l) {
			this.dismissListener = l;
			return this;
		}

		public Builder setShowListener(OnShowListener l) {
			this.showListener = l;
			return this;
		}

		public Builder setHeaderTitleVisbility(int headerTitleVisbility) {
			this.headerTitleVisbility = headerTitleVisbility;
			return this;
		}

		/**
		 * Each call inflates a new layout and builds a new dialog, so the view fields of the
		 * Builder always point into the latest dialog built.
		 */
		public BluetoothManualDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final BluetoothManualDialog dialog = new BluetoothManualDialog(
					context, R.style.dialog);
			View layout = inflater.inflate(R.layout.dialog_bluetoothmanual,
					null);

			headerTitleView = (TextView) layout
					.findViewById(R.id.manual_title_text);
			headerTitleView.setVisibility(headerTitleVisbility);
			// Only the header keeps the layout's own text when no title was set; the other text
			// views below receive the stored value even when it is null.
			if (null != headerTitle)
				headerTitleView.setText(headerTitle);

			otherTitleView = (TextView) layout.findViewById(R.id.otherTitle);

			otherTitleView.setVisibility(otherTitleVisibility);
			otherContentView = (TextView) layout.findViewById(R.id.otherContent);
			otherContentView.setVisibility(otherContentVisibility);
			manualTitleView = (TextView) layout.findViewById(R.id.manualTitle);
			manualPhoneView = (TextView) layout.findViewById(R.id.manualPhone);
			manualContentView = (TextView) layout
					.findViewById(R.id.manualContent);
			manualNextView = (TextView) layout.findViewById(R.id.manualNext);

			otherTitleView.setText(otherTitle);
			otherContentView.setText(otherContent);
			manualTitleView.setText(manualTitle);
			manualPhoneView.setText(manualPhone);
			manualContentView.setText(manualContent);
			manualNextView.setText(manualNext);

			scan = (Button) layout.findViewById(R.id.footer_button_next);
			scan.setVisibility(scanVisibility);
			scan.setText(scanText);
			// The listener field is read when the button is tapped, not here, so setScan must have
			// supplied a listener before a visible scan button is pressed.
			scan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					scanButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});

			cancel = (Button) layout.findViewById(R.id.footer_button_back);
			cancel.setVisibility(cancelVisibility);
			cancel.setText(cancelText);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_NEGATIVE);
				}
			});

			ok = (Button) layout.findViewById(R.id.footer_button_ok);
			ok.setVisibility(okVisibility);
			ok.setText(okText);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					okButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_NEGATIVE);
				}
			});
			// Listeners are passed as stored, so a field that was never set leaves the dialog with
			// no listener of that kind.
			dialog.setOnDismissListener(dismissListener);
			dialog.setOnShowListener(showListener);
			dialog.setContentView(layout);
			return dialog;

		}
		
		/**
		 * Stores the result in the dialog field so refresh() can dismiss it later; x and y are
		 * scaled by 0.86 and truncated, so 1080 by 1920 gives a 928 by 1651 window.
		 */
		public BluetoothManualDialog show(int x,int y) {
			dialog = create();			
			
			// Any exception from showing or resizing is printed and swallowed, and the dialog is
			// still returned.
			try{
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				dialog.getWindow().setLayout((int)(0.86*x),(int)(0.86*y));	
			}catch(Exception e)
			{
				e.printStackTrace();
			}
				
			return dialog;
		}
		
		/**
		 * Requires a prior show() or refresh(), since it first dismisses the dialog held in the
		 * field; the replacement uses 0.96, so 1080 by 1920 gives 1036 by 1843.
		 */
		public BluetoothManualDialog refresh(int x,int y) {
			dialog.dismiss();
			dialog = null;
			dialog = create();			
			
			try{
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				dialog.getWindow().setLayout((int)(0.96*x),(int)(0.96*y));	
			}catch(Exception e)
			{
				e.printStackTrace();
			}
				
			return dialog;
		}
	}
}
