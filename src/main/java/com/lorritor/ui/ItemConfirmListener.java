/*
 * Confirm button of the duplicate-data dialog. It adds the row's id and title to the click
 * listener's handler and checks the row, the step DataTypeItemClickListener skips for imported
 * rows. checkedStates is written at activity.selectIndex, so the dialog must belong to the row
 * clicked last. This path makes no storage check for ids 4 and 5.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.HashMap;

class ItemConfirmListener implements DialogInterface.OnClickListener
{
    final SelectDataTypeActivity activity;
    final HashMap data;
    ItemConfirmListener(SelectDataTypeActivity activity, HashMap data)
    {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dlg, int which)
    {
        activity.dialogManager.unregister((Dialog)dlg);
        int id = (Integer) data.get("id");
        activity.itemClickListener.handler.add(id, data.get("title").toString());
        data.put("checkbox", true);
        activity.checkedStates.set(activity.selectIndex, true);
        activity.accountAdapter.notifyDataSetChanged();
        activity.updateNextButton();
        activity.duplicateDialogShown = false;
    }
}
