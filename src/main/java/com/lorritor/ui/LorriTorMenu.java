/*
 * Menu dialog with help, about and exit entries. onCreate sizes the three entries to a common
 * width and attaches the listeners stored earlier. The about entry builds a BluetoothManualDialog
 * that shows the app name and version, then closes this menu. The static isAboutShow flag is set
 * when the about dialog shows and cleared when it is dismissed, which keeps a second about dialog
 * from opening. refreshAboutMenu rebuilds the current about dialog at a larger size.
 */
package com.lorritor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.lorritor.R;
import com.lorritor.config.Logger;

public class LorriTorMenu extends Dialog  {

	Activity context = null;
	Activity mActivity;
	LinearLayout help , about, exit;
	
	View.OnClickListener helpListener;
	View.OnClickListener manualListener;
	View.OnClickListener exitListener;
	BluetoothManualDialog.Builder aboutMenu;
	public LorriTorMenu(Activity context, int theme) {
		super(context,theme);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.dialog_menu);		
	}


	/**
	 * Static, so one flag is shared by every menu instance.
	 */
	public static boolean isAboutShow =false;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		help = (LinearLayout) findViewById(R.id.layout_help);
		about = (LinearLayout) findViewById(R.id.layout_about);
		exit = (LinearLayout) findViewById(R.id.layout_exit);
		
		MeasureLayout();
				
		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Logger.pli("LorriTorMenu", "about click");
				if(!isAboutShow){
					createAboutMenu();						
				}				
			}
		});
		// The fields are read once here, so setOnHelpListener and setExit must be called before
		// onCreate runs; later calls do not rebind the entries.
		help.setOnClickListener(helpListener);		
		exit.setOnClickListener(exitListener);
		
	}
	
	// give all menu entries the width of the widest one
	private void MeasureLayout() {
		about.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		help.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		exit.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);	
		
		
		// Example: measured widths of 120, 150 and 90 make all three entries 150 pixels wide.
		int w = help.getMeasuredWidth();
		w = Math.max(w, about.getMeasuredWidth());		
		w = Math.max(w, exit.getMeasuredWidth());
		
		about.getLayoutParams().width=w;
		help.getLayoutParams().width=w;
		exit.getLayoutParams().width=w;
		
	}
	
	public void createAboutMenu()
	{
		aboutMenu = new BluetoothManualDialog.Builder(context);		
		
		PackageManager packageManager = context.getPackageManager();		
		PackageInfo packInfo = null;
		// If the package lookup fails, the header, title, version and content setters are all
		// skipped.
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
			                0);		
			
			aboutMenu.setHeaderTitle(context.getResources().getString(R.string.UI_Menu_BTN_About));
			aboutMenu.setManualTitle(context.getResources().getString(R.string.bb_app_icon_name));
			
			// The version line is the version string resource followed by the integer versionCode.
			aboutMenu.setManualPhone(context.getResources().getString(R.string.UI_About_Version)+ packInfo.versionCode);
			
			aboutMenu.setManualContent(context.getResources().getString(R.string.UI_Menu_ABOUT_TIME));
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		aboutMenu.setCancelVisibility(android.view.View.INVISIBLE);
		aboutMenu.setScanVisibility(android.view.View.INVISIBLE);
		aboutMenu.setOkVisibility(android.view.View.VISIBLE);
		// Only the ok button is visible, and it just dismisses the about dialog, which then clears
		// isAboutShow through the dismiss listener.
		aboutMenu.setOk(context.getResources().getString(R.string.UI_MENU_ABOUT_OK),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		aboutMenu.setDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				isAboutShow = false;
			}
		});
		
		aboutMenu.setShowListener(new OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				isAboutShow=true;
			}
		});
		
		
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Logger.pld("LorriTorMenu", "width = "+dm.widthPixels+" height = "+dm.heightPixels);
		
		aboutMenu.show(dm.widthPixels, dm.heightPixels);	
		// Set directly as well as by the show listener, so the flag is true as soon as show()
		// returns, even if showing failed and was caught.
		isAboutShow = true;
		
		// Closes only this menu; the about dialog is a separate dialog and stays open.
		this.dismiss();
	}
	
	public void setOnHelpListener(View.OnClickListener listener) {
		helpListener = listener;
	}
	
	public void setOnManualListener(View.OnClickListener listener) {
		manualListener = listener;
	}
	
	public LorriTorMenu setExit(CBtnListener listener) {
		exitListener = listener;
		return this;
	}
	
	public LorriTorMenu setExit(View.OnClickListener listener) {
		exitListener = listener;
		return this;
	}
	
	/**
	 * Requires createAboutMenu to have run, since it uses the stored builder; it rebuilds the
	 * about dialog at 96% of x and y.
	 */
	public void refreshAboutMenu(int x,int y)
	{
		aboutMenu.refresh(x, y);
		isAboutShow =true; 
	}
}
