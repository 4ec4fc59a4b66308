/*
 * Restores a phone's settings from one JSON document carried in an ItemRecord. restore first
 * snapshots the device's current settings into JSON through dispatch and the shared
 * SettingsReader, then hands the incoming JSON to syncSettings. syncSettings walks its top-level
 * sections and sends each to a writer that uses the Settings providers, AudioManager, WifiManager,
 * BluetoothAdapter, AccountManager, or reflection for locale and wallpaper. The first failing
 * section stops the walk, and restore then replays the snapshot through the same writers. The
 * applier reader is created by init or lazily by dispatch, and is closed by getState, which
 * release calls.
 */
package com.lorritor.calendar;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import com.lorritor.datasource.SettingsReader;
import com.lorritor.data.ItemField;
import com.lorritor.data.ItemRecord;
import com.lorritor.log.LorriTorLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each BaseTask override at the bottom of the class simply forwards to one of the plain public
 * methods above it.
 */
public class SettingsSync extends BaseTask{

    /**
     * Joins entries into one flat string so that a support check is a substring search; ending
     * every entry with it keeps a type such as "com.a" from matching a longer listed type like
     * "com.ab".
     */
    private final String separator = ";fd;";
    /**
     * Appended to Environment.getDataDirectory() in writeGestureKey to form the absolute target
     * path.
     */
    private final String gestureKeyPath  = "/system/gesture.key";
    /**
     * Key inside the secure section whose value is hex text for the gesture file rather than a
     * Settings.Secure entry.
     */
    private final String patternKey = "lockscreenpattern";
    private final String logTag = "G2Settings";
	/**
	 * Shared reader of the device's own settings; it stays null until init or the first dispatch
	 * creates it.
	 */
	private SettingsReader applier = null;
    public SettingsSync(Context context) {
        super(context);
    }

    // adjusts the stream one step at a time towards the requested index
    private void setStreamVolume(AudioManager am,int streamType,int index){
    	// Moves the stream one step per call instead of setting it directly. For example, current
    	// 3 and target 7 give change 4 and direction 1, so adjustStreamVolume runs four times with
    	// ADJUST_RAISE and FLAG_SHOW_UI; equal values make no calls.
    	int oldIndex = am.getStreamVolume(streamType);
    	int change = index - oldIndex;
    	int adjustDirection = change >0 ? 1:-1;
    	change = Math.abs(change);
    	while(change-- > 0){
    		am.adjustStreamVolume(streamType, adjustDirection, 1);
    	}
    }

