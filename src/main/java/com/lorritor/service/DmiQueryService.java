/*
 * Identifies a remote phone and reports which transfer modules apply to it. startQuery starts an
 * SdpQueryThread, which finds a model string and calls queryPhoneModel. That method follows the
 * parent chain of rs records in the ReturnString.xml asset through parseXml, merges them with
 * mergeResults, and sends communication, info and the permitted modules as numbered messages.
 * startPreOp instead replays stored history through a PreOpQueryThread, and retryCount is kept in
 * shared preferences so that rejected queries count across restarts.
 */
package com.lorritor.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

import com.lorritor.bluetooth.BluetoothCommHelper;
import com.lorritor.bluetooth.BtQuery;
import com.lorritor.datasource.DeviceInfoReader;
import com.lorritor.log.LorriTorLog;
import com.lorritor.log.ModuleConstants;
import com.lorritor.service.DMIPhone.DMIPhoneModule;

public class DmiQueryService extends FunctionModule {
	public DmiQueryService() {
		profiles.add("pb");
		profiles.add("cal");
		profiles.add("sms");
		profiles.add("bookmark");
		profiles.add("photo");
		profiles.add("settings");
	}

	/**
	 * Only these type attribute values survive parseXml as module entries; any other module tag in
	 * a matched record is ignored.
	 */
	private final ArrayList profiles = new ArrayList();
	boolean queryRunning = false;

	public boolean isQueryRunning() {
		return queryRunning;
	}

	DMIBTDevice device = null;
	String phoneModel = "";
	String communication = "";
	String info = "";
	String modelList = "htc-8s;htc-8x;htc-t9199;nokia-lumia 920;htc-hd mini";
	static int maxRetries = 3;
	int retryCount = 0;
	BluetoothCommHelper sdpClient = null;
	Set uuidSet = new HashSet();
	boolean pending;

	/**
	 * Returns false and changes nothing while a query is marked running; otherwise it stores the
	 * device and builds the SDP helper before starting the thread, which reads both.
	 */
	public boolean startQuery(DMIBTDevice device) {

		boolean ret = true;

		if (queryRunning) {
			LorriTorLog.logWarn(
					"DMI Service - Query",
					"There is a query thread is running,mustn't start another one!!!");
			ret = false;
		} else {

			queryRunning = true;
			this.device = device;
			sdpClient = new BluetoothCommHelper(
					service.getApplicationContext(), device.device, null);
			new SdpQueryThread(this).start();
		}
		return ret;
	}

	/**
	 * Stores retryCount with a synchronous commit; start2 reads it back through loadRuntime, which
	 * gives 0 when nothing was saved.
	 */
	final void saveRuntime() {
		SharedPreferences.Editor editor = service.getSharedPreferences(
				"PAIR_Timeount", Context.MODE_PRIVATE).edit();
		editor.putInt("runtime", retryCount);
		editor.commit();

	}

	private int loadRuntime() {

		SharedPreferences preferencese = service.getSharedPreferences(
				"PAIR_Timeount", Context.MODE_PRIVATE);
		int retry = preferencese.getInt("runtime", 0);

		return retry;
	}

	boolean hasDunService(ArrayList uuids) {
		return uuids.contains(BtQuery.DUN_UUID);

	}

	/**
	 * PBAP counts as present when either the PBAP server UUID or the sync UUID was advertised.
	 */
	boolean hasPbapService(ArrayList uuids) {
		LorriTorLog.logDebug("DMI Service - Query", "has_pbap");
		return uuids.contains(BtQuery.PBAP_SERVER_UUID)
				|| uuids.contains(BtQuery.SYNC_UUID);
	}

	boolean hasSppService(ArrayList uuids) {
		return uuids.contains(BtQuery.DMI_SERVICE_UUID);
	}

	DMIPhone phone = null;

	public void startPreOp(DMIBTDevice device, DMIPhone phone) {
		this.device = device;
		this.phone = phone;
		new PreOpQueryThread(this).start();

	}

	void setPhoneModel(String model) {
		phoneModel = model == null ? "" : model;
	}

	@Override
	public void start2() {
		retryCount = loadRuntime();
	}

	@Override
	public void stop() {

	}

	String[] brands = { "Nokia", "BlackBerry", "Samsung", "LG", "HTC",
			"Sony Ericsson", "Motorola", "Sharp" };

