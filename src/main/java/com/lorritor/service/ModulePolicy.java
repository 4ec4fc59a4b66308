/*
 * One module tag from a matched record: its policy attribute, and whether a delete attribute was
 * present.
 */
package com.lorritor.service;

class ModulePolicy {
	boolean deleteFlag;

	String policy;
	
	 final DmiQueryService owner;
	
	
	ModulePolicy(DmiQueryService owner)
	{
		this.owner = owner;
		deleteFlag = false;
	}
}
