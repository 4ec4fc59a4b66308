/*
 * Sets the static MenuDialog.menuShown flag when a dialog is shown; DialogDismissTracker clears it
 * on dismiss.
 */
package com.lorritor.ui;

import android.content.DialogInterface;

class DialogShowTracker implements DialogInterface.OnShowListener{
    final MenuDialog owner;
    DialogShowTracker(final MenuDialog dlg)
    {
        owner = dlg;
    }
    
    @Override
    public void onShow(DialogInterface dialog) {
        MenuDialog.menuShown = true;
    }

}
