/*
 * Shows progress rows for each selected module while a bound background service reads or writes a
 * phone's data, and runs the cancel, resume, pairing and exit prompts around that transfer.
 * prepareData checks the shared values and builds one row map per module. loadPreferences can
 * restore those rows from activityParams instead. populateViews binds the rows to the list and
 * either reshows the dialogs dialogManager still holds or calls runDialogsWithModId. startInit
 * starts and binds the service. finish and onDestroyEqually unregister serviceCallback and unbind.
 * onCleanup saves the operation history and releases the wake lock.
 */
package com.lorritor.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorritor.R;
import com.lorritor.log.LorriTorLog;
import com.lorritor.service.DMIPhone;
import com.lorritor.service.DMIRWService;
import com.lorritor.service.HistoryStore;
import com.lorritor.service.RemoteServiceCallback;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ReadWriteDataActivity extends ViewController {
    /**
     * Set by Dlg_process_Cancel and registered with dialogManager under that dialog's name.
     */
    ProgressDialog progressDialog = null;

    TransferListAdapter moduleAdapter = null;
    /**
     * One map per module, with keys id, imageres, string, number, progress, button, enable and
     * cancel. The same list object is stored in activityParams as "m_dealMod", and loadPreferences
     * reads it back from there.
     */
    ArrayList<HashMap<String, Object>> moduleList = new ArrayList<HashMap<String, Object>>();

    DMIPhone phone = null;
    /**
     * Wraps the "opHistory" map in prepareData; onCleanup hands it to HistoryStore.saveHistory.
     */
    JsonMap history = null;

    boolean cancelable = false;

    ListView moduleListView = null;

    /**
     * Becomes true only in populateViews; handleBack and onConfigApplied return early until then
     * because the buttons are not yet configured.
     */
    boolean viewReady = false;

    long lastUpdateTime = 0;

    /**
     * Saved as "forceQuit" in onSaveInstanceState so that onCreate can show the clearing dialog
     * again after the activity is re-created.
     */
    boolean forceQuit = false;

    ProgressDialog clearingDialog = null;

    LinearLayout footerLayout;

    Handler handler = new Handler();

    long startTime = 0;

    /**
     * Unregistered from the service in both onDestroyEqually and finish.
     */
    RemoteServiceCallback serviceCallback = new ReadWriteServiceCallback(this);

    Runnable updateRunnable = new ReadWriteUpdateRunnable(this);

    public ReadWriteDataActivity() {
        logTag = "[reading/writing data]";
    }

    /**
     * forceQuit is set before the dialog appears, so a state save taken while it shows records it;
     * the dialog is indeterminate and cannot be cancelled.
     */
    final void showClearingDialog(){
        forceQuit = true;
        clearingDialog = ProgressDialog.show(this, null, getText2(R.string.UI_ALERT_MSG_CLEARING_DATA), true, false);
        clearingDialog.setOnKeyListener(new DialogSearchKeyListener(this));
    }

    /**
     * Without an enabled Done button, sends command 7 with -1 to the service and asks the
     * exit-clean question, printing any send error and still showing the dialog. Otherwise shows
     * the plain exit dialog. The menu is closed in both cases.
     */
    final void exitMenuClick() {
        LorriTorLog.logInfoTraced(ViewController.class.getSimpleName(), "exitMenuClick in, mNextButton = " + nextButton + "menu = " + menuDialog);
        if (nextButton == null || !nextButton.isEnabled()) {
            try {
                LorriTorLog.logInfoTraced(ViewController.class.getSimpleName(), "DMIsrv = " + bluetoothService);
                bluetoothService.sendCommand(7, -1);
            }
            catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Dlg_APP_Exit_Clean(-1);
        }
        else
        {
            Dlg_APP_Exit();
        }

        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
    }

    void Dlg_APP_Exit_Clean(int modId) {


        LorriTorLog.logError(logTag, "Dlg_APP_Exit_Clean");
        List list = null;
        try {
            // If the service call throws, list stays null and becomes an empty list below, so the
            // message then names no modules.
            list = bluetoothService.getRunningModules();
            LorriTorLog.logError(logTag, "runningList:" + list.size());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (list == null) {
            list = new ArrayList();
        }

        StringBuffer runningModules = new StringBuffer();
        ArrayList selectedMods = (ArrayList) getValue("selectedMods");
        if (selectedMods != null) {
            // For each selected module, scans the running ids, which are strings parsed to int,
            // for its moduleId; the break stops a module from being appended twice. Example:
            // selected ids 0 and 2 with running ["2"] appends only module 2's name plus a comma.
            for (int i = 0; i < selectedMods.size(); i++) {
                for (int j = 0; j < list.size(); j++) {
                    if (((DMIPhone.DMIPhoneModule) selectedMods.get(i)).moduleId == Integer.valueOf((String) list.get(j))) {
                        runningModules = runningModules.append(((DMIPhone.DMIPhoneModule) selectedMods.get(i)).getLocalizedName(this)).append(",");
                        break;
                    }
                }
            }
        }

        // The length test keeps deleteCharAt from being called with -1 on an empty buffer, for
        // example when no selected module is running.
        if(runningModules != null && runningModules.length() > 0) {
            //delete the last ","
            runningModules.deleteCharAt(runningModules.length()-1);
        }

        String lang = Locale.getDefault().getLanguage();
        int msg_string_value = R.string.UI_MSGBOX_TEXT_FORCE_QUIT;

        // The count comes from the service's running list, not from the matched names; the complex
        // text is chosen only for more than one entry and an English default locale.
        int runSize = list.size();
        if(runSize > 1 && lang.equalsIgnoreCase("en")) {
            msg_string_value = R.string.UI_MSGBOX_TEXT_FORCE_QUIT_COMPLEX;
        }

        LorriTorLog.logError(logTag, runningModules.toString());
        // The name string identifies this dialog to dialogManager; requireNonNull throws at once
        // if dialogManager is null.
        AlertBuilder dlg = new AlertBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_APP_Exit_Clean", activityParams);
        dlg.setTitle(R.string.app_name_0);
        dlg.setMessage(getResources().getString(msg_string_value, runningModules.toString()));
        dlg.setOnCancelListener(new DialogBackKeyCancelListener(this));
        dlg.setPositiveButton(R.string.UI_MSGBOX_BTN_YES, new DialogExitCleanYesListener(this));
        dlg.setNegativeButton(R.string.UI_MSGBOX_BTN_NO, new DialogDismissListener(this));
        dlg.show();
    }

    void Dlg_cancel_RW(int modId) {
        // The module id goes into activityParams under "modid" before the builder receives
        // activityParams, as in the other module dialogs below.
        activityParams.putInt("modid", modId);
        AlertBuilder dlg = new AlertBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_cancel_RW", activityParams);
        // phone is only set in prepareData, so this needs prepareData to have succeeded and modId
        // to be a module of that phone.
        dlg.setMessage(String.format(getText2(R.string.UI_MSGBOX_TEXT_CANCEL_RW), phone.findModule(modId).getLocalizedName(this)));
        dlg.setTitle(R.string.app_name_0);

        // add cancel listener
        dlg.setOnCancelListener(new DialogBackCancelTaskListener(this, modId));

        dlg.setPositiveButton(R.string.UI_MSGBOX_BTN_YES, new DialogCancelYesButtonListener(this, modId));

        dlg.setNegativeButton(R.string.UI_MSGBOX_BTN_NO, new DialogCancelNoListener(this,modId));

        dlg.show();
    }

    void Dlg_error_c1_process(int modId) {
        LorriTorLog.logInfo(logTag, "enter c1 error process");

        activityParams.putInt("modid", modId);
        AlertBuilder dlg = new AlertBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_error_c1_process", activityParams);
        dlg.setTitle(R.string.UI_MSGBOX_TITLE_CONN_FAILED);
        // Not cancelable, so OK is the only way out; the text carries the paired device's address.
        dlg.setMessage(getResources().getString(R.string.UI_ALERT_MSG_UNPAIR, phone.btDevice.address));
        dlg.setCancelable(false);
        dlg.setPositiveButton(R.string.UI_MSGBOX_BTN_OK, new DialogYesListener(this, modId));
        dlg.show();
    }

    void Dlg_pin_request(int modId) {
        activityParams.putInt("modid", modId);
        AlertBuilder dlg = new AlertBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_pin_request", activityParams);

        dlg.setTitle(R.string.UI_MSGBOX_TITLE_BLACKBERRY_REMOVE_PWD);
        dlg.setMessage(R.string.UI_MSGBOX_TEXT_BLACKBERRY_REMOVE_PWD);

        // add cancel listener
        dlg.setOnCancelListener(new DialogBackYesListener(this, modId));

        dlg.setPositiveButton(R.string.UI_MSGBOX_BTN_OK, new DialogCancelYesListener(this,modId));
        dlg.setNegativeButton(R.string.UI_MSGBOX_BTN_CANCEL, new DialogCancelButtonListener(this));
        dlg.show();
    }

    void Dlg_process_Cancel(int modId) {
        // Same clearing text as showClearingDialog, but tracked by dialogManager rather than held
        // in clearingDialog.
        progressDialog = ProgressDialog.show(this, null, getText2(R.string.UI_ALERT_MSG_CLEARING_DATA), true, false);
        dialogManager.register(progressDialog, "Dlg_process_Cancel");
    }

    void Dlg_resume_cancel(int modId) {
        activityParams.putInt("modid", modId);
        AlertBuilder dlg = new AlertBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_resume_cancel", activityParams);
        dlg.setOnCancelListener(new DialogBackCancelListener(this, modId));
        dlg.setTitle(R.string.app_name_0);
        dlg.setMessage(R.string.UI_MSGBOX_TEXT_CANCEL_PAIR);
        dlg.setNegativeButton(R.string.UI_MSGBOX_BTN_NO, new DialogNoClickListener(this));
        dlg.setPositiveButton(R.string.UI_MSGBOX_BTN_YES, new DialogYesClickListener(this));
        dlg.show();
    }

    boolean Dlg_resume_process(int modId) {
        // Any exception while building or showing is printed and swallowed, and the method returns
        // true in every case.
        try {
            activityParams.putInt("modid", modId);
            AlertBuilder dlg = new AlertBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_resume_process", activityParams);
            dlg.setTitle(R.string.UI_MSGBOX_TITLE_CONN_FAILED);
            dlg.setMessage(R.string.UI_MSGBOX_CONN_FAILED);

            dlg.setOnCancelListener(new DialogResumeCancelListener(this, modId));

            dlg.setPositiveButton(R.string.UI_MSGBOX_BTN_RESUME,new DialogResumeClickListener(this, modId));

            dlg.setNegativeButton(R.string.UI_MSGBOX_BTN_CANCEL,new DialogCancelClickListener(this));

            dlg.show();
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return true;
    }

    void Dlg_resume_times_out(int modId) {
        activityParams.putInt("modid", modId);
        AlertBuilder dlg = new AlertBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_resume_times_out", activityParams);
        dlg.setTitle(R.string.UI_MSGBOX_TITLE_CONN_FAILED);
        dlg.setCancelable(false);
        // The pairing-failed text is formatted with the device address; like the c1 dialog, it can
        // only be closed with OK.
        dlg.setMessage(String.format(getText2(R.string.UI_MSGBOX_TEXT_PAIRING_FAILED), phone.btDevice.address));
        dlg.setPositiveButton(R.string.UI_MSGBOX_BTN_OK, new DialogYesListener(this, modId));
        dlg.show();
    }

    /**
     * Static, so every instance shares it; loadPreferences sets it from "isDoneEnable" and
     * populateViews uses it to enable Done.
     */
    static boolean doneEnabled = false;


    /**
     * Returns false if "selectedMods", "phone_info" or "opHistory" is missing, or if no modules
     * are selected. Rows are built only when activityParams lacks "m_dealMod", because rebuilding
     * restored rows would reset each one's progress to 0.
     */
    @Override
    Boolean prepareData(Object[] params) {
        if (!hasKey("selectedMods")) {
            LorriTorLog.logError(logTag, "cannot find selectedMods");
            return false;
        }
        if (!hasKey("phone_info")) {
            LorriTorLog.logError(logTag, "cannot find phone_info");
            return false;
        }
        if (!hasKey("opHistory")) {
            LorriTorLog.logError(logTag, "cannot find opHistory");
            return false;
        }

        HashMap t = (HashMap) getValue("opHistory");
        history = new JsonMap(t);

        ArrayList selectedMods = (ArrayList) getValue("selectedMods");
        phone = (DMIPhone) getValue("phone_info");

        if (selectedMods.size() == 0) {
            LorriTorLog.logError(logTag, "selectedMods.size() is 0");
            return false;
        }
        if(!activityParams.containsKey("m_dealMod"))
        {
            moduleList.clear();
            // Sorts the list returned by getValue in place by the modules' natural order, so rows
            // appear in that order.
            Collections.sort(selectedMods);
            addModules(selectedMods);
            activityParams.putSerializable("m_dealMod",  moduleList);
        }

        return true;
    }

    /**
     * Module numbers 0 to 8 map to an analytics label, and any other value sends an empty label.
     */
    void logCancelModule(int which){
        String moduleString = "";
        if (which == 0) {
            moduleString="Contacts";
        }
        else if (which == 1) {
            moduleString="Calendar";
        }
        else if (which == 2) {
            moduleString="SMS";
        }
        else if (which == 3) {
            moduleString="Bookmark";
        }
        else if (which == 4) {
            moduleString="Photo";
        }
        else if (which == 5) {
            moduleString="Music";
        }
        else if (which == 6) {
            moduleString="Task";
        }
        else if (which == 7) {
            moduleString="Alarm";
        }
        else if (which == 8) {
            moduleString="Alarm";
        }
        AnalyticsTracker analyticsTracker = new AnalyticsTracker(getApplicationContext());
        analyticsTracker.getTracker().send(MapBuilder.createEvent("Data Transfer", "Module Cancel", moduleString, null).build());
    }

    void logModuleEnd(int which, int status){
        String moduleString = "";
        String resultString = "SUCCESS";
        if (which == 0) {
            moduleString="Contacts";
        }
        else if (which == 1) {
            moduleString="Calendar";
        }
        else if (which == 2) {
            moduleString="SMS";
        }
        else if (which == 3) {
            moduleString="Bookmark";
        }
        else if (which == 4) {
            moduleString="Photo";
        }
        else if (which == 5) {
            moduleString="Music";
        }
        else if (which == 6) {
            moduleString="Task";
        }
        else if (which == 7) {
            moduleString="Alarm";
        }
        else if (which == 8) {
            moduleString="Alarm";
        }
        // Only status 1 counts as SUCCESS; for example which 2 with status 0 sends "SMS FAILED".
        if(status != 1){
            resultString = "FAILED";
        }
        AnalyticsTracker analyticsTracker = new AnalyticsTracker(getApplicationContext());
        analyticsTracker.getTracker().send(MapBuilder.createEvent("Data Transfer", "Module end", moduleString + " " + resultString, null).build());
    }

    /**
     * Marks each module completed and adds a row with count "0", progress 0 and enable false. The
     * drawable name is the English name lowercased with spaces removed, so "Photo" looks up
     * "photo", and getIdentifier gives 0 when none exists. A single analytics event lists all
     * localized names.
     */
    void addModules(ArrayList modules) {
        String moduleString="";

        for (int i = 0; i < modules.size(); i++) {
            DMIPhone.DMIPhoneModule module = (DMIPhone.DMIPhoneModule) modules.get(i);
            LorriTorLog.logDebug(logTag, "add module: " + module.getLocalizedName(this));

            moduleString = moduleString + module.getLocalizedName(this) + " ";
            module.completed = true;

            HashMap item = new HashMap();
            int imageRes = getResources().getIdentifier(module.getEnglishName(this).toLowerCase().replace(" ",""), "drawable", getPackageName());

            item.put("id", module.moduleId);
            item.put("imageres", imageRes);
            item.put("string", module.getLocalizedName(this));
            item.put("number", "0");
            item.put("progress", 0);
            item.put("button", "null");
            item.put("enable", false);
            item.put("cancel", true);

            moduleList.add(item);
        }
        AnalyticsTracker analyticsTracker = new AnalyticsTracker(getApplicationContext());
        analyticsTracker.getTracker().send(MapBuilder.createEvent("Data Transfer", "Transfer module", moduleString, null).build());
    }

    void setCancelable2(boolean Cancelable) {
        cancelable = Cancelable;
        // Mirrored into activityParams so loadPreferences can restore it.
        activityParams.putBoolean("m_curcancelable", cancelable);
    }

    /**
     * Exceptions are swallowed so that super.onDestroyEqually always runs.
     */
    @Override
    public void onDestroyEqually() {
        try {
            if(bluetoothService != null) {
                bluetoothService.unregisterCallback(serviceCallback);
            }
            unbindService(serviceConnection);
        } catch (Exception e) {
            // ignore exception
        }
        super.onDestroyEqually();
    }

    /**
     * If bluetoothService is null, unregisterCallback throws before unbinding or release and the
     * outer catch logs it. stopService and super.finish still run in every case.
     */
    @Override
    public void finish() {
        try {
            bluetoothService.unregisterCallback(serviceCallback);
            unbindService(serviceConnection);
            if (bluetoothService != null) {
                try {
                    bluetoothService.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LorriTorLog.logErrorWithThrowable(logTag, "finish:", e);
        }
        stopService(serviceIntent);
        super.finish();
    }

    @Override
    void setLayout(){
        setContentView(R.layout.layout_list);
    }

    /**
     * Done starts disabled unless doneEnabled was restored as true. Row names are re-read from
     * phone so that restored rows show the current language.
     */
    @Override
    Boolean populateViews(){
        viewReady = true;
        LorriTorLog.logDebug(logTag, "set_view");
        headerTitle.setText(R.string.UI_TITLE_READWRITEDATAACTIVITY);
        wakeLock.acquire();
        setStep(5);
        filterLayout.setVisibility(View.GONE);
        footerLayout.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        nextButton.setText(R.string.UI_BTN_Done);
        nextButton.setClickable(false);
        nextButton.setEnabled(false);
        if (doneEnabled) {
            nextButton.setClickable(true);
            nextButton.setEnabled(true);
        }

        sessionHelper.setCallback(new TransferMessageHandler(this, getApplicationContext()));

        for (int i = 0; i < moduleList.size(); i++){
            HashMap map = (HashMap) moduleList.get(i);
            if (!map.isEmpty()){
                Integer id = (Integer) map.get("id");
                map.put("string", phone.findModule(id).getLocalizedName(this));
            }
        }

        moduleAdapter = new TransferListAdapter(this, moduleList, this);
        moduleListView.setAdapter(moduleAdapter);
        moduleListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        nextButton.setOnClickListener(new ReadWriteClickListener(this));

        // Dialogs still held by dialogManager, for example after re-creation, are shown again;
        // otherwise runDialogsWithModId runs instead.
        if (dialogManager.count() > 0){
            dialogManager.showAll();
        }
        else {
            runDialogsWithModId();
        }

        return true;
    }

    @Override
    Boolean findWidgets(){
        footerLayout = (LinearLayout)findViewById(R.id.uiFooter);
        moduleListView = (ListView) findViewById(R.id.manufacturerList);
        return true;
    }

    /**
     * Ignores back until the view is ready. With no Done button it finishes; with Done enabled and
     * clickable it cleans up, sets closeApp and acts like a click to ViewAppFinish. Otherwise back
     * does nothing further here.
     */
    @Override
    void handleBack(){
        super.handleBack();
        if (!viewReady) {
            return;
        }
        if(nextButton == null) {
            LorriTorLog.logError(logTag, "mNextButton is null");
            finish();
        } else if (nextButton != null && nextButton.isEnabled() && nextButton.isClickable()) {
            closeApp = true;
            onCleanup();
            new ButtonClickListener(this,"com.lorritor.ui.ViewAppFinish").onClick(null);

        }
    }

    /**
     * Sends a start event built from the brand and model saved in the "info" preferences. Then it
     * checks a saved state for the instance flag and forceQuit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LorriTorLog.logInfo(ViewController.class.getSimpleName(), "ReadWriteDataActivity onCreate");
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        preferences = getSharedPreferences("info", Context.MODE_PRIVATE);
        String brand = preferences.getString("brand", "");
        String phoneModel = preferences.getString("m_phoneModel", "");

        AnalyticsTracker analyticsTracker = new AnalyticsTracker(getApplicationContext());
        analyticsTracker.getTracker().send(MapBuilder.createEvent("Data Transfer", "Start Transfer", brand +" "+ phoneModel, null).build());
        if (savedInstanceState != null){
            instanceFlagRestored = savedInstanceState.containsKey("instance_flag");
            LorriTorLog.logInfo(ViewController.class.getSimpleName(), "ReadWriteDataActivity mbRestoreFromInstance = " + instanceFlagRestored);
            if (savedInstanceState.containsKey("forceQuit")) {
                forceQuit = savedInstanceState.getBoolean("forceQuit");
                LorriTorLog.logInfo(ViewController.class.getSimpleName(), "ReadWriteDataActivity onCreate forceQuit = " + forceQuit);
                if (forceQuit) {
                    showClearingDialog();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LorriTorLog.logInfo(ViewController.class.getSimpleName(), "ReadWriteDataActivity onSaveInstanceState forceQuit= " + forceQuit);
        // forceQuit is written before onSaveEqually so that it is stored even when that call
        // throws; both exception kinds go to handleException.
        outState.putBoolean("forceQuit", forceQuit);
        try {

            this.onSaveEqually(outState);
        } catch (UiException e) {
            this.handleException(e);
        } catch (Exception e) {
            this.handleException(e);
        }
    }

    /**
     * initPage runs before the service starts. startService keeps the service running beyond the
     * binding until finish calls stopService, and BIND_AUTO_CREATE binds through a connection
     * created for each call.
     */
    @Override
    protected void startInit() {
        LorriTorLog.logDebug(logTag,"start service");
        serviceIntent = new Intent(this, DMIRWService.class);

        initPage();

        startService(serviceIntent);
        serviceConnection = new ReadWriteServiceConnection(this);

        LorriTorLog.logDebug("ViewName", "bind & connect service");

        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Sends command 5 with 0 to the service, printing any remote error, then starts
     * BluetoothSetupFlow anyway.
     */
    void exitTransferApp() {

        LorriTorLog.logDebug(logTag,"exitTransferApp IN");

        try {
            bluetoothService.sendCommand(5, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        new BluetoothSetupFlow(this).start();

        LorriTorLog.logDebug(logTag,"exitTransferApp OUT");
    }

    /**
     * Saves history first; the isHeld check avoids releasing a wake lock that populateViews never
     * acquired or that was already released.
     */
    @Override
    void onCleanup(){
        HistoryStore.saveHistory(this, phone, history);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    void onConfigApplied(){
        super.onConfigApplied();
        if (!viewReady) {
            return;
        }
        nextButton.setText(R.string.UI_BTN_Done);
    }

    /**
     * Restores cancelable, the rows and doneEnabled; missing rows become an empty list so that
     * prepareData and populateViews can loop over them.
     */
    @Override
    void loadPreferences(){
        super.loadPreferences();
        cancelable = activityParams.getBoolean("m_curcancelable", false);
        moduleList = (ArrayList<HashMap<String, Object>>) activityParams.getSerializable("m_dealMod");
        doneEnabled = activityParams.getBoolean("isDoneEnable", false);
        if (moduleList == null){
            moduleList = new ArrayList<HashMap<String, Object>>();
        }
    }

    /**
     * After restoring from saved state, the transfer only continues if the service still reports
     * one; otherwise the activity goes to HomeActivity and finishes. A fresh start asks the
     * service to begin transferring phone's modules.
     */
    void resumeTransfer(){
        if (instanceFlagRestored) {
            try {
                if (bluetoothService.isTransferring()){
                    LorriTorLog.logInfo(logTag, "after change system language, continue to transfer data");
                }
                else{
                    recycle();
                    startWithTransition(new Intent(this, HomeActivity.class), "open");
                    finish();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            try {
                bluetoothService.startTransfer(phone);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    void exitApp(){
        onCleanup();
        exitTransferApp();

    }
    /**
     * Stores this class name under "pre_view" in innerMemory before starting GuideActivity by
     * class name.
     */
    @Override
    void openGuide() {
        String mTargetActivity = this.getClass().getName();
        LorriTorLog.logDebug("LorriTor", "preView: " + mTargetActivity);
        innerMemory.put("pre_view", mTargetActivity);
        Intent intent = new Intent();
        intent.setClassName(getApplicationContext(), "com.lorritor.ui.GuideActivity");
        startActivity(intent);
        if (menuDialog != null && menuDialog.isShowing()) menuDialog.dismiss();
    }
    @Override
    void showMenu() {
        LorriTorLog.logDebug(ViewController.class.getSimpleName(), "ShowMenu");
        final String mFromActivity = this.getClass().getName();

        menuDialog = new MenuDialog(this, R.style.menu);
        menuDialog.setCanceledOnTouchOutside(true);
        Window window = menuDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Moves the menu from the screen centre toward the top right. For example, on a 1080 by
        // 1920 screen where dpToPx(60) is 180 and dpToPx(124) is 372, x is 540-180=360 and y is
        // -(960-372)=-588.
        params.x = metrics.widthPixels / 2 - dpToPx(this, 60.0F);
        params.y = -(metrics.heightPixels / 2 - dpToPx(this, 124.0F));
        window.setAttributes(params);
        menuDialog.setExitListener(new ReadWriteMenuExitListener(this));
        menuDialog.setOkListener(new ReadWriteMenuOkListener(this));
        menuDialog.show();
    }
}
