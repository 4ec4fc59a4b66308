/*
 * Pairs an index and a count with a fixed PhonebookWriter reference.
 */
package com.lorritor.calendar;

class ItemHolder {
	int index;
	int count;
	final PhonebookWriter writer;

	ItemHolder(PhonebookWriter writer) {
		this.writer = writer;
	}
}