	/**
	 * Returns true after sending the messages, and false when no record applies or an exception
	 * occurs, which also sends 312. hasPPAPService matters only when the model has no record; then
	 * the record whose value attribute is empty serves as a fallback.
	 */
	boolean queryPhoneModel(boolean hasPPAPService,
			boolean remoteDevHasMessagePackage) {

		final String FILE_PATH = "ReturnString.xml";
		boolean ret = false;

		AssetManager assetMgr = service.getResources().getAssets();
		ret = true;

		try {
			LorriTorLog.logInfo("DMI Service - Query", "enter function query_xml, phone model is "
					+ phoneModel);

			String model = phoneModel;
			LorriTorLog.logDebug(model, "TEST");

			ArrayList list = new ArrayList();

			// follow the "parent" chain until a record has no parent
			do {
				InputStream inputStream = assetMgr.open(FILE_PATH);
				model = parseXml(inputStream, model, list);
				inputStream.close();
				if (model == null || model.length() <= 0)
					break;
			} while (true);

			if (list.size() == 0) {

				LorriTorLog.logDebug("DMI Service - Query",
						"TEST not supported phone model.(no record in xml)");

				if (!hasPPAPService) {
					LorriTorLog.logDebug("DMI Service - Query", "TEST the device is not support ppap)");
					return false;
				} else {
					LorriTorLog.logDebug("DMI Service - Query", "TEST the device is support ppap we will use ppap to transfer)");
					String tmp = "";
					// Same walk, starting from the record whose value attribute is the empty
					// string.
					do {
						InputStream inputStream = assetMgr.open(FILE_PATH);
						tmp = parseXml(inputStream, tmp, list);
						inputStream.close();
						if (tmp == null || tmp.length() <= 0)
							break;
					} while (true);

					if (list.size() == 0) {
						LorriTorLog.logDebug("DMI Service - Query", "not supported phone model");
						return false;
					}
				}

			}
			QueryResult result = mergeResults(list);
			
			boolean hasMessagePackageInstalled = DeviceInfoReader
					.hasMessagePackage(service
							.getApplicationContext());
			
			LorriTorLog.logInfo("DMI Service - Query", "remoteDevHasMessagePackage = " + remoteDevHasMessagePackage);
			LorriTorLog.logInfo("DMI Service - Query", "hasMessagePackage = " + hasMessagePackageInstalled);
			
			// sms needs the message package on both devices
			if (!remoteDevHasMessagePackage || !hasMessagePackageInstalled) {
				result.modules.remove("sms");
			}
		
			// Message 306 carries communication then info; each allowed module then gets a 305
			// message, and 307 ends the list.
			DMIMsgParam param = new DMIMsgParam();
			ArrayList brands = new ArrayList();
			brands.add(result.communication);
			brands.add(result.info);
			param.names = brands;
			this.sendMessageWithObject(306, param);

			// Modules go out in ModuleConstants.moduleNames order, with the array index as module
			// id; entries marked delete stay in the map but are not sent.
			for (int i = 0; i < ModuleConstants.moduleNames.length; ++i) {
				if (result.modules.containsKey(ModuleConstants.moduleNames[i])
						&& !((ModulePolicy) result.modules.get(ModuleConstants.moduleNames[i])).deleteFlag) {
					DMIPhoneModule module = new DMIPhoneModule(i);
					module.profileName = ((ModulePolicy) result.modules
							.get(ModuleConstants.moduleNames[i])).policy;
					this.sendMessageWithObject(305,
							module);
				}
			}

			this.sendMessage(307);
		} catch (Exception e) {
			this.sendMessage(312);
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * Finds the first rs start tag whose value matches model ignoring case, then takes every start
	 * tag before an end tag named exactly rs as a module entry and appends the record to list.
	 * Returns that record's parent attribute, null when the attribute is absent, or "" when
	 * nothing matched; a parse error is swallowed and the value found so far is returned.
	 */
	private String parseXml(InputStream in, String model, ArrayList list) {
		XmlPullParser parser = Xml.newPullParser();
		String str;
		boolean matched = false;
		boolean stop = false;
		str = "";
		QueryResult result = new QueryResult(this);

		try {
			parser.setInput(in, "UTF-8");
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
					.next()) {

				switch (eventType) {

				case XmlPullParser.START_TAG: {

					// inside the matched record every tag is a module entry
					if (matched) {
						ModulePolicy policy;
						policy = new ModulePolicy(this);
						String type = parser.getAttributeValue(null, "type");
						policy.policy = parser.getAttributeValue(null, "policy");
						String delete = parser.getAttributeValue(null, "delete");
						policy.deleteFlag = (delete != null);
						if (profiles.indexOf(type) != -1) {
							result.modules.put(type, policy);
						}
						break;
					}

					// Until the match, every start tag resets the working result, so only
					// attributes read from the matching rs tag remain.
					result.clear();

					if ("rs".equalsIgnoreCase(parser.getName())) {
						String rsValue = parser.getAttributeValue(
								null, // namespace
								"value"); // attribute name

						if (rsValue == null) {
							// continue here still runs parser.next() in the for update, so a
							// skipped tag advances the parser just as break does.
							continue;
						}
						if (!rsValue.equalsIgnoreCase(model)) {
							continue;
						}
						matched = true;

						LorriTorLog.logDebug(model, "0TEST");
						LorriTorLog.logDebug(rsValue, "1TEST");
						LorriTorLog.logDebug(result.communication, "2TEST");
						LorriTorLog.logDebug(result.info, "3TEST");

						result.communication = parser.getAttributeValue(null,
								"communication"); // attribute
						result.info = parser.getAttributeValue(null, "info"); // attribute
						str = parser.getAttributeValue(null, "parent"); // attribute
					}
					break;
				}

				case XmlPullParser.END_TAG: {
					if ("rs".equals(parser.getName())) {
						if (matched) {
							list.add(result);
							stop = true;
						}
					}
					break;
				}

				}

				if (stop)
					break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * Walks from the last element, the farthest ancestor, to the first, the requested model, so
	 * nearer records win: non-empty communication and info replace earlier values and same-named
	 * modules overwrite. For [a, b], b is applied first and a's sms policy replaces b's.
	 */
	private QueryResult mergeResults(ArrayList list) {
		QueryResult result = new QueryResult(this);
		for (int i = list.size() - 1; i >= 0; --i) {
			QueryResult tmpResult = (QueryResult) list.get(i);
			if (tmpResult.communication != null
					&& tmpResult.communication.length() > 0) {
				result.communication = tmpResult.communication;
			}
			if (tmpResult.info != null && tmpResult.info.length() > 0) {
				result.info = tmpResult.info;
			}
			if (tmpResult.modules.size() > 0) {
				result.modules.putAll(tmpResult.modules);
			}
		}
		return result;
	}

	public void setCommunicationInfo(String com, String info) {
		communication = com;
		this.info = info;
	}
}
