/*
 * Serializable list of index/name pairs that allows duplicates and removes every match by name or
 * by index.
 */
package com.lorritor.ui;

import java.io.Serializable;
import java.util.ArrayList;

class ListData implements Serializable {

	private static final long serialVersionUID = 1L;
	public ArrayList<ListItem> m_list = new ArrayList<ListItem>();

	public void removeByName(String n) {
		for (int i = 0; i < m_list.size(); i++) {

			if (m_list.get(i).itemName.equals(n)) {
				// Stepping i back re-checks the element that shifted into this slot, so adjacent
				// matches such as [3,3] are both removed.
				m_list.remove(i--);
			}
		}

	}

	public void removeByIndex(Integer idx) {
		for (int i = 0; i < m_list.size(); i++) {

			if (m_list.get(i).index.equals(idx)) {
				m_list.remove(i--);
			}
		}
	}

	public void add(Integer i, String n) {
		m_list.add(new ListItem(i, n));
	}

	public boolean contains(String n) {
		for (int i = 0; i < m_list.size(); i++) {

			if (m_list.get(i).itemName.equals(n)) {
				return true;
			}
		}
		return false;
	}
}
