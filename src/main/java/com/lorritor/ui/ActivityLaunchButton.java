/*
 * Button listener on the scan screen that stops device discovery and then opens another activity
 * named by its class name. When the target is the file push screen, it attaches the selected
 * Bluetooth device. Clicks are gated by the scan activity's handlingEvent flag.
 */
package com.lorritor.ui;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;

import com.lorritor.log.LorriTorLog;

class ActivityLaunchButton extends ButtonClickListener
{
    final ScanActivity scanActivity;

    public ActivityLaunchButton(ScanActivity scanActivity, Activity activity, String target)
    {
        super(activity, target);
        this.scanActivity = scanActivity;
    }

    @Override
    void onPrepare()
    {
        LorriTorLog.logInfo(scanActivity.logTag, "--------------BTBTN--------------");
        scanActivity.stopDiscovery();
    }

    @Override
    void launchTarget()
    {
        if (activity.isFinishing())
        {
            LorriTorLog.logDebug(tag, "abort btnClick");
        }
        else
        {
            // backPressed, inherited from ButtonClickListener, picks the transition: true gives
            // "Close" and false gives "Open".
            String direction = backPressed ? "Close" : "Open";

            try
            {
                // target must be a fully qualified class name. Each of these throws and is caught
                // below, so nothing is started: a failed class lookup, a missing selected device,
                // or an activity that is not a ViewController.
                Class<?> cls = Class.forName(target);
                Intent intent = new Intent();

                if (target.equalsIgnoreCase("com.lorritor.ui.FilePushActivity"))
                {
                    LorriTorLog.logDebug(scanActivity.logTag, "start push activity");
                    intent.putExtra(BluetoothDevice.EXTRA_DEVICE, scanActivity.selectedDevice.device);
                }

                intent.setClass(activity.getApplicationContext(), cls);
                ((ViewController)activity).startWithTransition(intent, direction);
                LorriTorLog.logInfo(tag, "start activity" + target);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // The flag is checked and set under lockObject so two fast clicks cannot both pass. It is
        // not cleared in this class, so later clicks return early until something else resets it.
        synchronized (scanActivity.lockObject)
        {
            if (scanActivity.handlingEvent)
                return;

            scanActivity.handlingEvent = true;
        }

        super.onClick(view);
    }
}
