/*
 * Builds the settings for one transfer task: the constructor copies the UI values, and
 * InitFromPhoneSetting then fills the communication and parser settings for the task's content
 * type from a PhoneSetting. contentType picks both the parser-policy slot and the setting module,
 * so it must be set before either step. The write settings start null.
 */
package com.lorritor.publicobj;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.lorritor.serializer.PhoneSetting;

public class TaskParameter {
	public static final String LOGTAG = "TaskParameter";

	// init from UI
	public int contentType;
	public String contentName;
	public String strSPhoneInfo;
	public Handler uiHandler;
	public String strAccountType;
	public String strAccountName;
	public Context context;

	public class ReadParameters {
		public BluetoothDevice btDevice;

		public String commuClassName; // commu class name
		public String[] uuid; // uuid array
		public String commuPolicy; // commu policy

		public ReadParameters() {
			commuClassName = null;
			commuPolicy = null;
			btDevice = null;
			uuid = null;
		}
	};

	// init from PhoneSetting
	public ReadParameters rPara; // read parameters

	public class ParserParameters {
		public String parserClassName;
		public String parserPolicy; // parser policy

		public ParserParameters() {
			parserClassName = null;
			parserPolicy = null;
		}
	};

	public ParserParameters pPara; // parser content

	public class WriteParameters {

	};

	public WriteParameters wPara; // write parameters

	public int retryTimes;

	public TaskParameter(int iContentType, String sContentName,
			ParametersFromUI uiPara) {
		// These defaults are overwritten at once by the arguments below.
		contentType = 0;
		contentName = "pb";
		context = null;
		rPara = new ReadParameters();
		pPara = new ParserParameters();
		wPara = null;
		retryTimes = 0;

		contentType = iContentType;
		contentName = sContentName;
		// Must run after contentType is set, since it indexes sParserPolicy by it; with the
		// nine-slot array from ParametersFromUI any type outside 0–8 throws.
		InitFromUIPara(uiPara);
	}

	private void InitFromUIPara(final ParametersFromUI uiPara) {
		context = uiPara.context;
		uiHandler = uiPara.uiHandler;

		strSPhoneInfo = uiPara.strSPhoneInfo;
		strAccountType = uiPara.strAccountType;
		strAccountName = uiPara.strAccountName;

		rPara.btDevice = uiPara.btDevice;

		pPara.parserPolicy = uiPara.sParserPolicy[contentType];
	}

	public void InitFromPhoneSetting(PhoneSetting.SettingType settingType) {
		if (null != settingType) {
			PhoneSetting.SettingModule comObj = null;
			// 根据内容类型选取对应的配置模块
			do {
				if (contentType == 0) {
					if (settingType.hasPhoneBook()) {
						comObj = settingType.getPhoneBook();
						break;
					}
				}

				if (contentType == 1) {
					if (settingType.hasCalendar()) {
						comObj = settingType.getCalendar();
						break;
					}
				}

				if (contentType == 2) {
					if (settingType.hasSms()) {
						comObj = settingType.getSms();
						break;
					}
				}

				if (contentType == 3) {
					if (settingType.hasBookMark()) {
						comObj = settingType.getBookMark();
						break;
					}
				}

				if (contentType == 4) {
					if (settingType.hasPhoto()) {
						comObj = settingType.getPhoto();
						break;
					}
				}

				if (contentType == 5) {
					if (settingType.hasMusic()) {
						comObj = settingType.getMusic();
						break;
					}
				}

				if (contentType == 6) {
					if (settingType.hasTask()) {
						comObj = settingType.getTask();
						break;
					}
				}

				if (contentType == 8) {
					if (settingType.hasAlarm()) {
						comObj = settingType.getAlarm();
						break;
					}
				}

				if (contentType == 7) {
					if (settingType.hasSettings()) {
						comObj = settingType.getSettings();
						break;
					}
				}
			} while (false);

			// With no module, rPara and pPara keep their earlier values, so the class names stay
			// null after construction.
			if (null != comObj) {
				rPara.commuClassName = comObj.getComClassName();
				rPara.commuPolicy = comObj.getComPolicy();
				int uuidCount = comObj.getComUuidCount();
				// The UUIDs are copied into a fresh array sized by the count; a count of 2 fills
				// uuid[0] and uuid[1].
				rPara.uuid = new String[uuidCount];
				for (int i = 0; i < uuidCount; i++) {
					rPara.uuid[i] = comObj.getComUuid(i);
				}

				pPara.parserClassName = comObj.getParserClassName();
			}
		}
	}
}
