/*
 * Base for the service-side modules. It holds the Service used to register receivers, send
 * broadcasts and read resources, and the UIHandler that receives numbered messages. Subclasses
 * override init_module and finalize_module, and set_service_handler and set_ui_handler must be
 * called first. The receiver, broadcast and message helpers check for a missing service or
 * handler, then log or return false instead of acting.
 */
package com.lorritor.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import com.lorritor.config.Logger;
import com.lorritor.ui.UIHandler;

public class DMIFunctionModule {

    public static final int DMI_BT_NOTIFY_ACTION = 10;

    public static final int ARG_DMI_BT_NOTIFY_OFF = 0;
    public static final int ARG_DMI_BT_NOTIFY_ON = 1;

    protected String TAG = "DMIFunctionModule";
    protected Service m_service = null;

    protected UIHandler m_uiHandler = null;

    protected void sendBroadcast(Intent i) {
        if (m_service != null)
            m_service.sendBroadcast(i);
        else
            Logger.plw(TAG, "no service for this function module - s");
    }


    /**
     * Returns what Service.registerReceiver returns, or null when no service is set, in which case
     * the receiver never gets broadcasts.
     */
    protected Intent registerReceiver(BroadcastReceiver m_btScanRec, IntentFilter i) {
        if (m_service != null)
            return m_service.registerReceiver(m_btScanRec, i);

        Logger.plw(TAG, "no service for this function module - r");
        return null;
    }

    protected void unregisterReceiver(BroadcastReceiver m_btScanRec) {
        if (m_service != null)
            m_service.unregisterReceiver(m_btScanRec);
        else
            Logger.plw(TAG, "no service for this function module - u");
    }

    /**
     * An interrupt is printed and swallowed, so the sleep just ends early.
     */
    protected void sleep_for_while(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires set_service_handler to have been called, because m_service is used without a check.
     */
    public String get_resource_string(int iResourceID) {
        return m_service.getResources().getString(iResourceID);
    }

    public void set_service_handler(Service service) {
        m_service = service;
    }

    public void set_ui_handler(UIHandler h) {
        m_uiHandler = h;
    }

    /**
     * Each SendMsg overload takes a Message from the handler's pool and queues it. It returns
     * sendMessage's result, or false when no handler is set, in which case the message is dropped.
     */
    protected boolean SendMsg(int msg, Object obj) {
        if(m_uiHandler != null) {
            Message msg_var = m_uiHandler.obtainMessage(msg, obj);
            return m_uiHandler.sendMessage(msg_var);
        }
        return false;
    }

    protected boolean SendMsg(int msg, int arg1, int arg2, Object obj) {
        if(m_uiHandler != null){
            Message msg_var = m_uiHandler.obtainMessage(msg, arg1, arg2, obj);
            return m_uiHandler.sendMessage(msg_var);
        }
        return false;
    }


    protected boolean SendMsg(int msg, int arg1, int arg2){
        if(m_uiHandler != null){
            Message msg_var = m_uiHandler.obtainMessage(msg, arg1, arg2);
            return m_uiHandler.sendMessage(msg_var);
        }
        return false;
    }

    /**
     * Queues a message carrying only the what code, delivered after millis milliseconds.
     */
    protected boolean SendMsgDelay(int msg, int millis){
        if(m_uiHandler != null){
            return m_uiHandler.sendEmptyMessageDelayed(msg, (long)millis);
        }
        return false;
    }


    protected boolean SendMsg(int msg) {
        if(m_uiHandler != null) {
            Message msg_var = m_uiHandler.obtainMessage(msg);
            return m_uiHandler.sendMessage(msg_var);
        }
        return false;
    }

    /**
     * Sends a message whose what is 0.
     */
    protected boolean SendMsg() {
        if(m_uiHandler != null){
            Message msg_var = m_uiHandler.obtainMessage();
            return m_uiHandler.sendMessage(msg_var);
        }
        return false;
    }


    /**
     * Removes the queued messages with this what code. A true result only means that a handler was
     * set.
     */
    protected boolean RemoveMsg(int what) {
        if(m_uiHandler != null){
            m_uiHandler.removeMessages(what);
            return true;
        }
        return false;
    }

    public void init_module() {
    }

    public void finalize_module() {
    }
}
