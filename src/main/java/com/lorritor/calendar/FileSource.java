/*
 * Counts regular files under the DCIM folder on external storage, recursing through subfolders. It
 * adds and deletes nothing, so addNewItem and deleteAll both return 0 without side effects.
 */
package com.lorritor.calendar;

import android.content.Context;
import android.os.Environment;

import com.lorritor.data.ItemRecord;
import com.lorritor.log.LorriTorLog;

import java.io.File;

public class FileSource extends BaseTask {
	public FileSource(Context context) {
		super(context);
	}

	/**
	 * Works recursively: each file adds 1 and each subdirectory adds its own count. A missing or
	 * non-directory path is logged and counts as 0.
	 */
	private int countFilesIn(String path) {
		int number = 0;
		File dir = new File(path);

		if (dir != null && dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (file.isFile()) {
						number++;
					} else if (file.isDirectory()) {
						number += countFilesIn(path + "/" + file.getName());
					}
				}
			}
		} else {
			LorriTorLog.logInfo("G2File", path + " does not exist.");
		}
		return number;
	}

	@Override
	public int addNewItem(ItemRecord data, boolean isOfficaldata) {
		return 0;
	}

	@Override
	public int getCount() {
		int value = 0;
		if (folderPrefix.length() > 0) {
			// Commas in folderPrefix are dropped, then every space in the whole path is removed.
			// With storage /sdcard and prefix "a, b/", the path becomes /sdcard/ab/DCIM. An empty
			// prefix skips counting and returns 0.
			String externalDCIMPath = Environment.getExternalStorageDirectory().getPath() + "/" + folderPrefix.replace(",", "") + "DCIM";
			externalDCIMPath = externalDCIMPath.replace(" ", "");
			value = countFilesIn(externalDCIMPath);
			LorriTorLog.logInfo("[file query]", String.format("file count:%d", value));
		}
		return value;
	}

	@Override
	public int deleteAll() {
		return 0;
	}
}
