package com.lorritor.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The data types the user has selected, kept sorted by module id. Saved with the screen's state.
 */
public class CommCallback implements Serializable {
    private static final long serialVersionUID = 1L;

    ArrayList<SortedEntry> selections = new ArrayList<SortedEntry>();

    /**
     * Adds a module once; selections stay sorted by module id.
     */
    public void add(int id, String title) {
        for (SortedEntry entry : selections) {
            if (entry.rank == id) {
                return;
            }
        }
        selections.add(new SortedEntry(id, title));
        Collections.sort(selections);
    }

    public void remove(int id) {
        for (int i = selections.size() - 1; i >= 0; i--) {
            if (selections.get(i).rank == id) {
                selections.remove(i);
            }
        }
    }

    /**
     * A click on an item that was checked unselects it.
     */
    public void itemChecked(int index) {
        remove(index);
    }

    /**
     * A click on an item that was unchecked selects it.
     */
    public void itemUnchecked(int index, String title) {
        add(index, title);
    }
}
