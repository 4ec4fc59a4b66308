/*
 * Gathers one snapshot of device state into the JSON object the caller passes to readItem.
 * openCursor and close only flip the inherited finished flag and query nothing. readItem stores
 * the object in item and has readOneItem fill it, so every call queries the device again and
 * overwrites the same keys. An exception part way through stops the gathering: sections already
 * written stay in the object, and readItem returns 1 instead of 0.
 */
package com.lorritor.datasource;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.provider.Settings;

import java.util.Locale;

import org.json.JSONObject;

import com.lorritor.log.LorriTorLog;

/**
 * Reads this device's settings into one JSON object, in the sections that SettingsSync writes:
 * system (ringtone and notification_sound as file paths), bluetoothadapter, wifimanager,
 * audiomanager, language, wallpaper and accountlist. A section with nothing to carry is left
 * out. Secure settings, Wi-Fi keys and passwords cannot be read by an app and are not sent.
 */
public class SettingsReader extends BaseReader {

	/**
	 * Read with Settings.System; a key the device lacks gives null and is skipped, and an empty
	 * string is skipped too.
	 */
	private static final String[] systemKeys = { "screen_brightness", "screen_brightness_mode",
			"screen_off_timeout", "time_12_24", "date_format", "haptic_feedback_enabled",
			"sound_effects_enabled", "dtmf_tone", "accelerometer_rotation", "ringtone",
			"notification_sound" };

	/**
	 * Read with Settings.Global into the same system section; here only null is dropped and an
	 * empty string is kept.
	 */
	private static final String[] globalKeys = { "auto_time", "auto_time_zone" };

	public SettingsReader(Context context) {
		super(context);
		tag = "SettingsReader";
	}

	/**
	 * Nothing is opened here because all reading happens in readItem, so this always returns 0.
	 */
	public int openCursor() {
		finished = false;
		return 0;
	}

	/**
	 * Returns 1 without reading when jsonObj is null; otherwise it returns readOneItem's result.
	 */
	public int readItem(JSONObject jsonObj) {
		LorriTorLog.logDebug(tag, "ReadItem in");
		int result = 1;
		if (jsonObj != null) {
			item = jsonObj;
			result = readOneItem();
		}
		LorriTorLog.logDebug(tag, "ReadItem out");
		return result;
	}

	public int close() {
		finished = true;
		return 0;
	}

	/**
	 * Fills `item` with every section; each call reads the device again.
	 */
	protected int readOneItem() {
		int result = 0;
		try {
			JSONObject system = new JSONObject();
			for (String key : systemKeys) {
				String value = Settings.System.getString(resolver, key);
				// Both sounds are stored as content Uris and are swapped for file paths. When no
				// path is found the value becomes null and the key is left out, so a bare Uri is
				// never written.
				if (value != null && (key.equals("ringtone") || key.equals("notification_sound"))) {
					value = getAudioPath(value);
				}
				if (value != null && value.length() > 0) {
					system.put(key, value);
				}
			}
			for (String key : globalKeys) {
				String value = Settings.Global.getString(resolver, key);
				if (value != null) {
					system.put(key, value);
				}
			}
			// An empty system section is omitted rather than written as {}.
			if (system.length() > 0) {
				item.put("system", system);
			}

			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// getDefaultAdapter returns null on a device without Bluetooth, and then the whole
			// section is omitted.
			if (adapter != null) {
				JSONObject bluetooth = new JSONObject();
				bluetooth.put("bt_state", adapter.isEnabled());
				item.put("bluetoothadapter", bluetooth);
			}

			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wm != null) {
				JSONObject wifi = new JSONObject();
				wifi.put("wifi_on", wm.isWifiEnabled());
				item.put("wifimanager", wifi);
			}

			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (am != null) {
				JSONObject audio = new JSONObject();
				audio.put("mode_ringer", am.getRingerMode());
				audio.put("volume_alarm", am.getStreamVolume(AudioManager.STREAM_ALARM));
				audio.put("volume_music", am.getStreamVolume(AudioManager.STREAM_MUSIC));
				audio.put("volume_notification", am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
				audio.put("volume_ring", am.getStreamVolume(AudioManager.STREAM_RING));
				audio.put("volume_system", am.getStreamVolume(AudioManager.STREAM_SYSTEM));
				audio.put("volume_voice", am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
				audio.put("vibrate_type_notification", am.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION));
				audio.put("vibrate_type_ringer", am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER));
				item.put("audiomanager", audio);
			}

			// Language is always written, from the process's default locale, e.g. "en" and "US".
			Locale locale = Locale.getDefault();
			JSONObject language = new JSONObject();
			language.put("language", locale.getLanguage());
			language.put("country", locale.getCountry());
			item.put("language", language);

			// getWallpaperInfo is null for a static image wallpaper, so only a live wallpaper's
			// service and package are sent.
			WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
			if (info != null) {
				JSONObject wallpaper = new JSONObject();
				wallpaper.put("servicename", info.getServiceName());
				wallpaper.put("packagename", info.getPackageName());
				item.put("wallpaper", wallpaper);
			}

			Account[] accounts = AccountManager.get(context).getAccounts();
			if (accounts != null && accounts.length > 0) {
				JSONObject accountList = new JSONObject();
				for (Account account : accounts) {
					JSONObject type = new JSONObject();
					type.put("type", account.type);
					// Accounts are keyed by name, so of two accounts sharing a name only the last
					// one read is kept.
					accountList.put(account.name, type);
				}
				item.put("accountlist", accountList);
			}
		} catch (Exception e) {
			LorriTorLog.logErrorWithThrowable(tag, "ReadOneItem exception", e);
			result = 1;
		}
		return result;
	}

	/**
	 * File path of a media content Uri, or null when it cannot be found.
	 */
	private String getAudioPath(String uriString) {
		String path = null;
		Cursor c = null;
		try {
			// Only the DATA column is projected, which is why index 0 is read below.
			c = resolver.query(Uri.parse(uriString), new String[] { MediaStore.Audio.Media.DATA },
					null, null, null);
			// A null cursor or a result with no row leaves path null.
			if (c != null && c.moveToFirst()) {
				path = c.getString(0);
			}
		} catch (Exception e) {
			// Parse or query failures are logged and give null, which drops the key in
			// readOneItem.
			LorriTorLog.logError(tag, "no file for " + uriString);
		} finally {
			// Closed in finally so the cursor is released on every path, including after an
			// exception.
			if (c != null) {
				c.close();
			}
		}
		return path;
	}
}
