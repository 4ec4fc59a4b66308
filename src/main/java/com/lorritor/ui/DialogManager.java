/*
 * Tracks open dialogs and their tags in two parallel lists, where index i in dialogs and
 * dialogTags belongs to the same dialog. Every change rewrites the tag list into the state Bundle
 * under DMIDialogManager. dialogShowing is true while any dialog is registered. register adds a
 * dialog, unregister dismisses and drops one, and removeAll dismisses all of them and can forget
 * them.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.os.Bundle;

import com.lorritor.log.LorriTorLog;

import java.util.ArrayList;

public class DialogManager {
    ArrayList<Dialog> dialogs = new ArrayList<Dialog>();

    ArrayList<String> dialogTags = new ArrayList<String>();
    Bundle state = new Bundle();
    String tag = "DMIDialogManager";

    boolean dismissing = false; 

    // true while a registered dialog is up; the transfer screen's buttons wait for it
    boolean dialogShowing = false;

    // set when a module of the transfer failed
    boolean failed = false;

    public DialogManager(Bundle bdl) {
        // A null bundle keeps the fresh empty one.
        if (null != bdl)
            this.state = bdl;
    }

    public void showAll() {
        LorriTorLog.logDebug(tag, "showAll,m_dialogs.size()," + dialogs.size());
        for (int i = 0; i < dialogs.size(); ++i) {
            Dialog d = dialogs.get(i);
            d.show();
        }
    }

    public void unregister(Dialog ad) {
        for (int i = 0; i < dialogs.size(); ++i) {
            Dialog d = dialogs.get(i);

            // Only the first equal entry is removed, so a dialog registered twice stays listed
            // once more.
            if (!d.equals(ad)) {
                continue;
            }
            d.dismiss();

            // remove(d) drops index i, the first equal element, which keeps both lists aligned;
            // the tag is also removed as a Bundle key.
            dialogs.remove(d);
            state.remove(dialogTags.remove(i));
            state.putStringArrayList("DMIDialogManager", dialogTags);
            dialogShowing = !dialogs.isEmpty();

            break;
        }
    }

    public void register(Dialog d, String tag) {
        dialogs.add(d);
        dialogTags.add(tag);
        state.putStringArrayList("DMIDialogManager", dialogTags);
        dialogShowing = true;
        LorriTorLog.logDebug(this.tag, "reg dialog: " + d.toString());
        // Replaces any key listener already set on the dialog.
        d.setOnKeyListener(new DialogKeyListener(this));
    }

    public void removeAll(boolean bClear) {
        LorriTorLog.logDebug(tag, "remove all,bClear:" + bClear);
        for (int i = 0; i < dialogs.size(); ++i) {
            Dialog d = dialogs.get(i);
            d.dismiss();
        }
        // With bClear false, the dialogs are dismissed but stay registered, so showAll can show
        // them again.
        if (bClear == true) {
            dialogs.clear();
            dialogTags.clear();
            dialogShowing = false;
            state.putStringArrayList("DMIDialogManager", dialogTags);
        }
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public int count() {
        return dialogs.size();
    }
}