    /**
     * Copies the SSID exactly as given, but wraps the passphrase in double quotes, which is the
     * form WifiConfiguration expects for ASCII keys. If "ssid" is missing, the exception is
     * printed and SSID stays null, and writeWifiSettings counts that network as failed.
     */
    private void applyWifiConfig(WifiConfiguration config ,JSONObject obj) {

        try {
            String ssid  = obj.getString("ssid");
            config.SSID = ssid;
            String psk = obj.getString("presharedkey");
            config.preSharedKey = "\"" + psk + "\"";
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when every section succeeds and 1 at the first failure. Sections run in the JSON
     * key order, and those already written stay applied. A section that is not a JSON object makes
     * getJSONObject throw, and that exception reaches restore.
     */
    private int syncSettings(JSONObject settings) throws JSONException {
        LorriTorLog.logInfo(logTag, "ActuallySyncSettings in");
        // Holds the outcome of the latest section only; result keeps the overall code.
        Boolean eachResult = true;
        int result = 0;

        Iterator<?> keys = settings.keys();
        while(keys.hasNext()) {
            String key = (String)keys.next();
            // Stays empty for an unrecognised key, so such a failure is logged as just " failed".
            String logHeader = "";
            LorriTorLog.logInfo(logTag, key);
            if (key.equalsIgnoreCase("system")) {
                logHeader = "Write System:";
                JSONObject obj = settings.getJSONObject("system");
                eachResult = this.writeSystemSettings(obj);
            } else if (key.equalsIgnoreCase("secure")) {
                logHeader = "Write Secure:";
                JSONObject obj = settings.getJSONObject("secure");
                eachResult = this.writeSecureSettings(obj);
            } else if (key.equalsIgnoreCase("bluetoothadapter")) {
                logHeader = "Write Bluetooth:";
                JSONObject obj = settings.getJSONObject("bluetoothadapter");
                eachResult = this.writeBluetoothSettings(obj);
            } else if (key.equalsIgnoreCase("wifimanager")) {
                logHeader = "Write WiFi:";
                JSONObject obj = settings.getJSONObject("wifimanager");
                eachResult = writeWifiSettings(obj);
            } else if (key.equalsIgnoreCase("audiomanager")) {
                logHeader = "Write AudioManager:";
                JSONObject obj = settings.getJSONObject("audiomanager");
                eachResult = this.writeAudioSettings(obj);
            } else if (key.equalsIgnoreCase("language")) {
                logHeader = "Write OS Language:";
                JSONObject obj = settings.getJSONObject("language");
                eachResult = writeLanguage(obj);
            } else if (key.equalsIgnoreCase("wallpaper")) {
                logHeader = "Write WallPaper:";
                JSONObject obj = settings.getJSONObject("wallpaper");
                eachResult = writeWallpaper(obj);
            } else if (key.equalsIgnoreCase("accountlist")) {
                logHeader = "Write Accounts:";
                JSONObject obj = settings.getJSONObject("accountlist");
                eachResult = writeAccounts(obj);
            } else {
                // an unknown section counts as a failure
                eachResult = false;
            }

            if (!eachResult) {
                LorriTorLog.logError(logTag, logHeader + " failed");
                // The break means no later section is attempted once one fails.
                result = 1;
                break;
            }
        }

        LorriTorLog.logInfo(logTag, "ActuallySyncSettings out");
        return result;
    }

	private String getAudioUri(String path){
    	String Uri="";
    	String STR_ID = MediaStore.Audio.Media._ID;
    	String STR_DATA = MediaStore.Audio.Media.DATA;

    	Cursor c = null;
    	Cursor cr = null;
    	Uri Internal = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
    	Uri External = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    	String[] projection = new String[]{STR_ID};
    	String selection = STR_DATA +"=?";
    	String[] selectionArgs = new String[]{path};
    	try{
	    	cr = resolver.query(Internal, projection, selection, selectionArgs, null);
	    	if(cr != null && cr.moveToFirst()){
	    		String id = cr.getString(0);
	    		// The cursor is closed as soon as its id is read; the isClosed checks below and in
	    		// finally keep it from being closed a second time.
	    		cr.close();
	    		Uri = "content://media/internal/audio/media/" + id;
	    	}else{
                LorriTorLog.logError(logTag, "getUri, query internal, but cursor is null, path:" + path);
            }
	    	if (cr != null && !cr.isClosed()){
	    		cr.close();
	    	}

	    	// An empty string still means no internal match, so only then is the external store
	    	// queried.
	    	if(Uri.length() == 0) {
	    		c = resolver.query(External, projection, selection, selectionArgs, null);
	        	if(c != null && c.moveToFirst()){
	        		String id = c.getString(0);
	        		c.close();
	        		Uri = "content://media/external/audio/media/" + id;
	        	} else {
                    LorriTorLog.logError(logTag, "getUri, query external, but cursor is null, path:" + path);
                }
	        	if (c != null && !c.isClosed()){
	        		c.close();
	        	}
	    	}


    	}catch(Exception e){
            LorriTorLog.logErrorWithThrowable(logTag, "GetUri Exception", e);
    		if(cr != null && !cr.isClosed()) {
				cr.close();
			}
    		if(c != null && !c.isClosed()) {
				c.close();
			}
    		e.printStackTrace();
    	}finally{
    		if(cr != null && !cr.isClosed()) {
				cr.close();
			}
    		if(c != null && !c.isClosed()) {
				c.close();
			}
    	}
    	return Uri;
    }


	/**
	 * Returns true without changing anything when the requested pair is not offered by this
	 * device, so an unsupported language does not abort the sync. Any reflection or permission
	 * failure returns false.
	 */
	private boolean writeLanguage(JSONObject obj) {
        boolean result = true;
        String new_language = "";
        String new_country = "";
        try {
            new_language = obj.getString("language");
            new_country = obj.getString("country");

            Locale[] locale_list = Locale.getAvailableLocales();
            String can_support = "";
            // Locales without both a language and a country are skipped, so a bare language such
            // as "fr" can never match.
            for(int i = 0; i< locale_list.length; ++i){
                String language = locale_list[i].getLanguage();
                String country = locale_list[i].getCountry();
                if(language.isEmpty() || country.isEmpty()){
                    continue;
                }
                can_support = can_support + language + separator + country + separator;
            }
            LorriTorLog.logInfo(logTag, "supported language list: " + can_support);


            // With language "fr" and country "CA" the probe is "fr;fd;CA;fd;", searched inside the
            // list built above.
            String country = new_language + separator + new_country + separator;
            LorriTorLog.logInfo(logTag, "new locale from source phone is " + country);

            if(can_support.indexOf(country) == -1){
                LorriTorLog.logInfo(logTag, new_language + " is not supported on the target phone.");
                return true;
            }



            Locale locale = new Locale(new_language, new_country);
            Class<?> amnClass = Class.forName("android.app.ActivityManagerNative");
            Method getDefault = amnClass.getMethod("getDefault");
            // getDefault is static, so the class object passed as receiver is ignored.
            Object amn = getDefault.invoke(amnClass);
            Method getConfiguration = amn.getClass().getMethod("getConfiguration");
            Object config = getConfiguration.invoke(amn);
            Field userLocale = config.getClass().getDeclaredField("locale");
            // Both locale and userSetLocale are set on the current configuration before
            // updateConfiguration pushes it back to the activity manager.
            userLocale.set(config, locale);
            Field userSetLocale = config.getClass().getDeclaredField("userSetLocale");
            userSetLocale.setBoolean(config, true);
            Method updateConfiguration = amn.getClass().getMethod("updateConfiguration", android.content.res.Configuration.class);
            updateConfiguration.invoke(amn, config);

        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Reads two hex digits per byte: "0aff" gives {0x0a, (byte)0xff}, and the cast keeps the low
     * eight bits so 255 becomes -1. Odd-length input returns null, and a non-hex pair makes
     * Integer.valueOf throw NumberFormatException.
     */
    private static byte[] hexToBytes(final String hex)
    {
        if((hex.length() % 2) != 0)
        {
            return null;
        }
        final byte[] result = new byte[hex.length()/2];
        for(int i = 0; i < result.length; i++)
        {
            result[i] = (byte)(int)Integer.valueOf(hex.substring(i*2, (i+1)*2), 16);
        }

        return result;
    }

    /**
     * Creates the file if it is absent; FileOutputStream without append truncates it, so the new
     * bytes replace any old content. Only IOException becomes false here, while other runtime
     * exceptions reach writeSecureSettings' catch.
     */
    private boolean writeGestureKey(String seq)
    {
        String targetGesturePath = Environment.getDataDirectory() + gestureKeyPath;
        File targetFile = new File(targetGesturePath);

        boolean result = true;
        try {
            targetFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(targetFile);
            try {
                fos.write(hexToBytes(seq));
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Values for ringtone and notification_sound are file paths that are turned into media URIs,
     * and a file not found counts as success. From API 17, the three keys listed below go to
     * Settings.Global and the rest to Settings.System; below 17, everything goes to System. An
     * empty object leaves result false, which fails the whole sync.
     */
    private boolean writeSystemSettings(JSONObject obj) {
        boolean result = false;
		LorriTorLog.logInfo(logTag,"WriteSettingsSystem in");

        try {
            for (Iterator<String> iterator = obj.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                String value = obj.getString(key);
                if(key.equalsIgnoreCase("notification_sound") || key.equalsIgnoreCase("ringtone")){
                    String newUri = getAudioUri(value);
                    if(newUri != null && newUri.length() > 0){
                        // Stores the resolved content URI, not the source path, because the source
                        // path is only used to find the row.
                        result = Settings.System.putString(resolver, key, newUri);
                    }else{
                        result = true;
                        LorriTorLog.logInfo(logTag, "File "+ value + " doesnot exist.");
                    }
                }else if(Build.VERSION.SDK_INT >= 17) {
                    String[] global_keys = {"auto_time", "airplane_mode_on", "auto_time_zone"};
                    Boolean isGlobalKey = false;
                    for (String globalKey : global_keys) {
                        if (key.equalsIgnoreCase(globalKey)) {
                            isGlobalKey = true;
                            break;
                        }
                    }
                    if(isGlobalKey) {
                        LorriTorLog.logInfo(logTag, "API level is greater than or equal to 17, write " + key);
                        try {
                            result = Settings.Global.putString(resolver, key, value);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LorriTorLog.logInfo(logTag, "fail in writing " + key);
                            // A failed Global write, such as a refused permission, is logged and
                            // treated as success so it does not stop the remaining keys.
                            result = true;
                        }
                    }else{
                        LorriTorLog.logInfo(logTag, "set value below api17: " + key);
                        result = Settings.System.putString(resolver, key, value);
                    }
                }else{
                    result = Settings.System.putString(resolver, key, value);
                }
                // Stops at the first key the provider refuses; keys already written keep their new
                // values.
                if(!result){
                    break;
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

		LorriTorLog.logInfo(logTag,"WriteSettingsSystem out");
        return result;
    }

    /**
     * Every value must be an int; a non-int makes getInt throw, which returns false after the
     * earlier keys are already applied. Unrecognised keys are ignored, and an empty object returns
     * true.
     */
    private boolean writeAudioSettings(JSONObject obj) {
        boolean result = false;
        LorriTorLog.logInfo(logTag, "Write audio settings in");
        try {
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return false;
            }
            for (Iterator<String> iterator = obj.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                int value = obj.getInt(key);

                if (key.equalsIgnoreCase("mode_ringer")) {
                    // The value is passed straight through as a ringer-mode constant.
                    audioManager.setRingerMode(value);
                } else if (key.equalsIgnoreCase("volume_alarm")) {
                    setStreamVolume(audioManager ,AudioManager.STREAM_ALARM, value);
                } else if (key.equalsIgnoreCase("volume_music")) {
                    setStreamVolume(audioManager, AudioManager.STREAM_MUSIC, value);
                } else if (key.equalsIgnoreCase("volume_notification")) {
                    setStreamVolume(audioManager, AudioManager.STREAM_NOTIFICATION, value);
                } else if (key.equalsIgnoreCase("volume_ring")) {
                    setStreamVolume(audioManager, AudioManager.STREAM_RING, value);
                } else if (key.equalsIgnoreCase("volume_system")) {
                    setStreamVolume(audioManager, AudioManager.STREAM_SYSTEM, value);
                } else if (key.equalsIgnoreCase("volume_voice")) {
                    setStreamVolume(audioManager, AudioManager.STREAM_VOICE_CALL, value);
                } else if (key.equalsIgnoreCase("vibrate_type_notification")) {
                    audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, value);
                } else if (key.equalsIgnoreCase("vibrate_type_ringer")) {
                    audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, value);
                }
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        LorriTorLog.logInfo(logTag, "Write audio settings out: " + result);
        return result;
    }

    /**
     * Requires "wifi_on", so its absence throws JSONException and returns false. It sets the
     * radio, waits for the state to match, then adds every entry whose key starts with
     * "wificonfig". A bad network sets result false but the loop continues, so the other networks
     * are still added.
     */
    private boolean writeWifiSettings(JSONObject obj) {
        LorriTorLog.logInfo(logTag, "Write wifi settings in");

        boolean result = true;
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return false;
        }

        try {
            boolean new_wifi_on = obj.getBoolean("wifi_on");

            // Returns false at once if the manager refuses the enable or disable request; no
            // network is added then.
            if (!wm.setWifiEnabled(new_wifi_on)) {
                return false;
            }

            // wait up to about five seconds for the wifi state to settle
            int checkWifiState = (new_wifi_on) ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED;
            int checkCount = 0;
            while(wm.getWifiState() != checkWifiState ){
                // Fifty checks with 100 ms sleeps give about five seconds; after that the method
                // continues even if the state never matched.
                if(checkCount++ >= 50){
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt is only printed, and the polling continues.
                    e.printStackTrace();
                }
            }

            // Removes the key from the caller's object itself, so after this call the incoming
            // JSON no longer holds "wifi_on".
            obj.remove("wifi_on");
            Iterator<String> keys = obj.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                if (key.startsWith("wificonfig")) {
                    JSONObject config = obj.getJSONObject(key);
                    WifiConfiguration wifi = new WifiConfiguration();
                    applyWifiConfig(wifi , config);
                    if (wifi.SSID == null || wm.addNetwork(wifi) == -1) {
                        result = false;
                    }
                }
            }

            // Persists the networks added above, and runs even when some of them failed.
            wm.saveConfiguration();
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        LorriTorLog.logInfo(logTag,"Write wifi settings out: " + result);
        return result;
    }

    /**
     * A device with no adapter returns true, so a missing radio is not a failure. The boolean
     * returned by enable or disable is ignored; only a missing or non-boolean "bt_state" returns
     * false.
     */
    private boolean writeBluetoothSettings(JSONObject data) {
        boolean result = true;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            try {
                boolean btState = data.getBoolean("bt_state");
                if (btState) {
                    adapter.enable();
                } else {
                    adapter.disable();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result = false;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * The pattern key goes to the gesture file and every other key to Settings.Secure. The loop
     * stops at the first failure. An empty object leaves result false, which fails the sync.
     */
    private boolean writeSecureSettings(JSONObject obj) {
        LorriTorLog.logInfo(logTag,"WriteSettingsSecure in");
        boolean result = false;
        try {

            for (Iterator<String> iterator = obj.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                String value = obj.getString(key);
                if(key.equalsIgnoreCase(patternKey)){
                    // The assignment inside the condition records the gesture outcome in result
                    // before the break is tested.
                    if( (result = writeGestureKey(value)) == false)
                        break;
                }else {
                    result = Settings.Secure.putString(resolver, key, value);
                    if (result == false) {
                        break;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        LorriTorLog.logInfo(logTag,"WriteSettingsSecure out");
        return result;
    }


    /**
     * Needs both "servicename" and "packagename". The permission check only logs and does not stop
     * the call, so a refusal surfaces as an exception from the reflective invoke and returns
     * false.
     */
    private boolean writeWallpaper(JSONObject obj) {
        boolean result = true;
        String className = "";
        String packageName = "";
        try {
            className = obj.getString("servicename");
            packageName = obj.getString("packagename");

            WallpaperManager wpManager = WallpaperManager.getInstance(context);

            // The action string is not used later; only the component built from package and class
            // is passed to setWallpaperComponent.
            Intent wallpaperSettingIntent = new Intent("android.service.wallpaper."
                    + "WallpaperService");
            wallpaperSettingIntent.setClassName(packageName, className);

            if(context.checkCallingOrSelfPermission("android.permission.SET_WALLPAPER_COMPONENT") != PackageManager.PERMISSION_GRANTED){
                LorriTorLog.logError(logTag, "----------no android.permission.SET_WALLPAPER_COMPONENT!!!!!");
            }


            Class<?> wpManagerClass = Class.forName("android.app.WallpaperManager");
            Method getInstance = wpManagerClass.getMethod("getInstance", Context.class);
            // getInstance is static, so the receiver is ignored and the call returns a manager for
            // the same context.
            Object wm = getInstance.invoke(wpManager, context);
            Method getIWallpaperManager = wpManagerClass.getMethod("getIWallpaperManager");
            Object iwp = getIWallpaperManager.invoke(wm);

            Class<?> iwpClass = Class.forName("android.app.IWallpaperManager");
            Method setWallpaperComponent = iwpClass.getMethod("setWallpaperComponent", ComponentName.class);
            setWallpaperComponent.invoke(iwp, wallpaperSettingIntent.getComponent());
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
    
    /**
     * Each key is an account name whose object holds "type" and an optional "password". Types with
     * no authenticator on this device are skipped. The boolean from addAccountExplicitly is
     * ignored, so an account that already exists does not cause a failure. An entry without "type"
     * throws and returns false, and accounts added before it remain. An empty object returns true.
     */
    private boolean writeAccounts(JSONObject obj){
    	boolean result = false;
    	try {
    		AccountManager am = AccountManager.get(context);
    		
    		AuthenticatorDescription[] types = am.getAuthenticatorTypes();
    		String can_support = "";
    		for(int i = 0; i< types.length; ++i){
    			// Builds "typeA;fd;typeB;fd;"; the check below searches for type plus separator.
    			can_support += types[i].type + separator;
    		}
    		LorriTorLog.logInfo(logTag, "supported account type on target phone: " + can_support);
    		
    		Iterator<String> iterator = obj.keys();
    		while(iterator.hasNext()){
    			String key = iterator.next();
    			JSONObject account = obj.getJSONObject(key);
    			String type = account.getString("type");
    			if(can_support.indexOf(type + separator) == -1){
    				LorriTorLog.logInfo(logTag, "type " + type + "is not supported on targe phone.");
    				continue;
    			}
    			
    			String password = null;
    			if(account.has("password")){
    				password = account.getString("password");
    			}

    			// Passes a null password when none is stored; no user data is attached.
    			am.addAccountExplicitly(new Account(key, type), password, null);
    		}
    		result = true;
    		
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
    	
    	return result;
    }

	/**
	 * Returns 0 on success and 1 when the item is null, has no fields under type 10000, has an
	 * empty list, holds unparsable JSON, or has a section that fails. Only the first field's value
	 * is read, and isForced is not used.
	 */
	public int restore(ItemRecord item, boolean isForced) {
        JSONObject localSettings = new JSONObject();
        // The snapshot is taken before anything is written, so it holds the device's settings as
        // they were. A nonzero code drops it, and then no rollback is possible.
        int localSettingsState = dispatch(localSettings);
        if(localSettingsState == 0){
            LorriTorLog.logInfo(logTag, "settings of target phone is :" + String.valueOf(localSettings.names()));
        } else {
           localSettings = null;
        }

        if (item != null
                && item.itemsByType.containsKey(10000)) {
            ArrayList<ItemField> val = item
                    .itemsByType.get(10000);
            if (val != null && val.size() > 0) {
                int result;
                try {
                    String itemStr = val.get(0).value;
                    JSONObject settings = new JSONObject(
                            itemStr);
                    // only the section names; the values may hold passwords
                    String logStr = String.valueOf(settings.names());
                    LorriTorLog.logInfo(logTag, logStr);

                    // Any exception here, including bad JSON or a non-object section, is turned
                    // into result 1 below.
                    result = this.syncSettings(settings);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = 1;
                }

                // put the target phone's own settings back when the incoming ones failed
                if(result != 0 && localSettings != null){
                    try {
                        // The rollback's own result is ignored, and it also stops at its first
                        // failing section; the incoming result is still returned.
                        syncSettings(localSettings);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                return result;
            }
        }
        return 1;
	}

	/**
	 * Opens the reader on first use so that restore can take its snapshot even if init was never
	 * called. It passes through readItem's code, which restore reads as success only when it is 0.
	 */
	public int dispatch(JSONObject data) {
		if(applier == null){
			applier = new SettingsReader(context);
			applier.openCursor();
		}
		return applier.readItem(data);
	}

	/**
	 * Fixed values; getCount, getPhoneMemCount and deleteAll forward to these, so they report 1, 1
	 * and 0 without touching any data.
	 */
	public int getPriority() {
		return 1;
	}

	public int getRetryCount() {
		return 0;
	}

	public int getTimeout() {
		return 1;
	}

	/**
	 * Creates a new reader on every call, replacing the one held in applier, and returns
	 * openCursor's code.
	 */
	public int init() {
		applier = new SettingsReader(context);
		return applier.openCursor();
	}

	public int getState() {
		// Closes the shared reader and returns its close code.
		return applier.close();
	}

	@Override
	public int addNewItem(ItemRecord item, boolean last) {
		// The last flag arrives in restore as isForced.
		return restore(item, last);
	}

	@Override
	public int addItemFromJson(JSONObject data) {
		// Fills the given object with this device's current settings rather than applying them.
		return dispatch(data);
	}

	@Override
	public int getCount() {
		return getPriority();
	}

	@Override
	public int getPhoneMemCount() {
		return getTimeout();
	}

	@Override
	public int deleteAll() {
		return getRetryCount();
	}

	@Override
	public int initialize() {
		// Delegates to init, which opens a new reader.
		return init();
	}

	@Override
	public int release() {
		// Delegates to getState, which closes the reader.
		return getState();
	}
}
