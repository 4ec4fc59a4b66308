/*
 * Lists the service operations available to the UI: setting the handler and activity, Bluetooth
 * scanning, pairing, opening and closing, phone model and history queries, and starting, retrying
 * and cleaning data transfers.
 */
package com.lorritor.service;

import com.lorritor.DmiHandler;
import com.lorritor.ui.SelectModelActivity;
import com.lorritor.ui.UIHandler;

import java.util.ArrayList;

public interface DMISrvInterface {
    public void set_handle(UIHandler h);

    //bluetooth operations
    public boolean dmi_bt_start_scan();
    public boolean dmi_bt_stop_scan();

    public boolean dmi_bt_pair();
    public boolean dmi_bt_unpair();
    public boolean dmi_bt_cancel_pair();
	public boolean dmi_bt_is_paired();

    public boolean dmi_bt_query_phone_model(DMIBTDevice device);
    public void dmi_bt_query_phone_history(DMIBTDevice device, DMIPhone phone);

    public void dmi_bt_close_bt();
    public boolean dmi_bt_is_open();

    public void dmi_bt_pair_target(DMIBTDevice target);

    public SelectModelActivity get_activity();
    public void set_activity(SelectModelActivity act);

    /**
     * These parameters differ from DMIRWModule.dmi_start_rw, which takes the phone and a
     * UIHandler.
     */
    public void dmi_start_rw(DmiHandler dH, DMIPhone phoneinfo);
    public void dmi_set_phone_maker(String name, String mac);
    public void testme();
    /**
     * Takes a phone, whereas DMIRWModule.dmi_rw_taskRetry takes a module id.
     */
    public void dmi_rw_taskRetry(DMIPhone phoneinfo);
    public void dmi_clean_module(DMIPhone phone, ArrayList<Integer> modules);

}
