/*
 * Keeps a list of items behind a lock on this object, so each call is one atomic step; single adds
 * drop empty items.
 */
package com.lorritor.publicobj;

import java.util.ArrayList;

public class ItemArray {
	// 数组实际存放
	public ArrayList<Item> m_objItemArray = new ArrayList<Item>();

	/*
	 * 重置所有的状态为初始状态
	 */
	public void Reset() {
		synchronized (this) {
			m_objItemArray.clear();
		}
	}

	/*
	 * 添加一个记录
	 */
	public boolean AddItem(final Item objItem) {
		synchronized (this) {

			boolean ret;
			// An item with no counted fields and no serialized file name is not stored, yet true
			// is returned.
			if (objItem.GetFieldCount() > 0
					|| objItem.msSerializedFileName.length() != 0) {
				ret = m_objItemArray.add(objItem);
			} else {
				ret = true;
			}

			return ret;
		}
	}

	public boolean RemoveItem(int Index) {
		synchronized (this) {

			if (Index < m_objItemArray.size()) {
				Item it = m_objItemArray.remove(Index);
				if (null != it) {
					return true;
				} else {
					return false;
				}
			}

			return false;
		}

	}

	/*
	 * 添加一批记录
	 */
	public boolean AddItem(final ArrayList<Item> objItemArray) {
		synchronized (this) {

			// A batch is added without the empty-item filter used by the single add.
			return m_objItemArray.addAll(objItemArray);
		}
	}

	/*
	 * 获取当前记录的条数
	 */
	public int GetItemCount() {
		synchronized (this) {

			return m_objItemArray.size();
		}
	}

	/*
	 * 根据传入值获取记录
	 */
	public Item GetItemAt(int nIdx) {
		synchronized (this) {

			// An index out of range throws IndexOutOfBoundsException.
			return m_objItemArray.get(nIdx);
		}
	}

}
