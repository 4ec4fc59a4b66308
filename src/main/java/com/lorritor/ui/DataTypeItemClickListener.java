/*
 * Toggles a data-type row in SelectDataTypeActivity's list when it is tapped. Each row is a
 * HashMap with "id", "title", "checkbox" and "impMark" entries. A selection is recorded in the
 * inherited handler and mirrored into activity.checkedStates and the adapter, and the handler is
 * saved into activityParams after each click that gets that far. Imported rows are not checked
 * here; they go to the duplicate-data dialog, whose ItemConfirmListener or ItemCancelListener
 * finishes the toggle.
 */
package com.lorritor.ui;

import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lorritor.R;
import com.lorritor.log.LorriTorLog;

import java.util.HashMap;

public class DataTypeItemClickListener extends MultiCheckItemListener
{
    final SelectDataTypeActivity activity;
    /**
     * Row map of the most recent click, kept between clicks.
     */
    HashMap selectedData = null;
    boolean isImported = false;

    /**
     * Index into activity.dataTypes, not the raw list position.
     */
    int selectedPosition = 0;

    public DataTypeItemClickListener(SelectDataTypeActivity activity)
    {
        super();
        this.activity = activity;
    }

    private boolean isItemSelected(int dataType)
    {
        // Comparing an Integer with an int unboxes it, so this is a value comparison.
        for (Integer selectedItem : activity.selectedItems)
        {
            if (selectedItem == dataType)
            {
                return true;
            }
            else
            {
                continue;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long rowId)
    {
        // List headers shift positions: with one header view, a tap at position 3 maps to
        // dataTypes index 2.
        selectedPosition = position - activity.typeListView.getHeaderViewsCount();
        activity.setSelectIndex(selectedPosition);
        selectedData = (HashMap)activity.dataTypes.get(selectedPosition);

        if (selectedData.get("impMark").toString().equalsIgnoreCase(activity.getText2(R.string.UI_IMPORTED)))
        {
            LorriTorLog.logDebug(activity.logTag, "click imported item");
            isImported = true;
        }
        else
        {
            isImported = false;
        }

        if (selectedData.get("checkbox").equals(false))
        {
            LorriTorLog.logDebug(activity.logTag, "select item");
            int id2 = (Integer) selectedData.get("id");

            // An id already in activity.selectedItems is left as it is, and the click returns
            // before the next button or the saved state is touched.
            if (isItemSelected(id2) == true)
                return;

            // For these phone types, ids 0 and 1 show a limitation toast, but the selection still
            // goes ahead.
            if (activity.phone.procType.toUpperCase().startsWith("ANDROID_TYPE_") &&
                (id2 == 0 || id2 == 1))
            {
                activity.showToast(R.string.UI_TIP_FIELDS_LIMITED);
            }

            if (isImported)
            {
                activity.Dlg_duplicate_data();
            }
            else
            {
                selectedData.put("checkbox", true);
                int id = (Integer) selectedData.get("id");

                // types 4 and 5 need external storage
                if (id == 4 || id == 5)
                {
                    // Only MEDIA_MOUNTED records the selection. Any other state undoes the check
                    // mark and leaves the handler untouched, so the checkedStates write below
                    // stores false.
                    String state = Environment.getExternalStorageState();

                    if (state.equals(Environment.MEDIA_MOUNTED))
                    {
                        handler.add(id, selectedData.get("title").toString());
                    }
                    else if (state.equals(Environment.MEDIA_REMOVED))
                    {
                        selectedData.put("checkbox", false);
                        Toast.makeText(activity, activity.getText2(R.string.UI_INSERT_SD_CARD), Toast.LENGTH_LONG).show();
                    }
                    else if (state.equals(Environment.MEDIA_BAD_REMOVAL))
                    {
                        selectedData.put("checkbox", false);
                        Toast.makeText(activity, activity.getText2(R.string.UI_INSERT_SD_CARD), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        selectedData.put("checkbox", false);
                        Toast.makeText(activity, activity.getText2(R.string.UI_MOUNT_SD_CARD), Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    handler.add(id, selectedData.get("title").toString());
                }

                activity.checkedStates.set(selectedPosition, (Boolean) selectedData.get("checkbox"));
                activity.accountAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            LorriTorLog.logDebug(activity.logTag, "un-select item");
            int id = (Integer) selectedData.get("id");
            // Un-selecting removes the id from the handler whether or not it was added there.
            handler.remove(id);
            selectedData.put("checkbox", false);
            activity.checkedStates.set(selectedPosition, false);
            activity.accountAdapter.notifyDataSetChanged();
        }

        activity.updateNextButton();

        // For PBAP phone types the dialog appears after any click that leaves at least one
        // selection, including an un-select.
        if (activity.phone.procType.toUpperCase().startsWith("PBAP_TYPE_"))
        {
            if(handler.selections.size() != 0)
            {
                activity.Dlg_pbap();
            }
        }

        // The handler is stored both on the activity and in activityParams under
        // "m_dtselectedItems", which putSerializable requires to be Serializable.
        activity.selectedItemsState = handler;
        activity.activityParams.putSerializable("m_dtselectedItems", activity.selectedItemsState);
    }
}
