/*
 * Option menu dialog with About and Exit entries, plus the About box it opens. The constructor
 * installs the layout, and onCreate then looks up the entries, gives them equal width and attaches
 * listeners. Because onCreate runs on first show, the exit listener must be set before that.
 * showAbout builds a DialogBuilder sized to at most 300 by 200 dp of the screen below the status
 * bar, shows it and closes this menu. showMenu calls recreateAndShow on that same builder.
 */
package com.lorritor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.lorritor.R;
import com.lorritor.log.LorriTorLog;

public class MenuDialog extends Dialog {
	LinearLayout aboutLayout;
	LinearLayout exitLayout;
	LinearLayout separatorLine;
	View.OnClickListener okListener;
	View.OnClickListener infoListener;
	View.OnClickListener exitListener;
	Activity activity;

	/**
	 * This field is static and is set true by showAbout and showMenu; nothing in this class resets
	 * it.
	 */
	public static boolean menuShown = false; 
	
	DialogBuilder menu;
	
	public MenuDialog(Activity context, int theme) {
		super(context, theme);
		activity = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_menu);
	}
	
	/**
	 * Sizes the About entry, the separator and the Exit entry to the wider of the two entries. For
	 * example, natural widths of 120 and 90 px give all three 120 px. measure(0, 0) passes an
	 * unspecified spec, so each entry reports its own content width.
	 */
	private void matchButtonWidths() {
	    aboutLayout.measure(0, 0);
	    exitLayout.measure(0, 0);
	    
	    int maxWidth = Math.max(aboutLayout.getMeasuredWidth(), exitLayout.getMeasuredWidth());
	    aboutLayout.getLayoutParams().width = maxWidth;
	    separatorLine.getLayoutParams().width = maxWidth;
	    exitLayout.getLayoutParams().width = maxWidth;
	}
	
	/**
	 * Looks up the platform status_bar_height dimension by name. If the lookup finds no resource
	 * ID, 10 px is used instead.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = activity.getResources().getIdentifier("status_bar_height","dimen","android");
		if (resourceId > 0) {
			result = activity.getResources().getDimensionPixelSize(resourceId);
		} else {
			result = 10;
		}
		return result;
	}
	
	public MenuDialog setCloseListener(ButtonClickListener listener) {
	    this.exitListener = listener;
	    return this;
	}

	/**
	 * Fits the menu to the given width and to the height minus the status bar, each capped at 300
	 * by 200 dp. For example, a 480 px wide screen with a 600 px cap keeps 480. In this class the
	 * builder is assigned only by showAbout, so showAbout must have run first.
	 */
	public void showMenu(int width, int height) {
		int maxMenuSizeWidth = 300;
		int maxMenuSizeHeight = 200;
		int menuFeatureWidth = width;
		int menuFeatureHeight = height - getStatusBarHeight();
		
		int menuWidth = ViewController.dpToPx(activity, maxMenuSizeWidth);
    	int menuHeight = ViewController.dpToPx(activity, maxMenuSizeHeight);  	
		
    	if (menuWidth < menuFeatureWidth) {
	        menuFeatureWidth = menuWidth;
    	}
		
		if (menuHeight < menuFeatureHeight) {
			menuFeatureHeight = menuHeight;
		}
		
		this.menu.recreateAndShow(menuFeatureWidth, menuFeatureHeight);
	    menuShown = true;
	}

    public void setOkListener(View.OnClickListener listener) {
	    this.okListener = listener;
	}

	public void showAbout() {
        menu = new DialogBuilder(activity);
        PackageManager pm = activity.getPackageManager();
        PackageInfo versionInfo = null;
        // If the package lookup fails, the title, heading and texts stay unset, but the box is
        // still configured and shown below.
        try {
        	versionInfo = pm.getPackageInfo(this.activity.getPackageName(), 0);
			
		    menu.setTitle(this.activity.getResources()
		    		.getString(R.string.UI_Menu_BTN_About));
		    menu.setHeading(this.activity.getResources()
		    		.getString(R.string.bb_app_icon_name));
		    menu.setPhoneText(this.activity.getResources()
		    		.getString(R.string.UI_About_Version) + versionInfo.versionCode);
		    menu.setContentText(this.activity.getResources()
		    		.getString(R.string.UI_Menu_ABOUT_TIME));
		    
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
	    
	    menu.setButtonVisibility(View.VISIBLE);
	    menu.setButton(this.activity.getResources().getString(R.string.UI_MENU_ABOUT_OK), 
	    		new DialogButtonDismissListener(this));
	    
	    menu.setDismissListener(new DialogDismissTracker(this));
	    menu.setShowListener(new DialogShowTracker(this));
	    
        final DisplayMetrics dm = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        LorriTorLog.logDebug("LorriTorMenu", "width = " + dm.widthPixels + " height = " + dm.heightPixels);
        int maxMenuSizeWidth = 300;
		int maxMenuSizeHeight = 200;
		// Uses the same clamping as showMenu, but takes the size from the display's current pixel
		// metrics.
		int menuFeatureWidth = dm.widthPixels;
		int menuFeatureHeight = dm.heightPixels - getStatusBarHeight();
		
		int menuWidth = ViewController.dpToPx(activity, maxMenuSizeWidth);
    	int menuHeight = ViewController.dpToPx(activity, maxMenuSizeHeight);  	
		
    	if (menuWidth < menuFeatureWidth) {
	        menuFeatureWidth = menuWidth;
    	}
		
		if (menuHeight < menuFeatureHeight) {
			menuFeatureHeight = menuHeight;
		}
		
		menu.show(menuFeatureWidth, menuFeatureHeight);
	    menuShown = true;
	    // The menu closes itself once the About box is up.
	    this.dismiss();
	}
	
    public void setInfoListener(View.OnClickListener listener) {
	    this.infoListener = listener;
	}
    
    public MenuDialog setExitListener(View.OnClickListener listener) {
	    this.exitListener = listener;
	    return this;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aboutLayout = (LinearLayout) findViewById(R.id.layout_about);
		separatorLine = (LinearLayout) findViewById(R.id.separater_line);
		exitLayout = (LinearLayout) findViewById(R.id.layout_exit);
		
		// This must run after the lookups above, because matchButtonWidths reads those views.
		matchButtonWidths();
	    
	    aboutLayout.setOnClickListener(new MenuClickListener(this));
	    // Uses whatever exitListener holds at this moment; setting it after onCreate does not
	    // reach the view.
	    exitLayout.setOnClickListener(this.exitListener);
	}

}
