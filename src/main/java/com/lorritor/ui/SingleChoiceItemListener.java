/*
 * Item click listener that stores the clicked position and then calls onSelected, an empty hook
 * for subclasses.
 */
package com.lorritor.ui;

import android.view.View;
import android.widget.AdapterView;

class SingleChoiceItemListener implements AdapterView.OnItemClickListener {

    /**
     * Stays -1 until a row is clicked.
     */
    public int selectedIndex = -1;
    
    void onSelected()
    {
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        onSelected();
    }
    
}
