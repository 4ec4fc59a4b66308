/*
 * Spinner adapter over SelectDataTypeActivity.AccountData rows. The closed spinner uses the app's
 * bb_spinner_item layout. Each dropdown row is a two-line platform item with the label on top and
 * the account name below. An optional OnPopupShowListener, set through setCallback, is told
 * whenever the dropdown renders its first row.
 */
package com.lorritor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TwoLineListItem;

import com.lorritor.R;
import com.lorritor.ui.SelectDataTypeActivity.AccountData;

import java.util.ArrayList;

class AccountDataAdapter extends ArrayAdapter
{
    final SelectDataTypeActivity activity;
    private Context context;
    OnPopupShowListener callback;

    public AccountDataAdapter(SelectDataTypeActivity activity, Context context, ArrayList<AccountData> objects)
    {
        super(context, R.layout.bb_spinner_item, objects);
        this.activity = activity;
        this.context = context;
        this.setDropDownViewResource(android.R.layout.simple_list_item_2);
    }

    public void setCallback(OnPopupShowListener callback)
    {
        this.callback = callback;
    }

    @Override
    public View getDropDownView(int index, View convertView, ViewGroup parent)
    {
        View drop = convertView;

        if (drop == null)
        {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            drop = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }

        // The cast holds because every view this method creates comes from simple_list_item_2, and
        // convertView is assumed to be one of those.
        TwoLineListItem twoLine = (TwoLineListItem) drop;
        AccountData data = (AccountData) getItem(index);

        String label = data.getLabel().toString();
        String accountName = data.getAccountName();

        // An empty label clears the first line. An empty account name hides the second line
        // entirely, so a row with only a label shows as one line.
        if (label.length() > 0)
        {
            twoLine.getText1().setTextColor(context.getResources().getColor(R.color.black));
            twoLine.getText1().setText(label);
        }
        else
        {
            twoLine.getText1().setText("");
        }

        if (accountName.length() > 0)
        {
            twoLine.getText2().setVisibility(View.VISIBLE);
            twoLine.getText2().setTextColor(context.getResources().getColor(R.color.black));
            twoLine.getText2().setText(accountName);
        }
        else
        {
            twoLine.getText2().setVisibility(View.GONE);
        }

        // Row 0 is rendered when the dropdown list draws its top, which is how the listener learns
        // that the popup opened. It can fire again whenever row 0 is rebound, for example after
        // scrolling back up.
        if (callback != null && index == 0)
            callback.onPopupShow();

        return drop;
    }

}
