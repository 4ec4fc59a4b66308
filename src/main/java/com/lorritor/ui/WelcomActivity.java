/*
 * Welcome screen on ViewController's shared general layout. It hides the steps and back button,
 * fills two tip texts, and points the next button at the manufacturer selection screen. Its menu
 * button uses WelcomeButtonListener. The back key opens ViewAppFinish only once, remembered
 * through "bBackKey" in activityParams.
 */
package com.lorritor.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorritor.R;
import com.lorritor.log.LorriTorLog;

public class WelcomActivity extends ViewController{
	
	boolean backKeyHandled = false;
	
	TextView welcomeTipOne;
	TextView welcomeTipTwo;

	@Override
	Boolean prepareData(Object[] params){
		return true;
	}	
	
	@Override
	void setLayout(){
		setContentView(R.layout.layout_general);
	}
    
	@Override
	Boolean populateViews(){
		logTag = "[welcom]";
		LorriTorLog.logDebug(logTag,"set_view()");
		
		headerTitle.setText(R.string.UI_TITLE_WELCOMACTIVITY);
		stepsLayout.setVisibility(View.GONE);
		backButton.setVisibility(View.INVISIBLE);

		CharSequence virtual = getResources().getText(R.string.UI_TIP_ImDa_35);

	    // The resource text is cast to String, and " HTC " is removed together with both spaces,
	    // so "a HTC b" becomes "ab".
	    String virtualTmp = (String) virtual; 
	    virtualTmp = virtualTmp.replace(" HTC ", "");
	    
		welcomeTipOne.setText(virtualTmp);
		welcomeTipTwo.setText(R.string.UI_TIP_ImDa_2);
		nextButton.setText("GO!");
		
	    nextButton.setOnClickListener(new ButtonClickListener(this, "com.lorritor.ui.SelectManufacturerActivity"));    
	    
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
	        LorriTorLog.logDebug(logTag, info.versionName);
	    } catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }
		
		handleMenuClick();
		
		return true;
	}
	
	@Override
	Boolean findWidgets(){
		welcomeTipOne = (TextView)findViewById(R.id.TextViewTips1);
		welcomeTipTwo = (TextView)findViewById(R.id.TextViewTips2);
		
		return true;
	}
	
	@Override
	void handleBack(){
		super.handleBack();
		
		// The flag is kept in activityParams, so after the first back press later presses only
		// log.
		backKeyHandled = activityParams.getBoolean("bBackKey", false);
		
		if (!backKeyHandled)
		{
			backKeyHandled = true;
			activityParams.putBoolean("bBackKey", backKeyHandled);
			// Reuses ButtonClickListener's navigation with a null view to open ViewAppFinish.
			new ButtonClickListener(this, "com.lorritor.ui.ViewAppFinish").onClick(null);
		}
	}
	
	@Override
	void handleMenuClick(){
		// Replaces the base toggle logic: the menu button here only gets WelcomeButtonListener.
		menuButton.setOnClickListener(new WelcomeButtonListener(this));
	}
	
	void showExitMenu(){

		MenuDialog menuDialog = new MenuDialog(this,R.style.menu);
		menuDialog.setCanceledOnTouchOutside(true);
		
		Window window = menuDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Raw pixel offsets, unlike the dp-based ones in ViewController.showMenu; for example 1080
		// x 1920 gives x = 488 and y = -842.
		lp.x = dm.widthPixels / 2 - 52;  
        lp.y = -(dm.heightPixels / 2 - 118);  
        window.setAttributes(lp); 
		
		menuDialog.setOkListener(new ButtonClickListener(this, "com.lorritor.ui.ViewAppFinish"));
		
		menuDialog.show();
	}

	@Override
	void onConfigApplied(){
		// After a configuration change the whole page is rebuilt through initPage.
		initPage();
	}
}
