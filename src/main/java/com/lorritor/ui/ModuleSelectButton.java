package com.lorritor.ui;

import android.app.Activity;
import android.view.View;

import com.lorritor.service.DMIPhone;

import java.util.ArrayList;

class ModuleSelectButton extends ButtonClickListener
{
    final SelectDataTypeActivity activity3;

    public ModuleSelectButton(SelectDataTypeActivity selectActivity, Activity activity, String target)
    {
        super(activity, target);
        this.activity3 = selectActivity;
    }

    @Override
    void onPrepare()
    {
        // With at least one selection, stores the selected modules in module-id order as "selectedMods"
        // and sets enabled. With none, clears it and may show the all-import dialog.
        CommCallback handler = activity3.itemClickListener.handler;

        if (handler.selections.size() > 0)
        {
            enabled = true;
            ArrayList<DMIPhone.DMIPhoneModule> selresult = new ArrayList<DMIPhone.DMIPhoneModule>();

            for(int i = 0; i < handler.selections.size(); ++i)
            {
                SortedEntry sorted = handler.selections.get(i);
                selresult.add(activity3.phone.findModule(sorted.rank));
            }

            activity3.putValue("selectedMods", selresult);
        }
        else
        {
            enabled = false;
            if (!activity3.hasSelectableTypes)
                activity3.Dlg_all_import();
        }
    }

    @Override
    public void onClick(View view)
    {
        // Only the first click passes, and handlingEvent is not cleared here.
        synchronized(activity3.lockObject)
        {
            if (activity3.handlingEvent)
                return;

            activity3.handlingEvent = true;
        }

        activity3.cancelToast2();

        super.onClick(view);
    }

}
