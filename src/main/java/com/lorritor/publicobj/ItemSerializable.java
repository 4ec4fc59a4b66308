package com.lorritor.publicobj;

import android.content.Context;

import com.lorritor.config.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ItemSerializable implements Serializable {

	private static final String LOGTAG = "ItemSerializable";

	private static long sLastNameMillis = 0;

	private static synchronized long nextNameMillis() {
		long now = System.currentTimeMillis();
		sLastNameMillis = now > sLastNameMillis ? now : sLastNameMillis + 1;
		return sLastNameMillis;
	}

	public ItemSerializable(ItemArray itemArray, int iItemPos) {

	}

	/**
	 * @Title: SerializeItem
	 * @Description: 序列化item到文件,并返回序列化文件名
	 * @param objApp
	 * @param item
	 * @return: 序列化文件名，失败返回空字符串
	 */
	static public String SerializeItem(Context objApp, Item item) {
		FileOutputStream fos = null;
		String filePath = "";
		try {
			// Name is "fditem_" plus the current millis, bumped past the last name given so that
			// two calls in the same millisecond still get different names.
			filePath = "fditem_" + String.valueOf(nextNameMillis());
			fos = objApp.openFileOutput(filePath, objApp.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(item);
			// Closing oos also closes fos.
			oos.close();
			return filePath;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e3) {
				}
			}
		}

		return "";
	}

	/**
	 * @Title: ReverseSerializeItem
	 * @Description: 反序列化，读取文件中的item，如果失败，返回null
	 * @param objApp
	 * @param strFileName
	 * @return Item
	 */
	static public Item ReverseSerializeItem(Context objApp, String strFileName) {
		Logger.pli(LOGTAG, "begin to reversely serialize file " + strFileName
				+ " to item");

		FileInputStream fin = null;
		try {
			fin = objApp.openFileInput(strFileName);
			ObjectInputStream ois = new ObjectInputStream(fin);
			// Any failure, including a class that no longer matches, ends in null. Field declares
			// no serialVersionUID, so changing its members changes the computed one and older
			// files stop reading.
			Item item = (Item) ois.readObject();
			ois.close();
			fin.close();
			Logger.pli(LOGTAG, "successful!");
			return item;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e3) {
				}
			}
		}

		Logger.pli(LOGTAG, "failed!!!");
		return null;
	}

	/**
	 * @Title: SerializePhoto
	 * @Description: 序列化图片，并返回序列化的文件名
	 * @param objApp
	 *            ,strPhoto
	 * @return 文件名，失败返回null
	 * @return String
	 */
	static public String SerializePhoto(Context objApp, String strPhoto) {
		FileOutputStream fos = null;
		String filePath = null;
		try {
			// The "_<length>" tail lets Field.GetFieldSize size a photo without reading the file.
			// A 250-char photo gives "fditem_<millis>_250"; the millis are bumped as in
			// SerializeItem, so two photos of one length still get different names.
			filePath = "fditem_" + String.valueOf(nextNameMillis())
					+ "_" + strPhoto.length();
			fos = objApp.openFileOutput(filePath, objApp.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(strPhoto);
			oos.close();
			fos.close();
			return filePath;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		return null;
	}

	/**
	 * @Title: ReverseSerializePhoto
	 * @Description: 反序列化，读取文件中的图片字符串，如果失败，返回null
	 * @param objApp
	 * @param strFileName
	 *            文件名
	 * @return String
	 */
	static public String ReverseSerializePhoto(Context objApp, String strFileName) {
		FileInputStream fin = null;
		try {
			fin = objApp.openFileInput(strFileName);
			ObjectInputStream ois = new ObjectInputStream(fin);
			String strPhoto = (String) ois.readObject();
			ois.close();

			return strPhoto;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e3) {
				}
			}
		}

		return null;
	}

	/**
	 * @Title: removeSerializedFile
	 * @Description: 删除序列化item缓存文件
	 * @param filepath
	 * @return void
	 */
	static public void removeSerializedFile(Context objApp, String filepath) {
		Logger.pli(LOGTAG, "delete item file " + filepath);
		// A missing file is not an error here; deleteFile just returns false.
		objApp.deleteFile(filepath);
	}
}
