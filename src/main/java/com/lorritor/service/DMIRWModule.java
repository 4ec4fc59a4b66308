/*
 * Runs and controls data transfer tasks through one DMITaskMgr shared by all instances.
 * dmi_start_rw gives the manager the phone, the application context and the handler, then starts
 * its tasks. dmi_rw_setStatus maps the WORK_ codes onto manager calls, and dmi_clean_module
 * deletes the data of chosen modules on a background thread. A receiver registered in init_module
 * listens for ACL disconnects and cancels the reading tasks when the disconnected device is the
 * manager's current source.
 */
package com.lorritor.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorritor.DMITaskMgr;
import com.lorritor.config.Logger;
import com.lorritor.ui.UIHandler;

import java.util.ArrayList;
import java.util.List;

public class DMIRWModule extends DMIFunctionModule
{
    public static final int DMI_RW_MOD_START_ACTION = 401;
    public static final int DMI_RW_MOD_END_ACTION = 402;
    public static final int DMI_RW_RESUME_ACTION = 403;
    public static final int DMI_RW_RESUME_TIMEOUT_ACTION = 404;
    public static final int DMI_RW_MODS_END_ACTION = 405;
    public static final int DMI_RW_UI_PBAR_FW_ACTION = 406;
    public static final int DMI_RW_QUIT_ACTION = 407;
    public static final int DMI_RW_PB_MISMATCH_ACTION = 408;
    public static final int DMI_RW_CANCELABLE = 409;
    public static final int DMI_RW_UNCANCELABLE = 410;
    public static final int DMI_RW_ACCESS_NEEDPW = 411;
    public static final int DMI_RW_CONN_LOST = 412;
    public static final int DMI_RW_WRITEN_COUNT = 413;
    public static final int DMI_CLEAN_END_ACTION = 414;
    public static final int DMI_REFRESH_SCREEN_BRIGHTNESS = 415;
    public static final int DMI_CLEAR_DATA = 416;
    public static final int DMI_CLOSE_DIALOG_AND_APP = 421;

    public static final int DMI_TASK_MANAGER_CALLBACK = 420;

    /**
     * These are the nType codes for dmi_rw_setStatus. WORK_SetExitAllThread (0) has no case there
     * and falls to the default, which does nothing.
     */
    public static final int WORK_ClearResume = 1;
    public static final int WORK_SetCancelPopupDialog = 2;
    public static final int WORK_SetCancelPopupDialogNo = 3;
    public static final int WORK_CancelTask = 4;
    public static final int WORK_TaskMgrFinish = 5;
    public static final int WORK_CancelAllTask = 6;
    public static final int WORK_PauseAllTask = 7;
    public static final int WORK_PauseAllTaskNo = 8;
    public static final int WORK_SetExitAllThread = 0;

    /**
     * dmi_start_rw sets this to true, and it is the only writer in this class.
     */
    private boolean isTransferring = false;

    public boolean dmi_is_transferring() {
        return this.isTransferring;
    }

    public List<String> dmi_rw_getList()
    {
        return m_worker.getRunningTask();
    }

    /**
     * The manager must receive its parameters before ThreadDoTask starts the work, and m_service
     * must already be set to supply the application context.
     */
    public void dmi_start_rw (DMIPhone phoneinfo, UIHandler h)
    {
        isTransferring = true;
        m_worker.FromUIParam(phoneinfo, m_service.getApplicationContext(), h);
        m_worker.ThreadDoTask();
    }

    /**
     * Also passes the handler to the shared manager, so both post to the same handler. Since the
     * manager is static, the last call from any instance wins.
     */
    public void set_ui_handler(UIHandler h) {
        this.m_uiHandler = h;
        m_worker.setHandler(h);
    }

