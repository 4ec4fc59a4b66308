/*
 * Dismisses the dialog whose button was clicked, whichever button it was; the MenuDialog passed in
 * is only stored.
 */
package com.lorritor.ui;

import android.content.DialogInterface;

class DialogButtonDismissListener implements DialogInterface.OnClickListener {
    final MenuDialog owner;
    DialogButtonDismissListener(final MenuDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
