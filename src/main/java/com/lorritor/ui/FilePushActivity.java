/*
 * Offers to push an APK to a chosen Bluetooth device, or to skip to pairing. prepareData reads the
 * target device from the starting intent. findWidgets registers the device-picker receiver, and
 * populateViews shows the skip labels and installs a sessionHelper callback that forwards message
 * codes to updateButtons. The back-footer button copies the bundled APK to external cache, hands
 * it to the system Bluetooth share activity, and posts the sending code so the labels change. The
 * next button opens PairActivity, and the system back key opens ScanActivity. The receiver is
 * unregistered in onDestroy.
 */
package com.lorritor.ui;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.util.Log;
import android.widget.Toast;

import com.lorritor.R;
import com.lorritor.log.LorriTorLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * This activity provides the UI for pushing the sync server apk to the phone
 * over Bluetooth.
 */
public class FilePushActivity extends ViewController implements
View.OnClickListener {
    /**
     * These two codes are the only ones updateButtons acts on; any other message code only hides
     * the center image.
     */
    private final int sendingState = 4096;
    private final int skipState = 4097;

    public FilePushActivity() {
        super();
        this.logTag = "FilePushActivity";
    }

    //Message for update the view
    private void updateButtons(int state) {
        // 8 is View.GONE. Unlike the other widgets, centerImage has no null check, so findWidgets
        // must have found CenterImage before any state update.
        centerImage.setVisibility(8);
        // In the skip state the back-footer button is labelled Push and the next button Skip.
        if (state == skipState) {
            if (tipsText1 != null) {
                tipsText1.setText(R.string.UI_TIPS_INSTRUCTION_3);
            }
            if (tipsText2 != null) {
                tipsText2.setText(R.string.UI_TIPS_INSTRUCTION_1);
            }
            if (nextButton != null) {
                nextButton.setText(R.string.UI_BTN_SKIP);
            }
            if (backButton != null) {
                backButton.setText(R.string.UI_BTN_PUSH);
            }
        } else if (state == sendingState) {
            if (tipsText1 != null) {
                tipsText1.setText(R.string.UI_TIPS_SENDING);
            }
            if (tipsText2 != null) {
                tipsText2.setText(R.string.UI_TIPS_INSTRUCTION_2);
            }
            if (nextButton != null) {
                nextButton.setText(R.string.UI_BTN_Next);
            }
            if (backButton != null) {
                backButton.setText(R.string.UI_BTN_RETRY);
            }
        }
    }

    private void sendFileByBluetooth(String pathName) {
        String className = null;

        LorriTorLog.logDebug(logTag, "sendFileByBT in");
        LorriTorLog.logDebug(logTag, pathName);
        // apkPath starts as "" and stays "" when copyResource found no cache directory, so in that
        // case nothing is sent and only the entry and exit logs appear.
        if (pathName != null && pathName.length() > 0) {
            // This is an ACTION_SEND intent carrying a file URI in EXTRA_STREAM.
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("application/*");
            intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(pathName)));

            // All activities that can handle the send are listed. The first one in the Bluetooth
            // package is targeted directly, so no chooser is shown.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, 0);
            if (resInfoList.size() > 0) {
                boolean found = false;
                String packName = null;

                for (ResolveInfo resInfo : resInfoList) {
                    packName = resInfo.activityInfo.packageName;
                    if (packName.equals("com.android.bluetooth")) {
                        className = resInfo.activityInfo.name;
                        found = true;
                        // Break out the fetch loop, so packName keeps the
                        // bluetooth package that belongs to className
                        break;
                    }
                }

                if (found) {
                    intent.setClassName(packName, className);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.UI_ERROR_TRY_AGAIN,
                            Toast.LENGTH_LONG).show();
                    LorriTorLog.logError("ViewController",
                            "no bluetooth resolve info.");
                }
            } else {
                Toast.makeText(this, R.string.UI_ERROR_TRY_AGAIN,
                        Toast.LENGTH_LONG).show();
                LorriTorLog.logError("ViewController",
                        "unkown resolve info when push apk.");
            }
        }
        LorriTorLog.logDebug(logTag, "sendFileByBT out");
    }

    /**
     * Copies the bundled asset to <external cache>/BBSyncServer.apk only if that file is absent,
     * so a complete earlier copy is reused. On an IOException the partial file is deleted, so the
     * next call copies again.
     */
    private void copyResource() {
        LorriTorLog.logDebug(logTag, "copyResource in");
        File pathFile = getCacheFile();
        // getExternalCacheDir returns null when external storage is unavailable, which is why the
        // toast asks for an SD card.
        if (null == pathFile) {
            Toast.makeText(this, R.string.UI_INSERT_SD_CARD,
                    Toast.LENGTH_LONG).show();
            LorriTorLog.logError(logTag, "get Cache dir failed.");
            return;
        }

        String path = pathFile.toString();

        // This sets the field that sendFileByBluetooth reads, so copyResource must run first, as
        // it does in onClick.
        apkPath = path + "/BBSyncServer.apk";

        File file = new File(apkPath);
        if (!file.exists()) {
            InputStream is = null;
            BufferedOutputStream bos = null;
            try {
                // Reads in 32 KB chunks; read returns -1 at end of stream and otherwise the number
                // of bytes to write.
                byte[] byts = new byte[32768];
                is = getAssets().open("BBSyncServer.apk");
                bos = new BufferedOutputStream(new FileOutputStream(apkPath));
                int temp = 0;
                while ((temp = is.read(byts)) != -1) {
                    bos.write(byts, 0, temp);
                }
            } catch (IOException e) {
                LorriTorLog.logError(logTag, "copyResource failed.");
                e.printStackTrace();
                // Deleting the partial file keeps the exists check from skipping a later retry.
                file.delete();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed close may leave buffered bytes unwritten, so the file is
                        // deleted here as well.
                        file.delete();
                    }
                }
            }

        }

        LorriTorLog.logDebug(logTag, "copyResource out");
    }

    private File getCacheFile() {
        return this.getExternalCacheDir();
    }

    /**
     * Set only from the starting intent. While it is null the Push button does nothing.
     */
    private BluetoothDevice device = null;
    private String apkPath = "";
    /**
     * Created together with the activity, registered in findWidgets and unregistered in onDestroy.
     * unregisterReceiver throws IllegalArgumentException if registration never happened, so
     * findWidgets must run before the activity is destroyed.
     */
    private BluetoothOppReceiver receiver = new BluetoothOppReceiver(
            this);
    private ButtonClickListener scanTask = null;
    //COMMON UI Widgets
    private TextView tipsText1 = null;
    private TextView tipsText2 = null;
    private ImageView centerImage = null;

    //------------------------------------------------------------------------
    @Override
    Boolean prepareData(Object[] values) {
        // The extra key is BluetoothDevice.EXTRA_DEVICE. A missing extra leaves device null.
        Intent intent = getIntent();
        if (intent != null) {
            device = (BluetoothDevice) intent
                    .getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        }

        return true;
    }//prepareData
    @Override
    void setLayout() {
        setContentView(R.layout.layout_general);
    }//setLayout
    @Override
    Boolean populateViews() {
        headerTitle.setText(R.string.UI_TITLE_FILEPUSHACTIVITY);
        setStep(2);
        // The screen opens in the skip state.
        updateButtons(skipState);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Messages posted to sessionHelper come back through this callback to updateButtons.
        sessionHelper.setCallback(new FilePushHandlerCallback(this));
        return true;
    }//populateViews

    @Override
    Boolean findWidgets() {
        //collect widgets
        centerImage = (ImageView) findViewById(R.id.CenterImage);
        tipsText1 = (TextView) findViewById(R.id.TextViewTips1);
        tipsText2 = (TextView) findViewById(R.id.TextViewTips2);
        IntentFilter filter = new IntentFilter();
        filter
                .addAction("android.bluetooth.devicepicker.action.DEVICE_SELECTED");
        // Listens for the device-picker selection broadcast.
        registerReceiver(receiver, filter);
        return true;
    }//findWidgets
    @Override
    void handleBack() {
        super.handleBack();
        // The back key builds a ButtonClickListener with the ScanActivity class name and fires it
        // with a null view.
        scanTask = new ButtonClickListener(this,
                "com.lorritor.ui.ScanActivity");
        scanTask.onClick(null);
    }


    @Override
    public void onClick(View view) {
        Intent intent = null;

        LorriTorLog.logDebug(logTag, "Buttun onClick");
        // The footer back button serves as Push here, as labelled by updateButtons.
        if (view.getId() == R.id.footer_button_back) {
            if (device != null) {
                copyResource();
                // startActivity returns at once and the transfer continues in the Bluetooth app.
                // The sending state is therefore posted right away, not when the transfer
                // finishes.
                sendFileByBluetooth(apkPath); //This is async process
                sessionHelper.sendMessage(sessionHelper.obtainMessage(sendingState));
            }
        } else if (view.getId() == R.id.footer_button_next) {
            // Reports success to the caller before moving on to pairing.
            setResult(Activity.RESULT_OK);

            intent = new Intent(getApplicationContext(), PairActivity.class);
            startWithTransition(intent, "open");
        }
    }

    @Override
    protected void onDestroy() {
        LorriTorLog.logDebug(this.logTag, "onDestroy");
        // The field is initialised at construction, so this is non-null in the shown code.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    public static class BluetoothOppReceiver extends BroadcastReceiver {
        final FilePushActivity activity;

        public BluetoothOppReceiver(
                FilePushActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("BluetoothOppReceiver", "onReceive,action:" + action);
            if (action
                    .equals("android.bluetooth.devicepicker.action.DEVICE_SELECTED")) {
                BluetoothDevice device = (BluetoothDevice) intent
                        .getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            }
        }

    }

    /**
     * Passes each message code on as the state of the buttons and tips (4096 sending).
     */
    static class FilePushHandlerCallback implements MessageCallback {
        final FilePushActivity activity;

        FilePushHandlerCallback(FilePushActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onMessage(android.os.Message m) {
            // m.what is used directly as the state: 4097 gives the Push/Skip labels.
            activity.updateButtons(m.what);
        }
    }

}
