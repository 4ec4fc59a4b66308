/*
 * Drives the Bluetooth device-scan screen. startInit starts and binds DMIScanService, prepareData
 * creates the device lists, and populateViews wires the list, buttons and message handler. The
 * back button switches between a scanning state labelled Stop and an idle state labelled ReScan,
 * through enterScanMode and enterRescanMode, while restartScan clears the results and asks the
 * service to discover again. Each setter mirrors its field into activityParams under a fixed key,
 * so selection, scanning and Next-button state survive recreation, and pending alerts are reopened
 * from the same bundle. finish and onDestroyEqually detach the callback and unbind the service.
 */
package com.lorritor.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritor.R;
import com.lorritor.log.LorriTorLog;
import com.lorritor.service.DMIBTDevice;
import com.lorritor.service.DMIScanService;
import com.lorritor.service.RemoteServiceCallback;

import java.util.ArrayList;
import java.util.Objects;

public class ScanActivity extends ViewController {
    LinearLayout footerLayout;
    TextView statusText;
    /**
     * Last known adapter state. It stays false if reading it fails, and populateViews records its
     * first value under btInitStatus.
     */
    Boolean btEnabled = Boolean.valueOf(false);
    Boolean rescanMode = Boolean.valueOf(false);
    Integer retryCount = Integer.valueOf(0);
    DeviceListAdapter deviceAdapter = null;
    ActivityLaunchButton backClickListener = null;
    /**
     * Names of the found devices. Every clear path in this class empties this list and
     * btDeviceList together, so the two are reset as a pair.
     */
    ArrayList<String> devicesAround = null;
    ListView deviceList = null;
    DMIBTDevice selectedDevice = null;
    String phoneMaker = "";
    ArrayList<DMIBTDevice> btDeviceList = null;
    private boolean nextEnabled = false;
    private boolean scanning = false;

    /**
     * Chosen row among the results, or -1 when nothing is chosen. List positions add the header
     * count to this value.
     */
    int selectedIndex = -1;
    /**
     * Cleared by startInit and set by populateViews. handleBack ignores the back key until this is
     * true.
     */
    boolean viewReady = false;
    RemoteServiceCallback serviceCallback = new ScanStatusCallback(this);
    /**
     * While true, showBluetoothOffAlert posts nothing.
     */
    boolean waitingForOsSetting = false;

    public ScanActivity() {
        this.logTag = "ScanActivity";
    }

    /**
     * Applies nextEnabled to the button. When no scan is running it also switches to the ReScan
     * state, so a restored idle screen shows the right labels.
     */
    private void updateNextButton() {
        this.nextButton.setEnabled(nextEnabled);
        this.nextButton.setClickable(nextEnabled);
        if (!this.scanning) {
            enterRescanMode();
        }
    }

