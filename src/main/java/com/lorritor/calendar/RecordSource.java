/*
 * Reports a fixed count of 1 without querying anything, and treats adding and deleting as no-ops
 * that return 0. JSON items go to the DeviceInfoReader created in initialize, which must run
 * before addItemFromJson or release.
 */
package com.lorritor.calendar;

import android.content.Context;

import com.lorritor.datasource.DeviceInfoReader;
import com.lorritor.data.ItemRecord;

import org.json.JSONObject;

public class RecordSource extends BaseTask {
    private DeviceInfoReader store = null;

    public RecordSource(Context context) {
        super(context);
    }

    @Override
    public int addNewItem(ItemRecord data, boolean isOfficaldata) {
        return 0;
    }

    @Override
    public int addItemFromJson(JSONObject data) {
        return store.readItem(data);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public int deleteAll() {
        return 0;
    }

    @Override
    public int initialize() {
        store = new DeviceInfoReader(context);
        return store.openCursor();
    }

    @Override
    public int release() {
        return store.close();
    }
}
