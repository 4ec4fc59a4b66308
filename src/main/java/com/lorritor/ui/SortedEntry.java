/*
 * Serializable rank and label pair ordered by ascending rank only. Labels are ignored, so entries
 * with equal ranks compare as 0, and a null rank throws on compare.
 */
package com.lorritor.ui;

import java.io.Serializable;

class SortedEntry implements Serializable, Comparable {
		Integer rank;
		String  label;
		public SortedEntry(Integer x, String y) { rank = x; label = y; } 
		public int compareRank(SortedEntry object) { return rank.compareTo(object.rank); }
		@Override public int compareTo(Object object) { return compareRank((SortedEntry) object); }
	}
