package com.lorritor.publicobj;

import com.lorritor.config.Logger;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class Field implements Serializable {
	public Integer m_nID = new Integer(0);		// ID
	public String m_strBuffer = new String();	// 数据缓冲区
	public ArrayList<Field> m_property;			// the field's property

	/**
	 * Size in bytes, counting two per buffer char, plus the sizes of all non-null properties,
	 * recursively.
	 */
	public int GetFieldSize() {
		int iSize = 0;
		if (null != m_strBuffer) {
			// 每个char按2字节计算；5103字段若已序列化到文件，则从文件名末尾取出长度
			if (m_nID == 5103) {
				if (m_strBuffer.startsWith("fditem_")) {
					// SerializePhoto names files "fditem_<millis>_<length>", so the tail is the
					// char count: "fditem_42_250" gives 250 * 2 = 500. A tail that is not a number
					// throws NumberFormatException.
					String strLen = m_strBuffer.substring(m_strBuffer
							.lastIndexOf("_") + 1);
					iSize += Integer.parseInt(strLen) * 2;
				} else
					iSize += m_strBuffer.length() * 2;
				Logger.pli("Field", "get photo size: " + iSize);
			} else {
				iSize += m_strBuffer.length() * 2;
			}
		}
		if (null != m_property) {
			final int nCount = m_property.size();
			for (int i = 0; i < nCount; i++) {
				final Field propertyField = m_property.get(i);
				if (null != propertyField) {
					iSize += propertyField.GetFieldSize();
				}
			}
		}

		return iSize;
	}

	// 重新设置该字段
	public void Reset() {
		m_nID = 0;
		m_strBuffer = "";
		// Clears the list in place, so a list obtained from GetProperty is emptied too.
		m_property.clear();
	}

	// 构造函数
	public Field() {
		m_property = new ArrayList<Field>();
		Reset();
	}

	// 拷贝构造函数
	public Field(final Field objValue) {
		m_property = new ArrayList<Field>();
		Reset();
		m_strBuffer = objValue.m_strBuffer;
		m_nID = objValue.m_nID;
		// Only the list is new; the property Field objects are shared with the source.
		m_property.addAll(objValue.m_property);
	}

	// 构造函数
	public Field(final Integer id, final String val) {
		// Skips Reset, so the id and value are kept as given, even null.
		m_property = new ArrayList<Field>();
		m_nID = id;
		m_strBuffer = val;
	}

	public ArrayList<Field> GetProperty() {
		return m_property;
	}

	public boolean AddProperty(final Field field) {
		return m_property.add(field);
	}

	// 设置整形数据
	public boolean SetInt(int nID, int nData) {
		Reset();

		m_nID = nID;

		m_strBuffer = String.valueOf(nData);

		return true;
	}

	// 获取结构中的int型数据
	public int GetInt() {
		// Throws NumberFormatException if the buffer is null or not a decimal int.
		return Integer.valueOf(m_strBuffer);
	}

	// 获取ID
	public Integer GetID() {
		return m_nID;
	}

	// 获取原始的二进制数据
	public byte[] GetBinaryData(int nLen) {
		m_strBuffer.length();
		// ISO-8859-1 maps each char back to the one byte SetBinaryData stored in it.
		return m_strBuffer.getBytes(StandardCharsets.ISO_8859_1);
	}

	// 设置数据字段的数据
	public boolean SetBinaryData(int nID, byte[] pData, int nLen) {
		boolean bRet = false;

		if (null != pData && nLen > 0) {
			// binary data can include binary null
			Reset();

			m_nID = nID;
			// Capping at pData.length keeps a larger nLen from reading past the array. On null
			// data or nLen <= 0 the field is left unchanged and false is returned. ISO-8859-1 keeps
			// each byte as one char, so any binary data comes back whole.
			m_strBuffer = new String(pData, 0, Math.min(nLen, pData.length), StandardCharsets.ISO_8859_1);

			bRet = true;
		}

		return bRet;
	}

	public boolean SetStringData(int nID, final String strData) {
		Reset();

		m_nID = nID;
		m_strBuffer = strData;

		return true;
	}

	public boolean SetIntData(int nID, int nData) {
		Reset();

		m_nID = nID;
		m_strBuffer = String.valueOf(nData);

		return true;
	}

	// 获取缓冲区
	public String GetStringData() {
		return m_strBuffer;
	}

	// 获取缓冲区长度
	public int GetBufferLen() {
		return m_strBuffer.getBytes().length;
	}
}
