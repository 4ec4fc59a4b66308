/*
 * Tells the user that the found Bluetooth device's model is not supported and offers only a Done
 * button. prepareData needs a "phone_info" value and picks a display name: the phone model, or the
 * Bluetooth device name if the model is empty. populateViews hides the image, progress bar and
 * back button, puts the name into the title and first tip, and replays any pending dialogs. Done
 * and the back key both fire the same ButtonClickListener built with the ViewAppFinish class name.
 */
package com.lorritor.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorritor.R;
import com.lorritor.log.LorriTorLog;
import com.lorritor.service.DMIPhone;

/**
 * This activity provides the UI that tells the user we found a bt device, but
 * it is not listed in our support model list.
 * 
 * The layout contains
 * 1 title
 * 2 progress bar
 * 3 tips
 * 4 <- previous, -> next 
 * */
public class NotSupportedModelActivity extends ViewController {
	String model = "";
	ButtonClickListener backTask = null;
	//UI objects
	DMIPhone phoneInfo;
	TextView tipsText1;
	TextView tipsText2;
	ImageView centerImage;
	ProgressBar progressBar;
	
	public NotSupportedModelActivity(){
		this.logTag="[not supported model]";
	}//constructor
	
	@Override
	Boolean prepareData(Object[] values)
	  {
		// Created before the key check, so backTask is set even when prepareData returns false.
		backTask = new ButtonClickListener(this,"com.lorritor.ui.ViewAppFinish");
	    if (!hasKey("phone_info")) {
	      return false;
	    } else {
	      phoneInfo = (DMIPhone)getValue("phone_info");
	      // A null or empty phoneModel falls back to the Bluetooth device name; for example,
	      // phoneModel "" means btDevice.name is shown.
	      if ((phoneInfo.phoneModel != null) && (phoneInfo.phoneModel.length() != 0))
	        model = phoneInfo.phoneModel;
	      else
	        model = phoneInfo.btDevice.name;
	    
	    }
	    return true;
	  }// prepareData
	
	@Override
	void setLayout() {
		setContentView(R.layout.layout_general);
	}//setLayout
	
	@Override
	Boolean populateViews() {
	    LorriTorLog.logDebug(logTag, "set_view()");
	    //disable center image
	    centerImage.setVisibility(View.GONE);
	    //disable progressbar
	    progressBar.setVisibility(View.GONE);
	    nextButton.setText(R.string.UI_BTN_Done);
	    backButton.setVisibility(View.INVISIBLE);
	    //5 steps
	    setStep(5);
	    //title
	    String titleName = getResources().getString(R.string.UI_TITLE_NOT_SUPPORTED_MODEL);
	    // The title is the resource string, a space and the model, for example "<title> X1".
	    headerTitle.setText(titleName + " " + model);
	    
	    // The model is the format argument of the first tip.
	    String m1 = getResources().getString(R.string.UI_TIP_NoSuMo_1,model);
	    tipsText1.setText(m1);
	    tipsText1.setTextColor(getResources().getColor(R.color.contentColor));
	    // The padding order is left, top, right, bottom; only the top uses the larger xl margin.
	    tipsText1.setPadding((int)getResources().getDimension(R.dimen.margin_l), 
	    		(int)getResources().getDimension(R.dimen.margin_xl), 
	    		(int)getResources().getDimension(R.dimen.margin_l), 
	    		(int)getResources().getDimension(R.dimen.margin_l));
	    
	    //check if dialog stack is empty
	    if(dialogManager.count()>0){
	    	// Pending dialogs are shown again. Only when none are pending does a recorded
	    	// Dlg_close_bt disable Done.
	    	dialogManager.showAll();
	    }else{
	    	if(containsDialog("Dlg_close_bt")){
	    		nextButton.setEnabled(false);
	    	}
	    }
	    
	    tipsText2.setText(R.string.UI_TIP_NoSuMo_2);
	    tipsText2.setTextColor(getResources().getColor(R.color.contentColor));
	    tipsText2.setPadding((int)getResources().getDimension(R.dimen.margin_l), 
	    		(int)getResources().getDimension(R.dimen.margin_l), 
	    		(int)getResources().getDimension(R.dimen.margin_l), 
	    		(int)getResources().getDimension(R.dimen.margin_l));

	    //set listener
	    nextButton.setOnClickListener(backTask);
	    
	    
	    // phoneInfo is set only when prepareData found phone_info, and cfgPhoneInfo must be
	    // non-null here.
	    if (phoneInfo.cfgPhoneInfo.length()==0){
	    	preferences = getSharedPreferences("info", 0);
	    	preferences.getString("m_phoneMaker","");
	    	preferences.getString("m_phoneModel","");
	    }else{	    	
		    String[]info = phoneInfo.cfgPhoneInfo.split(","); 
		    
		    if(info.length > 1){
		        String maker = info[0];
		        String model = info[1];
		    }
	    }
	    return true;
	}// populateViews
	
	@Override
	Boolean findWidgets() {
		//collect common UI object
		tipsText1 = (TextView)findViewById(R.id.TextViewTips1);
		tipsText2 = (TextView)findViewById(R.id.TextViewTips2);
		centerImage = (ImageView)findViewById(R.id.CenterImage);
		progressBar = (ProgressBar)findViewById(R.id.progressBar_pair);
		return true;
	}// findWidget
	
	@Override
	void handleBack() {
		super.handleBack();
		// backTask is null only if prepareData never ran. In that case the app is flagged for
		// closing and this activity finishes.
		if(backTask == null){
			LorriTorLog.logError(logTag, "on_back_key,m_btnBackPress is null");
			closeApp = true;
			finish();
		}else{
			backTask.onClick(null);
		}
	}//handleBack	
		
}
