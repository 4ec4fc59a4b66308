/*
 * Runs when the duplicate-data dialog is cancelled. It clears the row's check mark and resets
 * duplicateDialogShown so the dialog can appear again. The handler and checkedStates are left
 * alone because the imported row was never added to them.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.HashMap;

class ImportCancelListener implements DialogInterface.OnCancelListener{

    final SelectDataTypeActivity activity;
    final HashMap data;
    ImportCancelListener(SelectDataTypeActivity activity, HashMap data)
    {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void onCancel(DialogInterface dlg)
    {
        activity.dialogManager.unregister((Dialog)dlg);
        data.put("checkbox", false);
        activity.accountAdapter.notifyDataSetChanged();
        activity.updateNextButton();
        activity.duplicateDialogShown = false;
    }

}
