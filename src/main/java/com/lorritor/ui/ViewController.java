/*
 * Abstract base for the setup screens, built on BaseActivity's ...Equally lifecycle hooks.
 * onCreateEqually reads activityParams. initPage then runs prepareData, setLayout, bindViews,
 * findWidgets, handleMenuClick and populateViews in that order, and opens HomeActivity if
 * populateViews throws. On resume it re-shows registered dialogs that are still showing. On a
 * configuration change it redraws the menu dialog and calls the onConfigApplied hook. Navigation
 * helpers record the current class name under "pre_view" in innerMemory before opening the next
 * screen.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorritor.R;
import com.lorritor.log.LorriTorLog;

import java.util.Objects;

public abstract class ViewController extends BaseActivity{

	/**
	 * Subclasses overwrite this tag, as WelcomActivity does in populateViews, so log lines name
	 * the concrete screen.
	 */
	String logTag = "ViewController(abstract)";
	MenuDialog menuDialog;
	
	ImageView menuButton;
	Button backButton;	
	Button nextButton;

	ImageView stepImage;
	
	TextView headerTitle;

	RelativeLayout stepsLayout;
	LinearLayout filterLayout;
	EditText searchInput;
	
	SharedPreferences preferences;

	boolean initialized = false;

	// shared by the yes/no buttons of the exit dialog
	DialogInterface.OnClickListener dialogClickListener = new AppExitClickListener(this);
	
	/* sub classes own the implementation of the following methods. callbacks made in onCreateEqually() */
	abstract Boolean  prepareData(Object[] params);
	/**
	 * Must call setContentView, since bindViews runs right after it and looks up the shared header
	 * and footer views in that layout.
	 */
	abstract void     setLayout();
    abstract 
    Boolean  populateViews();
	/**
	 * Runs after bindViews so subclasses can look up their own widgets; initPage ignores the
	 * Boolean it returns.
	 */
	abstract Boolean  findWidgets();
	
	/**
	 * Builds the exit confirmation through the dialog manager, which must be non-null or
	 * requireNonNull throws NullPointerException; both buttons share dialogClickListener.
	 */
	void Dlg_APP_Exit(){
		AlertBuilder confirmDlg = new AlertBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_APP_Exit",activityParams);
		
		confirmDlg.setTitle(R.string.app_name_0);
		confirmDlg.setMessage(getText2(R.string.UI_MSGBOX_TEXT_CANCEL_PAIR));
		confirmDlg.setOnCancelListener(new ControllerCancelListener(this));
		confirmDlg.setPositiveButton(R.string.UI_MSGBOX_BTN_YES, dialogClickListener);
		confirmDlg.setNegativeButton(R.string.UI_MSGBOX_BTN_NO, dialogClickListener);
		
		confirmDlg.show();
	}

	
	/*
	 * re-shows the dialogs registered to this view that are currently showing
	 */ 
	void recoverDialogs(){
		// With no dialog manager there is nothing to recover.
		if(dialogManager != null){
			int numDlgs = dialogManager.dialogs.size();
			LorriTorLog.logDebug("LorriTor","dialogs reged to this view :"+numDlgs);
			for(int i=0;i<numDlgs;i++){
				Dialog dlg = dialogManager.dialogs.get(i);
				// Only dialogs still marked as showing are hidden and shown again; dismissed ones
				// are left alone.
				if(dlg.isShowing()){
					LorriTorLog.logDebug("LorriTor","recovery dialog :"+dlg.toString());
					dlg.hide();
					dlg.show();
				}
			}
		}
	}

	@Override
	protected void onResumeEqually() {
		// A UiException from the base resume is only printed, so dialog recovery still runs.
		try {
			super.onResumeEqually();
		} catch (UiException e) {
			e.printStackTrace();
		}

		recoverDialogs();
	}

	/**
	 * The layout set by setLayout must contain R.id.menuButton, because its content description is
	 * set at once and a missing view throws NullPointerException.
	 */
	public void bindViews()
	{
	    menuButton = (ImageView)findViewById(R.id.menuButton);
	    menuButton.setContentDescription(getResources().getString(R.string.UI_DROP_DOWN_MENU));    
		filterLayout = (LinearLayout)findViewById(R.id.layout_filter);
		searchInput = (EditText)findViewById(R.id.autoCompleteText);
		stepsLayout = (RelativeLayout)findViewById(R.id.RelativeLayoutSteps);
		headerTitle = (TextView)findViewById(R.id.header_title);
		backButton  = (Button)findViewById(R.id.footer_button_back);
		nextButton  = (Button)findViewById(R.id.footer_button_next);
		stepImage   = (ImageView)findViewById(R.id.image_step);
	}
	
	void onStepChanged(int step) {
	}
	
	/**
	 * Picks one of five step images; for example setStep(3) shows step3, and any value outside 1
	 * to 5 leaves the current image unchanged.
	 */
	public void setStep(int step)
	{
		switch (step)
		{
		case 1:
			stepImage.setImageResource(R.drawable.step1);
			break;
		case 2:
			stepImage.setImageResource(R.drawable.step2);
			break;
		case 3:
			stepImage.setImageResource(R.drawable.step3);
			break;
		case 4:
			stepImage.setImageResource(R.drawable.step4);
			break;
		case 5:
			stepImage.setImageResource(R.drawable.step5);
			break;
		default:
			break;
		}
	}
	
	public String getText2(int resID)
	{
		return getResources().getString(resID);
	}
	
    /**
     * Returns the default only when the key is absent or maps to null; bundle itself must not be
     * null.
     */
    public String getStringOr(Bundle bundle, String key, String defaultValue) {
        String retString = bundle.getString(key);
        return (retString != null) ? retString : defaultValue;
    }
	
	/*
	 * converts dp to px for the display density
	 */
	public static int dpToPx(Context context, float dp) {
	    float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before truncating rounds to nearest. For example 60 dp at density 1.5 gives
	    // 90.5, which becomes 90 px.
	    return (int) (dp * scale + 0.5f);
	}
	
	void openSelectManufacturer(){
		String viewName = getClass().getName();
        LorriTorLog.logDebug("ViewController","preView: " + viewName);
		innerMemory.put("pre_view", viewName);
		
		Intent intent = new Intent();
		// Started by class name with the "Open" transition, while openGuide uses plain
		// startActivity.
		intent.setClassName(getApplicationContext(), "com.lorritor.ui.SelectManufacturerActivity");
		startWithTransition(intent, "Open");
	}
	
	
	/**
	 * Acts as a toggle. If any dialog is registered, all are removed (passing false); otherwise
	 * runDialogsNoArg runs. After that, a menu button, if present, gets a ControllerClickListener.
	 */
	void handleMenuClick(){
		if(dialogManager.count() > 0){
			dialogManager.removeAll(false);
		}else{
			runDialogsNoArg();

		}
		if(menuButton == null){
			return;
		}
		
		menuButton.setOnClickListener(new ControllerClickListener(this));
	}
	
	/**
	 * onBackPressed routes here without calling the platform default, so the activity is not
	 * finished unless a subclass does it.
	 */
	void handleBack(){
		LorriTorLog.logDebug("ViewController","Is task root: " + isTaskRoot());
	}
	
	@Override
	public void onBackPressed(){
		LorriTorLog.logDebug(logTag,"[Back] pressed");
		handleBack();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		LorriTorLog.logInfo(logTag,"app on retain non configuraion instance");
		// Marks that state is being kept across the configuration change; the same true value is
		// returned as the retained object.
		paramsRestored = true;
		return paramsRestored;
	}

	/**
	 * putValue, hasKey and getValue are thin wrappers over innerMemory, which is shared with the
	 * navigation helpers' "pre_view" entry.
	 */
	void putValue(String key,Object value){
		innerMemory.put(key,value);
	}
	
	boolean hasKey(String key){
		return innerMemory.containsKey(key);
	}
	
	Object getValue(String key){
		return innerMemory.get(key);
	}
	
	@Override
	public void onDestroyEqually(){
		// Subclass cleanup runs before the base teardown, while the activity's state is still in
		// place.
		onCleanup();
		super.onDestroyEqually();
	}
	
	public void initPage()
	{
	    // prepareData always receives null params on this path.
	    prepareData(null);
	    setLayout();
	    bindViews();
	    findWidgets();
	    handleMenuClick();

		try
		{
		    // Any exception from populateViews, including a missing widget, opens HomeActivity,
		    // and this activity is not finished.
		    populateViews();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			LorriTorLog.logInfo("ViewController", "encounter an exception, it will jump to the first page");
			startActivity(new Intent().setClass(
					ViewController.this,
					HomeActivity.class));
		}
	}

	/**
	 * Overridable entry point that onCreateEqually calls to build the page.
	 */
	protected void startInit(){
		initPage();
	}
	
	void onCleanup(){
	}
	
	
	void onConfigApplied(){
	}

	@Override
    protected void onCreateEqually(Bundle savedInstanceState){
		LorriTorLog.logInfo("ViewController","enter function onCreateEqually");
		super.onCreateEqually(savedInstanceState);

		// Sets closeApp from activityParams before the page is built, so populate code can read
		// it.
		loadPreferences();

		startInit();
		
		// bring the menu back if it was open before the activity was recreated
		if (MenuDialog.menuShown && instanceFlagRestored)
		{
			// Any earlier menu is dismissed before a new one shows the about view.
			if (menuDialog != null)
			{
				menuDialog.dismiss();
				menuDialog = null;
			}
			menuDialog = new MenuDialog(this, R.style.menu);
			menuDialog.showAbout();
		}		
		
		LorriTorLog.logInfo("ViewController","exit function onCreateEqually");
	}
    
	 @Override
	 public void onConfigurationChangedEqually(Configuration configuration) {

		LorriTorLog.logInfo(logTag,"config changed");
		// The menu is dismissed and then shown again at the new screen size only while
		// MenuDialog.menuShown is set; the same MenuDialog object is reused.
		if(menuDialog!=null){
			menuDialog.dismiss();
		}	
		if(MenuDialog.menuShown && menuDialog != null){
			DisplayMetrics dm = new DisplayMetrics(); 
			getWindowManager().getDefaultDisplay().getMetrics(dm); 
			menuDialog.showMenu(dm.widthPixels, dm.heightPixels);
		}
		onConfigApplied();
	}   
    
	void loadPreferences(){		
		LorriTorLog.logDebug("ViewController", activityParams.toString());
		// activityParams must be non-null here; a missing "m_close_app" gives false.
		closeApp = activityParams.getBoolean("m_close_app",false);
	}
	
	void exitApp(){
		// Starts BluetoothSetupFlow on this activity; unlike AppCloseHandler, it does not kill the
		// process afterwards.
		BluetoothSetupFlow startSetup = new BluetoothSetupFlow(this);		
		startSetup.start();
	}
	
	void openGuide()
	{
		String viewName = getClass().getName();
        LorriTorLog.logDebug("ViewController","preView: " + viewName);
		innerMemory.put("pre_view", viewName);
		Intent intent = new Intent();
		intent.setClassName(getApplicationContext(), "com.lorritor.ui.GuideActivity");
		startActivity(intent);
	}
	
	void showMenu(){
		LorriTorLog.logDebug("LorriTor","ShowMenu");
		
		menuDialog = new MenuDialog(this,R.style.menu);
		menuDialog.setCanceledOnTouchOutside(true);
		
		Window window = menuDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Offsets are measured from the window centre. For example, a 1080 x 1920 screen at
		// density 2 gives x = 540 - 120 = 420 and y = -(960 - 248) = -712, which moves the menu
		// toward the top right.
		lp.x = dm.widthPixels / 2 - ViewController.dpToPx(this, 60);  
        lp.y = -(dm.heightPixels / 2 - ViewController.dpToPx(this,124));  
        window.setAttributes(lp); 
		
		// All three button listeners are set before show, so they are in place when the menu first
		// appears.
		menuDialog.setExitListener(new ControllerExitListener(this));
		menuDialog.setOkListener(new ControllerRetryListener(this));
		menuDialog.setInfoListener(new ControllerNextListener(this));
		
		// Show menu
		menuDialog.show();
	}
}
