/*
 * Holds one record as a table from field ID to the fields added under that ID, kept in the order
 * they were added. The AddField* helpers build a Field and pass it to AddField, so each field
 * lands in the list for its own ID. ItemArray keeps an item with no counted fields only when
 * msSerializedFileName is non-empty.
 */
package com.lorritor.publicobj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class Item implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 保存序列化文件的名字，如果不为空，则当前item将存到该文件
	 */
	public String msSerializedFileName = "";

	/**
	 * 如果当前的存的是图片，则item序列化到文件之前会把图片作为一个字符串序列化到一个文件,
	 * 该变量用来记录序列化图片的文件名.
	 */
	public String msSerializedPhotoName = "";

	/**
	 * 字段的集合
	 */
	public Hashtable<Integer, ArrayList<Field>> m_objFieldArray;

	/**
	 * item的size
	 * 
	 * @return item的size
	 */
	public int GetItemSize() {
		int iSize = 0;
		if (null != m_objFieldArray && !m_objFieldArray.isEmpty()) {
			Collection<ArrayList<Field>> col = m_objFieldArray.values();
			Iterator<ArrayList<Field>> it = col.iterator();
			while (it.hasNext()) {
				ArrayList<Field> fieldList = it.next();
				final int nCount = fieldList.size();
				for (int i = 0; i < nCount; i++) {
					Field curField = fieldList.get(i);
					// Each field counts two per char of its buffer, plus the sizes of its
					// properties, recursively.
					iSize += curField.GetFieldSize();
				}
			}
		}
		return iSize;
	}

	// 重置
	public void Reset() {
		m_objFieldArray.clear();
	}

	// 构造函数
	public Item() {
		m_objFieldArray = new Hashtable<Integer, ArrayList<Field>>();
		Reset();
	}

	// 添加一个字段
	public boolean AddField(final Field objField) {
		ArrayList<Field> arrlist;

		// if the same field ID exists, add it into the previous arraylist
		if (m_objFieldArray.containsKey(objField.GetID())) {
			// A field with an ID already present joins the end of that list, so nothing is
			// replaced; the put below stores the same list again.
			arrlist = m_objFieldArray.get(objField.GetID());
			arrlist.add(objField);
		} else {
			arrlist = new ArrayList<Field>();
			arrlist.add(objField);
		}

		m_objFieldArray.put(objField.GetID(), arrlist);

		return true;
	}

	// 获取字段数目
	public int GetFieldCount() {
		int fldCount = 0;

		Enumeration<ArrayList<Field>> enm = m_objFieldArray.elements();
		while (enm.hasMoreElements()) {
			ArrayList<Field> arrlist = enm.nextElement();
			int nCount = arrlist.size();
			for (int i = 0; i < nCount; i++) {
				// Within one list, a 4033 field adds its property count plus one and a 5100–5102
				// field adds its property count, while any other field adds the whole list's size
				// and ends the scan of that list. Three plain fields with ID 1 give 3; a 4033
				// field with two properties also gives 3.
				Field tmpField = arrlist.get(i);
				// 4033字段计入子元素个数及自身一个；5100、5101、5102字段只计子元素个数
				if (tmpField.GetID() == 4033) {
					fldCount += tmpField.m_property.size() + 1;
				} else if (tmpField.GetID() == 5102
						|| tmpField.GetID() == 5100
						|| tmpField.GetID() == 5101) {
					fldCount += tmpField.m_property.size();
				} else {
					fldCount += arrlist.size();
					break;
				}
			}
		}

		return fldCount;
	}

	public ArrayList<Field> getFields(int nID) {
		// Returns the live list, or null when no field has that ID.
		return m_objFieldArray.get(nID);
	}

	// 添加二进制数据
	public boolean AddFieldBinary(int nID, byte[] pszData, int nLen) {
		boolean bRet = false;

		if (0 != nID && null != pszData) {
			Field field = new Field();

			field.SetBinaryData(nID, pszData, nLen);

			// A fresh field keeps ID 0 when SetBinaryData stores nothing (nLen not positive), and
			// nID is non-zero here, so a mismatch means nothing is added.
			if (nID == field.GetID()) {
				bRet = this.AddField(field);
			}
		}

		return bRet;
	}

	// 添加字符串数据
	public boolean AddFieldString(int nID, final String strData) {
		Field field = new Field();

		field.SetStringData(nID, strData);

		return this.AddField(field);
	}

	// 添加整型数据
	public boolean AddFieldIntData(int nID, int nData) {
		Field field = new Field();
		String strData = String.valueOf(nData);

		field.SetStringData(nID, strData);

		return this.AddField(field);
	}

	// 删除字段
	public void DeleteField(int nID) {
		// Removes every field with this ID at once.
		m_objFieldArray.remove(nID);
	}

	public void AppendItem(final Item item) {

		Enumeration<ArrayList<Field>> enumFieldList = item.m_objFieldArray
				.elements();
		while (enumFieldList.hasMoreElements()) {
			ArrayList<Field> fieldList = enumFieldList.nextElement();
			final int nCount = fieldList.size();
			for (int i = 0; i < nCount; i++) {
				// The same Field objects are added, not copies, so both items share them.
				this.AddField(fieldList.get(i));
			}
		}
	}
}
