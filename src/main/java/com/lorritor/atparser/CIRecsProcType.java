/*
 * Contract for processing an ItemArray of records and reporting success.
 */
package com.lorritor.atparser;

import com.lorritor.publicobj.Item;
import com.lorritor.publicobj.ItemArray;

import java.util.ArrayList;

public interface CIRecsProcType {	
	/**
	 * Interface fields are implicitly public static final, so every implementation shares this
	 * single list.
	 */
	ArrayList<Item> itemleft = new ArrayList<Item>();
	public boolean proc_records(ItemArray obj);
}
