/*
 * Reacts to taps in the scanned-device list. It records the chosen Bluetooth device, points the
 * Next button at the following screen, and enables Next once a selection is made.
 */
package com.lorritor.ui;

import android.view.View;
import android.widget.AdapterView;


class DeviceClickListener extends SingleChoiceItemListener {
    final ScanActivity activity;

    DeviceClickListener(ScanActivity parent) {
        super();
        activity = parent;
    }

    @Override
	void onSelected() {
        activity.setSelectedIndex(selectedIndex);
        activity.setNextEnabled(true);
        activity.nextButton.setClickable(true);
        activity.nextButton.setEnabled(true);
    }

    @Override
	public void onItemClick(AdapterView<?> listView, View view, int listIndex, long id) {
        // ListView positions count header rows but btDeviceList does not, so the headers are
        // subtracted; with one header, tapped position 3 becomes device 2.
        listIndex -= activity.deviceList.getHeaderViewsCount();
        activity.selectedDevice = activity.btDeviceList.get(listIndex);
        activity.putValue("m_rmtDevice", activity.selectedDevice);
        activity.deviceList.setSelected(true);
        // A BlackBerry first gets the sync helper pushed (FilePushActivity, which goes on to pairing).
        activity.nextButton.setOnClickListener(new ActivityLaunchButton(activity, activity,
                "BlackBerry".equals(activity.phoneMaker) ? "com.lorritor.ui.FilePushActivity" : "com.lorritor.ui.PairActivity"));
        // The parent class receives the header-adjusted index, not the raw list position.
        super.onItemClick(listView, view, listIndex, id);
        activity.deviceAdapter.notifyDataSetChanged();
    }
}