    // Disconnect from the device before starting the setup flow
    void stopScanning() {
        // A failed release is only printed, so the setup flow still starts.
        if (null != this.bluetoothService) {
            try {
                this.bluetoothService.release();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        new BluetoothSetupFlow(this).start();
    }

    /**
     * Synchronized with showAirplaneModeAlert. The dialog itself is built later by
     * BluetoothEnableRunnable through sessionHelper.post, and the exit log is written only when a
     * post happens.
     */
    synchronized void showBluetoothOffAlert() {
        LorriTorLog.logInfo(this.logTag, "enter alert_cannot_open_bt");
        if (!waitingForOsSetting) {
            LorriTorLog.logDebug(this.logTag, "msgbox");
            sessionHelper.post(new BluetoothEnableRunnable(this));
            LorriTorLog.logInfo(this.logTag, "exit alert_cannot_open_bt");

        }
    }

    synchronized void showAirplaneModeAlert() {
        LorriTorLog.logDebug(this.logTag, "enter alert_Airplane_bt");
        // Unlike the Bluetooth-off alert, this one is posted on every call, with no waiting guard.
        sessionHelper.post(new AirplaneModeAlertTask(this));
        LorriTorLog.logDebug(this.logTag, "exit alert_Airplane_bt");
    }

    /**
     * Clear it and re-scan it
     */
    void restartScan() {
        // Does nothing when no service is bound.
        if (this.bluetoothService != null) {
            // If isDiscovering throws, this stays false. The branch below then treats discovery as
            // stopped and starts a new scan.
            boolean discoveryInProgress = false;
            try {
                discoveryInProgress = this.bluetoothService.isDiscovering();
            } catch (RemoteException e2) {
                e2.printStackTrace();
            }
            // A new scan starts when either the local flag is off or the service reports no
            // discovery. Results are kept only when both say a scan is running. Example: scanning
            // is true but discovery has ended, so the lists are cleared and startScan is called.
            if (!scanning || !discoveryInProgress) {
                this.devicesAround.clear();
                this.btDeviceList.clear();
                this.deviceList.clearChoices();
                setNextEnabled(false);
                setSelectedIndex(-1);
                try {
                    this.bluetoothService.startScan();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                setScanning(true);
            }
            // Runs in both cases, so the Stop label and scanning text appear whenever a service is
            // bound.
            enterScanMode();
        }
    }

    void Dlg_rescan_count() {
        // Non-cancelable, OK-only prompt registered in dialogManager under its own name.
        // populateViews looks for that name in activityParams to rebuild it. ScanRetryListener
        // handles OK.
        new AlertBuilder(Objects.requireNonNull(this.dialogManager), this, "Dlg_rescan_count", this.activityParams)
                .setCancelable(false).setTitle(R.string.app_name_0)
                .setMessage(R.string.UI_MSGBOX_SET_OLDPHONE_VISIBLE)
                .setPositiveButton(R.string.UI_MSGBOX_BTN_OK, new ScanRetryListener(this)).show();
    }


    void clearScanResults() {
        // Unlike restartScan, this clears the lists and refreshes the adapter before anything
        // else. If restartScan then finds a scan still running, that scan continues with an empty
        // list.
        if (bluetoothService != null) {
            setNextEnabled(false);
            setSelectedIndex(-1);
            btDeviceList.clear();
            devicesAround.clear();
            deviceAdapter.notifyDataSetChanged();
            deviceList.clearChoices();
            restartScan();
        }
    }


    void stopDiscovery() {
        // Halts discovery without touching the scanning flag or the labels. A remote failure is
        // only printed.
        if (null != this.bluetoothService) {
            try {
                this.bluetoothService.stopDiscovery();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    Boolean prepareData(Object[] arr) {
        // Reads the saved phone maker from the private "info" preferences. It also creates the
        // back-key listener, built with the BluetoothManualActivity class name.
        this.preferences = getSharedPreferences("info", MODE_PRIVATE);
        this.phoneMaker = this.preferences.getString("m_phoneMaker", "");
        this.backClickListener = new ActivityLaunchButton(this, this, "com.lorritor.ui.BluetoothManualActivity");
        if (btDeviceList == null) {
            btDeviceList = new ArrayList<DMIBTDevice>();
        }
        if (devicesAround == null) {
            devicesAround = new ArrayList<String>();
        }
        // The lists are registered only when their keys are absent, so a bundle restored from
        // earlier state keeps its own lists.
        if (!this.activityParams.containsKey("m_devicesAround")) {
            this.activityParams.putStringArrayList("m_devicesAround", this.devicesAround);
        }
        if (!this.activityParams.containsKey("m_btDeviceList")) {
            this.activityParams.putParcelableArrayList("m_btDeviceList", this.btDeviceList);
        }
        return true;
    }

    void setSelectedIndex(int idx) {
        // This setter and the ones for scanning, nextEnabled and waitingForOsSetting each copy the
        // value into activityParams, so it is restored with the screen.
        selectedIndex = idx;
        this.activityParams.putInt("m_index_selected", this.selectedIndex);
    }


    void setWaitingForOsSetting(boolean bInNewVersion) {
        this.waitingForOsSetting = bInNewVersion;
        this.activityParams.putBoolean("m_bWaitForOSSetting", this.waitingForOsSetting);
    }

    @Override
    public void onDestroyEqually() {
        // Unregisters before unbinding. Any exception, such as unbinding a connection that is not
        // bound, is swallowed so that super.onDestroyEqually still runs.
        try {
            if (this.bluetoothService != null) {
                this.bluetoothService.unregisterCallback(this.serviceCallback);
            }
            unbindService(this.serviceConnection);
        } catch (Exception ignored) {
        }
        super.onDestroyEqually();
    }


    void setScanning(boolean scanning) {
        this.scanning = scanning;
        this.activityParams.putBoolean("m_is_scanning", this.scanning);
    }

    void setNextEnabled(boolean nextEnabled) {
        this.nextEnabled = nextEnabled;
        this.activityParams.putBoolean("m_button_enable_next", this.nextEnabled);
    }

    @Override
    public void finish() {
        // One try covers unregister, unbind and release, so a failure in one skips the rest.
        // stopService and super.finish run either way, ending the service started in startInit.
        try {
            if (null != this.bluetoothService) {
                this.bluetoothService.unregisterCallback(this.serviceCallback);
            }
            unbindService(this.serviceConnection);
            if (null != this.bluetoothService) {
                this.bluetoothService.release();
            }
        } catch (Exception ignored) {
        }
        stopService(this.serviceIntent);
        super.finish();
    }

    @Override
    void setLayout() {
        setContentView(R.layout.layout_list);
    }


    @Override
    Boolean populateViews() {
        LorriTorLog.logDebug(this.logTag, "set_view()");
        this.viewReady = true;
        // 1 is ListView.CHOICE_MODE_SINGLE, so only one device can be checked at a time.
        this.deviceList.setChoiceMode(1);
        this.statusText.setVisibility(View.VISIBLE);
        this.filterLayout.setVisibility(View.GONE);
        this.footerLayout.setVisibility(View.VISIBLE);
        this.nextButton.setText(R.string.UI_BTN_Next);
        this.nextButton.setClickable(nextEnabled);
        this.nextButton.setEnabled(nextEnabled);
        setStep(1);
        this.headerTitle.setText(R.string.UI_TITLE_SCANACTIVITY);
        this.deviceAdapter = new DeviceListAdapter(this, this);
        this.deviceList.setAdapter(deviceAdapter);
        // A fresh start gets the startup message handler, and a restored screen gets the regular
        // one.
        if (!this.paramsRestored) {
            this.sessionHelper.setCallback(new ScanStartupMessageHandler(this));
        } else {
            this.sessionHelper.setCallback(new ScanMessageHandler(this));
        }
        try {
            // getDefaultAdapter returns null on hardware without Bluetooth. The exception is
            // caught and btEnabled keeps its previous value.
            this.btEnabled = Boolean.valueOf(BluetoothAdapter.getDefaultAdapter().isEnabled());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored only once, so later views keep the state seen when the screen first appeared.
        if (!hasKey("btInitStatus")) {
            LorriTorLog.logDebug(this.logTag, "bt init status: " + btEnabled);
            putValue("btInitStatus", this.btEnabled);
        }
        SingleChoiceItemListener deviceClickListener = new DeviceClickListener(this);
        deviceClickListener.selectedIndex = this.selectedIndex;
        this.deviceList.setOnItemClickListener(deviceClickListener);
        // List positions include header views. A selection of 2 with one header therefore checks
        // position 3.
        this.deviceList.setItemChecked(this.deviceList.getHeaderViewsCount() + this.selectedIndex, true);
        this.backButton.setOnClickListener(new ScanButtonListener(this));
        // Dialogs already held by dialogManager are reshown. Otherwise each alert whose name
        // remains in activityParams is rebuilt.
        if (this.dialogManager.count() > 0) {
            this.dialogManager.showAll();
        } else {
            if (this.activityParams.containsKey("Dlg_rescan_count")) {
                Dlg_rescan_count();
            }
            if (this.activityParams.containsKey("alert_cannot_open_bt")) {
                showBluetoothOffAlert();
            }
            if (this.activityParams.containsKey("alert_Airplane_bt")) {
                showAirplaneModeAlert();
            }
        }
        // Runs last, so the button state and the scan or rescan labels reflect the restored
        // fields.
        updateNextButton();
        return true;
    }

    @Override
    Boolean findWidgets() {
        this.statusText = (TextView) findViewById(R.id.scanStatus);
        this.deviceList = (ListView) findViewById(R.id.manufacturerList);
        this.footerLayout = (LinearLayout) findViewById(R.id.uiFooter);
        return true;
    }

    @Override
    void handleBack() {
        super.handleBack();
        // Before populateViews has run, the key does nothing beyond super. Without a listener the
        // app closes; otherwise the key acts like a click on the listener created in prepareData.
        if (this.viewReady) {
            if (this.backClickListener == null) {
                LorriTorLog.logError(this.logTag, "on_back_key,m_btnBackPress is null");
                this.closeApp = true;
                finish();
                return;
            }
            this.backClickListener.onClick(null);
        }
    }

    @Override
    protected void startInit() {
        this.viewReady = false;
        LorriTorLog.logDebug(this.logTag, "start service");
        // The service is started before it is bound, so it keeps running until finish calls
        // stopService. BIND_AUTO_CREATE creates it if it is not yet running.
        this.serviceIntent = new Intent(this, DMIScanService.class);
        startService(this.serviceIntent);
        initPage();
        this.serviceConnection = new ScanServiceConnection(this);
        LorriTorLog.logDebug("[DMI service]", "bind & connect service");
        bindService(this.serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    void enterRescanMode() {
        // Idle state: the status asks the user to pick a phone, and the back button becomes
        // ReScan.
        LorriTorLog.logDebug(this.logTag, "re-scan mode");
        this.statusText.setText(R.string.UI_TITLE_SELECT_YOUR_PHONE_0);
        this.backButton.setText(R.string.UI_BTN_ReScan);
        this.rescanMode = true;
        onStepChanged(4);
    }


    @Override
    void onConfigApplied() {
        super.onConfigApplied();
        if (this.viewReady) {
        }
    }

    void enterScanMode() {
        // Scanning state: the back button becomes Stop, enabled only while Bluetooth is on, and
        // Next follows nextEnabled.
        LorriTorLog.logDebug(this.logTag, "stop-scan mode");
        updateScanButton();
        this.statusText.setText(R.string.UI_TITLE_SCANNING);
        this.backButton.setText(R.string.UI_BTN_Stop);
        this.rescanMode = false;
        this.nextButton.setClickable(nextEnabled);
        this.nextButton.setEnabled(nextEnabled);
        onStepChanged(0);
    }

    void updateScanButton() {
        try {
            // The service is called without a null check. In this class it is reached only through
            // restartScan, which requires a bound service. On a remote failure the previous
            // btEnabled value is used.
            this.btEnabled = Boolean.valueOf(this.bluetoothService.isBluetoothEnabled());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        this.backButton.setEnabled(btEnabled);
    }

}
