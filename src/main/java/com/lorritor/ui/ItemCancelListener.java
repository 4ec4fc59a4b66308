/*
 * Negative button of the duplicate-data dialog: it cancels and unregisters the dialog and leaves
 * the row unchecked. duplicateDialogShown is not reset here; it is reset only if a cancel listener
 * on the dialog, such as ImportCancelListener, runs on cancel().
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.HashMap;

class ItemCancelListener implements DialogInterface.OnClickListener
{
    final SelectDataTypeActivity activity;
    final HashMap data;

    ItemCancelListener(SelectDataTypeActivity activity, HashMap data)
    {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dlg, int which)
    {
        dlg.cancel();
        activity.dialogManager.unregister((Dialog)dlg);
        data.put("checkbox", false);
        activity.accountAdapter.notifyDataSetChanged();
        activity.updateNextButton();
    }
}
