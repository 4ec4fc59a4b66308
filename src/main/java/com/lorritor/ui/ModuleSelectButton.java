/*
 * Next button of the data-type screen. It collects the chosen phone modules from the click
 * listener's handler before the inherited click handling runs. Clicks are gated by the activity's
 * handlingEvent flag under lockObject, and cancelToast2 is called first.
 */
package com.lorritor.ui;

import android.app.Activity;
import android.view.View;

import com.lorritor.service.DMIPhone;

import java.util.ArrayList;

class ModuleSelectButton extends ButtonClickListener
{
    final SelectDataTypeActivity selectActivity;

    public ModuleSelectButton(SelectDataTypeActivity selectActivity, Activity activity, String target)
    {
        super(activity, target);
        this.selectActivity = selectActivity;
    }

    @Override
    void onPrepare()
    {
        // With at least one selection, stores the selected modules in module-id order as "selectedMods"
        // and sets enabled. With none, clears it and may show the all-import dialog.
        CommCallback handler = selectActivity.itemClickListener.handler;

        if (handler.selections.size() > 0)
        {
            enabled = true;
            ArrayList<DMIPhone.DMIPhoneModule> selresult = new ArrayList<DMIPhone.DMIPhoneModule>();

            // Each entry's rank is passed to phone.findModule as the module id, and the result
            // list keeps the handler's order.
            for(int i = 0; i < handler.selections.size(); ++i)
            {
                SortedEntry sorted = handler.selections.get(i);
                selresult.add(selectActivity.phone.findModule(sorted.rank));
            }

            selectActivity.putValue("selectedMods", selresult);
        }
        else
        {
            enabled = false;
            if (!selectActivity.hasSelectableTypes)
                selectActivity.Dlg_all_import();
        }
    }

    @Override
    public void onClick(View view)
    {
        synchronized(selectActivity.lockObject)
        {
            // The flag is set but never cleared in this class, so later clicks return here until
            // something else resets it.
            if (selectActivity.handlingEvent)
                return;

            selectActivity.handlingEvent = true;
        }

        selectActivity.cancelToast2();

        super.onClick(view);
    }

}
