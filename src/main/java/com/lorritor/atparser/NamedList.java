/*
 * Pairs a name with an untyped item list; the no-argument constructor gives an empty name.
 */
package com.lorritor.atparser;

import java.util.ArrayList;

public class NamedList {
	public String name;
	public ArrayList items;
	
	public NamedList(){
		items = new ArrayList<String>();
		name = "";
	}
	
	public NamedList(String name){
		items = new ArrayList<String>();
		this.name = name;
	}
	
	public NamedList(String name, ArrayList<String> items){
		this.name = name;
		// Stores the caller's list itself, so later changes to that list show up here.
		this.items = items;
	}
}
