/*
 * Pairs an index with a name and orders items by index alone, ignoring the name.
 */
package com.lorritor.ui;

import java.io.Serializable;

class ListItem implements Comparable<ListItem>, Serializable{
	private static final long serialVersionUID = 1L;
	Integer index;
	String itemName; 
	public ListItem(Integer i,String n){
		index = i;
		itemName =n;
	}
	@Override
	public int compareTo(ListItem other) {
		return index.compareTo(other.index);
	}
	
}
