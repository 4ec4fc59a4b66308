package com.lorritor.atparser;

import com.lorritor.data.ItemField;
import com.lorritor.data.ItemRecord;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Comparator that orders ItemRecord objects by the integer value of the first field stored under
 * the combiner's contentKey. Records with an empty field list for that key count as 0.
 */
public class SeSmsComparator implements Comparator {
	
	final Cse_sms_combine combine;

	public SeSmsComparator(Cse_sms_combine combineIns){
		this.combine = combineIns;
	}
	
	public int compareByIndex(ItemRecord r1, ItemRecord r2) {
		// The list for contentKey must exist, since size() is called on it directly.
		ArrayList<ItemField> tmp1 = r1.itemsByType.get(combine.contentKey);
	    Integer index1 = 0;
	    if (tmp1.size()>0) {
	      index1 = Integer.valueOf(tmp1.get(0).getIntValue());
	    }
	    
	    ArrayList<ItemField> tmp2 = r2.itemsByType.get(combine.contentKey);
	    Integer index2 = 0;
	    if (tmp2.size()>0) {
	      index2 = Integer.valueOf(tmp2.get(0).getIntValue());
	    }
	    
	    // The sign of the difference gives the order, e.g. 4 and 4 give 0, so the records count as
	    // equal.
	    return (index1 - index2);	    
	}

	@Override
	public int compare(Object object1, Object object2) {
		// Both arguments are cast to ItemRecord; any other type throws ClassCastException.
		return compareByIndex((ItemRecord)object1, (ItemRecord)object2);
	}
	
}
