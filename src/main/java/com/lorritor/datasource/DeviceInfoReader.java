/*
 * Reports facts about the running device in one JSON object rather than reading rows. It records
 * the build model, product, maker, device, brand, SDK level, this app's version code, the platform
 * name and whether a fixed message package is installed. openCursor and close do nothing and
 * return 0, so readItem works without them.
 */
package com.lorritor.datasource;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import com.lorritor.log.LorriTorLog;

public class DeviceInfoReader extends BaseReader {

	public DeviceInfoReader(Context context) {
		super(context);
		tag = "FDInfoRead";
	}

	/**
	 * getPackageInfo throws when the package is not installed, and the catch leaves the result
	 * false.
	 */
	public static boolean hasMessagePackage(Context context) {
		PackageManager packageManager;

		boolean hasMessagePackage = false;

		packageManager = context.getPackageManager();

		PackageInfo info;
		try {
			info = packageManager.getPackageInfo("com.asus.message", 0);

			if (info != null) {
				hasMessagePackage = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return hasMessagePackage;
	}

	public int openCursor() {
		return 0;
	}

	public int readItem(JSONObject jsonObj) {
		LorriTorLog.logDebug(tag, "ReadItem in");
		int nRet = 0;
		// Returns 1 only for a null object. There is no finished check here, so each call writes
		// the same keys again.
		if (jsonObj != null) {
			item = jsonObj;
			readOneItem();
		} else {
			nRet = 1;
		}
		LorriTorLog.logDebug(tag, "ReadItem out");
		return nRet;
	}

	public int close() {
		return 0;
	}

	protected int readOneItem() {
		int nRet = 0;
		LorriTorLog.logDebug(tag, "ReadOneItem in");
		try {
			item.put("model", Build.MODEL);
			item.put("product", Build.PRODUCT);
			item.put("manufacture", Build.MANUFACTURER);
			item.put("device", Build.DEVICE);
			item.put("brand", Build.BRAND);

			item.put("version", android.os.Build.VERSION.SDK_INT);

			// If this app's own package cannot be found, only transferver is left out; the other
			// keys are still written.
			try {

				item.put("transferver", context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			item.put("platform", "android");

			// Stored as the text "true" or "false", not as a JSON boolean.
			item.put("hasmessagepackage", String.valueOf(hasMessagePackage(context)));

			LorriTorLog.logDebug(tag, "source device info: " + item.toString());

		} catch (JSONException e) {
			LorriTorLog.logDebug(tag, "ReadOneItem json exception");
			e.printStackTrace();
			nRet = 1;
		} catch (Exception e) {
			LorriTorLog.logDebug(tag, "ReadOneItem exception");
			e.printStackTrace();
			nRet = 1;
		}

		LorriTorLog.logDebug(tag, "ReadOneItem out");
		return nRet;
	}
}
