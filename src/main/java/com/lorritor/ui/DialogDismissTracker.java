/*
 * Clears the static MenuDialog.menuShown flag when a dialog is dismissed; DialogShowTracker sets
 * it on show.
 */
package com.lorritor.ui;

import android.content.DialogInterface;

class DialogDismissTracker implements DialogInterface.OnDismissListener {
    final MenuDialog owner;
    DialogDismissTracker(final MenuDialog dlg)
    {
        owner = dlg;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        MenuDialog.menuShown = false;
    }

}
