/*
 * Message callback that drives the pairing screen by the message's what code. It updates the
 * activity's phone record, the progress bar and the tips, shows failure dialogs or moves on to the
 * next activity. Progress steps go 20 (PIN request), 40 (paired), 60 (query start), 80 (model) and
 * 100 (config load). Each step is mirrored with putValue("progress") so the stored value matches
 * the bar. Phone details collected across messages go into the shared phone object and are saved
 * again under "phone_info" after each change. A what code not listed here is ignored.
 */
package com.lorritor.ui;

import android.content.Intent;
import android.os.Message;
import android.os.RemoteException;

import com.lorritor.R;
import com.lorritor.service.DMIMsgParam;
import com.lorritor.service.DMIPhone.DMIPhoneModule;
import com.lorritor.service.PairService;
import com.lorritor.log.LorriTorLog;

import java.util.ArrayList;
import java.util.Iterator;

class PairActivityHandler implements MessageCallback {
	final PairActivity activity;

	PairActivityHandler(PairActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMessage(Message msg) {
		LorriTorLog.logDebug(this.activity.logTag, "coming msg: " +
				msg.what);
		switch (msg.what) {
		case 10:
			LorriTorLog.logDebug(this.activity.logTag, "notify show?: " +
					msg.arg1);
			// arg1 equal to 1 shows a vibrating toast for 300; any other value cancels the current
			// toast.
			if (msg.arg1 == 1) {
				String msgText;
				// A null or empty device name falls back to the generic source-phone text;
				// otherwise the name is formatted into the open-port text.
				if ((this.activity.phone.btDevice.name == null)
						|| (this.activity.phone.btDevice.name
								.length() == 0)) {
					msgText = this.activity
							.getText2(R.string.UI_OPENOPORT_SOURCEPHONE);
				} else {
					msgText = String.format(this.activity
							.getText2(R.string.UI_OPENOPORT_TEXT),
							new Object[] { this.activity.phone.btDevice.name });
				}

				this.activity.showToastWithVibration(msgText, 300);
			} else {
				this.activity.cancelToast();
			}

			break;
		case 200:
			LorriTorLog.logWarn(this.activity.logTag, "pair fail");

			this.activity.showResumeDialog(
					R.string.UI_MSGBOX_TITLE_PAIRING_FAILED,
					R.string.UI_MSGBOX_CONN_FAILED);
			break;
		case 201:
			LorriTorLog.logWarn(this.activity.logTag,
					"pair fail timeout");
			this.activity
					.showTimeoutDialog(R.string.UI_MSGBOX_TITLE_PAIRING_FAILED);
			break;
		case 202:
			LorriTorLog.logDebug(this.activity.logTag, "pair successful");

			LorriTorLog.logDebug(this.activity.logTag,
					"start push activity");
			// The progress is set again after connect, so on success it stays 40.
			this.activity.progressBar.setProgress(40);
			this.activity.putValue("progress", Integer.valueOf(40));
			try {
				// The step is set before connect, so it holds even if the call throws; a
				// RemoteException is printed and reported with the pairing-failed dialog.
				this.activity.setStep(3);
				this.activity.bluetoothService
						.connect(this.activity.btDevice);
				this.activity.progressBar.setProgress(40);
				this.activity.putValue("progress", Integer.valueOf(40));
			} catch (RemoteException e) {
				e.printStackTrace();
				this.activity.showResumeDialog(
						R.string.UI_MSGBOX_TITLE_PAIRING_FAILED,
						R.string.UI_MSGBOX_CONN_FAILED);
			}
			break;
		case 203:
			LorriTorLog.logDebug(this.activity.logTag,
					"pair pin request");

			// The PIN arrives in the message's label. It is stored, shown, and compared with
			// PairService.defaultPin to pick the tip: the default PIN gets UI_TIP_PaWi and any
			// other value gets UI_TIP_CONFIRM.
			this.activity.pairKey = ((DMIMsgParam) msg.obj).label;
			this.activity.setPairKey(this.activity.pairKey);

			if (PairService.defaultPin.equals(this.activity.pairKey))
				this.activity.setTipId(R.string.UI_TIP_PaWi);
			else {
				this.activity.setTipId(R.string.UI_TIP_CONFIRM);
			}
			this.activity.setTitleId(R.string.UI_TITLE_PAIRING);
			this.activity.progressBar.setProgress(20);
			this.activity.putValue("progress", Integer.valueOf(20));
			this.activity.tips2View
					.setText(this.activity
							.getTipText(this.activity.tipId));
			break;
		case 304:
			this.activity.phone.phoneModel = ((DMIMsgParam) msg.obj).label;
			LorriTorLog.logDebug(this.activity.logTag,
					"get phone model: "
							+ this.activity.phone.phoneModel);
			this.activity.putValue("phone_info", this.activity.phone);
			this.activity.progressBar.setProgress(80);
			this.activity.putValue("progress", Integer.valueOf(80));
			break;
		case 305:
			// Each module message appends one module, so a module sent twice appears twice in the
			// list.
			DMIPhoneModule p = (DMIPhoneModule) msg.obj;
			LorriTorLog.logDebug(this.activity.logTag,
					"get phone module: "
							+ p.getLocalizedName(this.activity) + " ;policy: "
							+ p.profileName);
			this.activity.phone.modules.add(p);
			this.activity.putValue("phone_info", this.activity.phone);
			break;
		case 302:
			LorriTorLog.logWarn(this.activity.logTag,
					"dun query fail timeout");
			this.activity
					.showTimeoutDialog(R.string.UI_MSGBOX_TITLE_QUERY_FAILED);
			break;
		case 303:
			LorriTorLog.logDebug(this.activity.logTag,
					"load phone config start");
			this.activity.setTitleId(R.string.UI_TITLE_LOADING_PHONE_CONFIG);

			// The tip text here is looked up with titleId, which was set on the line above, not
			// with tipId. tipId is reset to 0 afterwards.
			this.activity.tips2View
					.setText(this.activity
							.getTipText(this.activity.titleId));

			this.activity.progressBar.setProgress(100);
			this.activity.putValue("progress", Integer.valueOf(100));
			this.activity.setTipId(0);
			break;
		case 306:
			// The names list must hold at least two strings: index 0 becomes procType and index 1
			// becomes cfgPhoneInfo. A shorter list throws.
			ArrayList info = ((DMIMsgParam) msg.obj).names;
			this.activity.phone.procType = ((String) info.get(0));
			this.activity.phone.cfgPhoneInfo = ((String) info.get(1));
			LorriTorLog.logDebug(this.activity.logTag,
					"get phone proc type"
							+ this.activity.phone.procType);
			LorriTorLog.logDebug(this.activity.logTag,
					"get phone info in xml" + info.toString());
			this.activity.putValue("phone_info", this.activity.phone);
			break;
		case 307:
			LorriTorLog.logDebug(this.activity.logTag,
					"load phone config end, going to load phone history");

			// After the config, the device and the phone record are bound through the service. A
			// failure shows the query-failed dialog.
			try {
				this.activity.bluetoothService.bindDevicePhone(
						this.activity.btDevice, this.activity.phone);
			} catch (RemoteException e) {
				e.printStackTrace();
				this.activity.showResumeDialog(
						R.string.UI_MSGBOX_TITLE_QUERY_FAILED,
						R.string.UI_MSGBOX_CONN_FAILED);
			}
			break;
		case 308:
			String value = ((DMIMsgParam) msg.obj).label;
			// The history arrives as text in the label, is parsed into a JsonMap and stored under
			// "opHistory".
			JsonMap opHistMap = new JsonMap();
			opHistMap.parse(value);
			LorriTorLog.logDebug(this.activity.logTag,
					"get dmi operation history: " + opHistMap.toString());
			this.activity.putValue("opHistory", opHistMap);
			break;
		case 309:
			ArrayList supportedDts = ((DMIMsgParam) msg.obj).modules;

			LorriTorLog.logDebug(this.activity.logTag,
					"get imported modules: " + supportedDts.toString());
			// Merges the imported module states into the phone's own modules. For each imported
			// module, the first phone module with the same moduleId takes its selected and status
			// values. Imported modules with no match are skipped, and phone modules with no match
			// keep their values. Example: imported {id 3, selected} updates phone module 3 only.
			for (Iterator importedIterator = supportedDts.iterator(); importedIterator
					.hasNext();) {
				DMIPhoneModule impDt = (DMIPhoneModule) importedIterator.next();

				for (Iterator supportedIterator = this.activity.phone.modules
						.iterator(); supportedIterator.hasNext();) {
					DMIPhoneModule supDt = (DMIPhoneModule) supportedIterator
							.next();
					if (impDt.moduleId == supDt.moduleId) {
						supDt.selected = impDt.selected;
						supDt.status = impDt.status;
						break;
					}
				}
			}
			LorriTorLog.logDebug(this.activity.logTag,
					this.activity.phone.toString());
			this.activity.putValue("phone_info", this.activity.phone);

			// The merged phone record is saved before SelectDataTypeActivity is opened.
			this.activity.startWithTransition(
					new Intent().setClass(this.activity,
							SelectDataTypeActivity.class), "open");
			break;
		case 310:
			this.activity.putValue("phone_info", this.activity.phone);
			this.activity.startWithTransition(
					new Intent().setClass(this.activity,
							NotSupportedModelActivity.class), "open");
			break;
		case 311:
			this.activity.Dlg_fetchUUIDFail();
			break;
		case 312:
			DMIPhoneModule rm = (DMIPhoneModule) msg.obj;
			// A null object clears every module. Otherwise only the given module is removed, by
			// equals.
			if (rm == null) {
				LorriTorLog.logDebug(this.activity.logTag,
						"remove phone module:ALL");
				this.activity.phone.modules.clear();
			} else {
				LorriTorLog.logDebug(this.activity.logTag,
						"remove phone module:" + rm.toString());
				this.activity.phone.modules.remove(rm);
			}
			this.activity.putValue("phone_info", this.activity.phone);
			break;
		case 300:
			LorriTorLog.logDebug(this.activity.logTag, "query start");
			this.activity.setTitleId(R.string.UI_TITLE_QUERYING_PHONE);
			this.activity.progressBar.setProgress(60);
			this.activity.putValue("progress", Integer.valueOf(60));
			this.activity.tips2View
					.setText(this.activity
							.getTipText(this.activity.titleId));
			this.activity.setTipId(0);
			break;
		case 301:
			LorriTorLog.logWarn(this.activity.logTag, "dun query fail");

			this.activity.showResumeDialog(
					R.string.UI_MSGBOX_TITLE_QUERY_FAILED,
					R.string.UI_MSGBOX_CONN_FAILED);
			break;
		// This only sets setCanClick back to true.
		case 159:
			this.activity.setCanClick(true);
			break;
		}
	}
}
