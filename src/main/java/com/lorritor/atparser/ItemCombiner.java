package com.lorritor.atparser;

import com.lorritor.data.ItemStore;

import java.util.ArrayList;

/**
 * An interface to items combining filter
 */
public interface ItemCombiner {

	public boolean combine(ItemStore itemStore);

	/**
	 * Interface fields are implicitly static final, so this single list is shared by every
	 * implementation.
	 */
	public ArrayList items = new ArrayList();
}
