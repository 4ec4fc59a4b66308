package com.lorritor.data;

import android.content.Context;
import android.os.Handler;

import com.lorritor.serializer.PhoneSetting.SettingModule;
import com.lorritor.serializer.PhoneSetting.SettingType;

/**
 * Per-type sync state. type selects both the config policy and the settings module.
 */
public class SyncSession {
    public int type = 0;
    public String prefix = "pb";
    public String comDefaultName = "Unknown XXX";
    public String comPackageName = "com.htc.android.pcsc";
    public String comShortName = "pcsc";
    public Context context = null;
    public Handler handler;

    /**
     * The field names and their classes cross: comInfo is a ParserInfo and parserInfo is a
     * ComInfo.
     */
    public ParserInfo comInfo = new ParserInfo(this);
    public ComInfo parserInfo = new ComInfo(this);
    public EmptyItem marker = null;
    public int pending = 0;

    /**
     * type must be 0 to 8, because applyConfig indexes config.uuids by it.
     */
    public SyncSession(int type, String prefix, SyncConfig config) {
        this.type = type;
        this.prefix = prefix;
        applyConfig(config);
    }

    private void applyConfig(SyncConfig config) {
        context = config.context;
        handler = config.handler;
        this.comDefaultName = config.defaultName;
        this.comPackageName = config.packageName;
        this.comShortName = config.shortName;

        this.comInfo.device = config.device;
        this.parserInfo.policy = config.uuids[this.type];
        this.parserInfo.moduleInfo = config.phoneInfo;

    }

    public void applySettings(SettingType setting) {
        SettingModule module = null;

        // With a null setting, or no module for this type, earlier values are kept. Types 0 to 8
        // map to phone book, calendar, SMS, bookmark, photo, music, task, settings and alarm.
        if (setting != null) {
            if (type == 0 &&
                    setting.hasPhoneBook()) {
                module = setting.getPhoneBook();
            } else if ((type == 1) &&
                    setting.hasCalendar()) {
                module = setting.getCalendar();
            } else if ((type == 2) &&
                    setting.hasSms()) {
                module = setting.getSms();
            } else if ((type == 3) &&
                    setting.hasBookMark()) {
                module = setting.getBookMark();
            } else if ((type == 4) &&
                    setting.hasPhoto()) {
                module = setting.getPhoto();
            } else if ((type == 5) &&
                    setting.hasMusic()) {
                module = setting.getMusic();
            } else if ((type == 6) &&
                    setting.hasTask()) {
                module = setting.getTask();
            } else if ((type == 8) &&
                    setting.hasAlarm()) {
                module = setting.getAlarm();
            } else if ((type == 7) &&
                    setting.hasSettings()) {
                module = setting.getSettings();
            }

            if (module != null) {
                comInfo.parserClassName = module.getComClassName();
                comInfo.uuid = module.getComPolicy();
                int len = module.getComUuidCount();
                // The uuid array is replaced and sized by the module's count; for example, 3 uuids
                // give a new array of length 3.
                comInfo.uuids = new String[len];
                for (int i = 0; i < len; i++) {
                    comInfo.uuids[i] = module.getComUuid(i);
                }

                parserInfo.className = module.getParserClassName();
            }

        }
    }
}
