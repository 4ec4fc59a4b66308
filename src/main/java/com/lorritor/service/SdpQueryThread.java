/*
 * Runs the live identification under the shared query lock. It fetches the remote UUIDs, takes a
 * model string from the first of the vendor, DMI or DUN services that answers, reports it, and
 * passes it to queryPhoneModel along with PBAP and message-package support. 311 means no UUIDs,
 * 301 a rejected query under the retry limit, and 310 a false return from queryPhoneModel.
 */
package com.lorritor.service;

import java.util.ArrayList;

import com.lorritor.bluetooth.BtQuery;
import com.lorritor.bluetooth.UiException;
import com.lorritor.log.LorriTorLog;

class SdpQueryThread extends Thread {
	final DmiQueryService owner;
	
	SdpQueryThread(DmiQueryService owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run() {
		synchronized ("DMI Service - Query") {
			owner.sendMessage(300);
			owner.phoneModel = "";
			owner.uuidSet.clear();
			LorriTorLog.logDebug("DMI Service - Query", "do SDP");
			ArrayList uuids = null;
			int loop = 0;
			// Up to three fetches; if the third answer is still empty, the thread ends.
			while (loop < 3) {
				uuids = owner.sdpClient.fetchUuids();
				if (uuids.size() != 0) {
					break;
				}
				++loop;
			}
			LorriTorLog.logDebug("DMI Service - Query", "source phone UUID:"
					+ uuids.toString());
			if (0 == uuids.size()) {
				owner.sendMessage(311);
				return;
			}

			BtQuery btQuery = new BtQuery(owner.service.getApplicationContext());
			btQuery.setRemoteDevice(owner.device.device, owner.handler);

			try {
				if (btQuery.hasVendorService(uuids)) {
					owner.phoneModel = "android";
				}

				// Each later source is asked only while the model is still empty, so a vendor
				// service wins over DMI, and DMI over DUN.
				if (owner.phoneModel.isEmpty() && owner.hasSppService(uuids)) {
					owner.phoneModel = btQuery.getDmiInfo();
				}

				if (owner.phoneModel.isEmpty() && owner.hasDunService(uuids)) {
					owner.phoneModel = btQuery.queryModel();
				}

			} catch (UiException ee) {

				LorriTorLog.logWarn("DMI Service - Query", "dun query rejected/timeout");
				owner.phoneModel = "";

				owner.retryCount += 1;
				owner.saveRuntime();

				// With a persisted count of 2, this failure makes it 3, which is not below
				// maxRetries, so the thread goes on with an empty model instead of returning.
				if (owner.retryCount < DmiQueryService.maxRetries) {
					owner.sendMessage(301);
					return;
				}
			}

			LorriTorLog.logDebug("DMI Service - Query", "phone model:"
					+ owner.phoneModel);
			DMIMsgParam param = new DMIMsgParam();
			param.label = owner.phoneModel;
			owner.sendMessageWithObject(304,
					param);
			owner.sendMessage(303);

			boolean hasPPAP = owner.hasPbapService(uuids);
			boolean messagePkg = btQuery.messagePackageSupported;
			
			if (owner.queryPhoneModel(hasPPAP, messagePkg) == true) {
				return;
			}

			LorriTorLog
					.logDebug("DMI Service - Query",
							"not supported phone model.(noDMI_BT_PHONE_MOD_CONFIG_ACTION modem, no pbap)");
			owner.sendMessage(310);
		}
	}

}