    /**
     * mod selects one task for the per-task codes. The whole-manager codes ignore it.
     */
    public void dmi_rw_setStatus(int nType, int mod)
    {
        switch (nType) {
            case WORK_ClearResume:
                m_worker.ClearResume(mod);
                break;
            case WORK_SetCancelPopupDialog:
                m_worker.SetTaskPauseStatus(mod, true);
                break;
            case WORK_SetCancelPopupDialogNo:
                m_worker.SetTaskPauseStatus(mod, false);
                break;
            case WORK_CancelTask:
                m_worker.CancelOneTask(mod);
                break;
            case WORK_TaskMgrFinish:
                m_worker.TaskMgrFinish();
                break;
            case WORK_CancelAllTask:
                m_worker.CancelAllTask();
                break;
            case WORK_PauseAllTask:
                m_worker.SetCancelPopupDialog();
                break;
            case WORK_PauseAllTaskNo:
                m_worker.SetCancelPopupDialogNo();
                break;
            default:
                break;

        }
    }

    public void dmi_rw_taskRetry(int nModelID)
    {
        m_worker.TaskRetry(nModelID);
    }

    /**
     * Returns at once. DeleteWorker posts DMI_CLEAN_END_ACTION when it has finished.
     */
    public void dmi_clean_module(DMIPhone phoneinfo, ArrayList<Integer> rmModules)
    {
        DeleteWorker son = new DeleteWorker();
        son.phoneinfo = phoneinfo;
        son.rmModules = rmModules;
        son.start();
    }

    /**
     * Static, so every DMIRWModule instance drives the same task manager.
     */
    static DMITaskMgr  m_worker = new DMITaskMgr();
    BluetoothBroadcastReceiver m_rwRec = new BluetoothBroadcastReceiver();

    @Override
    public void init_module()
    {
        IntentFilter i = new IntentFilter();
        //BT disconnected
        i.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        registerReceiver(m_rwRec, i);
    }

    @Override
    public void finalize_module()
    {
        unregisterReceiver(m_rwRec);
    }

    // cancels the reading tasks when the source device disconnects
    private class BluetoothBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Logger.pld(TAG, "coming action: " + action);

            if(action.equalsIgnoreCase(BluetoothDevice.ACTION_ACL_DISCONNECTED))
            {
                BluetoothDevice extra_device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String sExtraBTAddress = extra_device.getAddress();
                Logger.pld(TAG, "target disconnected: " + sExtraBTAddress);

                String sSrcBTAddress = m_worker.GetCurSrcBTAddress();
                Logger.pld(TAG, "source device address: " + sSrcBTAddress);

                // The match ignores case. An empty event address is skipped, and a null source
                // address never matches.
                if(sExtraBTAddress.length() > 0 && sExtraBTAddress.equalsIgnoreCase(sSrcBTAddress))
                {
                    Logger.pld(TAG, "Cancel Reading Task");
                    try {
                        // Task ids arrive as strings and are parsed back with Integer.valueOf. A
                        // non-numeric id throws, and the catch then ends the cancelling of the
                        // remaining ids.
                        List<String> tempList = m_worker.getReadingTaskID();
                        if(tempList != null && tempList.size() > 0)
                        {
                            for(String id : tempList)
                            {
                                Logger.pld(TAG, "Reading Task: " + id);
                                m_worker.CancelOneTask(Integer.valueOf(id));
                            }
                        }
                    }
                    catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * phoneinfo and rmModules must be set before start. It walks the phone's supported modules,
     * and each one whose index is in rmModules has all its data deleted and is marked not
     * imported. For example, with rmModules [2] and module indexes 1, 2 and 3, only index 2 is
     * cleared. The end message is sent even when nothing matched.
     */
    class DeleteWorker extends Thread {
        public DMIPhone phoneinfo;
        public ArrayList<Integer> rmModules;
        public void run() {
            for (int i = 0; i < phoneinfo.m_supportMods.size(); i++) {
                DMIPhone.DMIPhoneModule m = phoneinfo.m_supportMods.get(i);
                if (rmModules.contains(m.m_moduleIndex)) {
                    Logger.pld(TAG, "clear: " + m.get_moduleName(m_service));
                    m.GetPhoneModulePim(m_service, m.m_moduleIndex).DeleteAll();
                    m.m_bImported = false;
                }
            }
            SendMsg(DMI_CLEAN_END_ACTION);
        }
    }
}
