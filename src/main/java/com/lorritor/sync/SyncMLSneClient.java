/*
 * Loads device settings for a SyncMLClient2 from the syncml.config.xml asset, as the parent does,
 * but also reads an IsSNE element whose text is passed to the engine state as its server URI.
 * Parsing runs first, then engine and writer are configured from the collected fields, so a
 * failure part-way stops before any of that setup.
 */
package com.lorritor.sync;

import android.content.res.AssetManager;

import com.lorritor.syncml.WbxmlEncoder;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SyncMLSneClient extends SyncMLClient2 {

	/**
	 * Text of the IsSNE element; stays null when the selected section has none, and that null is
	 * still passed to setServerUri.
	 */
	protected String sneId = null;

	@Override
	public boolean loadConfig(String type) {
		configName = type;
		InputStream input = null;
		try {
			AssetManager asset_manager = context.getResources().getAssets();

			input = asset_manager
					.open("syncml.config.xml");
			DocumentBuilder builder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			Document doc = builder.parse(input);

			Element root = doc.getDocumentElement();
			Node node = WbxmlEncoder.findChild(root, type);
			if (node == null)
				return false;

			ArrayList list = WbxmlEncoder.getChildrenOfType((Element) node,
					Node.ELEMENT_NODE);
			if (null == list)
				return false;

			int size = list.size();
			for (int i = 0; i < size; i++) {
				node = (Node) list.get(i);
				if (node == null)
					continue;
				String temp = node.getNodeName();
				if ("category".compareToIgnoreCase(temp) == 0) {
					category = WbxmlEncoder.getText((Element) node);
				} else if ("version".compareToIgnoreCase(temp) == 0) {
					version = WbxmlEncoder.getText((Element) node);
				} else if ("not_support_more_data".compareToIgnoreCase(temp) == 0) {
					// As in the parent, the presence of a not_support_* element alone clears the
					// flag, whatever its text.
					supportMoreData = false;
				} else if ("not_support_number_of_change"
						.compareToIgnoreCase(temp) == 0) {
					supportNumberOfChange = false;
				} else if ("not_support_max_pkg_size".compareToIgnoreCase(temp) == 0) {
					supportMaxPkgSize = false;
				} else if ("not_support_max_obj_size".compareToIgnoreCase(temp) == 0) {
					supportMaxObjSize = false;
				} else if ("max_pkg_size".compareToIgnoreCase(temp) == 0) {
					String tt = WbxmlEncoder.getText((Element) node);
					// Integer.parseInt throws on non-numeric text, and the catch below turns that
					// into false after earlier fields were already set.
					maxPkgSize = Integer.parseInt(tt);
				} else if ("max_obj_size".compareToIgnoreCase(temp) == 0) {
					String tt = WbxmlEncoder.getText((Element) node);
					maxObjSize = Integer.parseInt(tt);
				} else if ("content".compareToIgnoreCase(temp) == 0) {
					contentType = WbxmlEncoder.getText((Element) node);
				} else if ("syncml_server_object".compareToIgnoreCase(temp) == 0) {
					String text = WbxmlEncoder.getText((Element) node);
					serverObject = WbxmlEncoder.hexToBytes(text);
				} else if ("sync_ml_guid".compareToIgnoreCase(temp) == 0) {
					guid = WbxmlEncoder.getText((Element) node);
				} else if ("sync_ml_channel".compareToIgnoreCase(temp) == 0) {
					String text = WbxmlEncoder.getText((Element) node);
					channel = Integer.parseInt(text);
				} else if ("max_obex_pkg_size".compareToIgnoreCase(temp) == 0) {
					String tt = WbxmlEncoder.getText((Element) node);
					maxObexPkgSize = Integer.parseInt(tt);
				} else if ("obex_connect_target".compareToIgnoreCase(temp) == 0) {
					obexConnectTarget = WbxmlEncoder.getText((Element) node);
				} else if ("obex_select_service_type".compareToIgnoreCase(temp) == 0) {
					obexSelectServiceType = WbxmlEncoder.getText((Element) node);
				} else if ("obex_content_type".compareToIgnoreCase(temp) == 0) {
					obexContentType = WbxmlEncoder.getText((Element) node);
				} else if ("alert_status".compareToIgnoreCase(temp) == 0) {
					alertStatus = WbxmlEncoder.getText((Element) node);
				} else if ("include_ctcap".compareToIgnoreCase(temp) == 0) {
					includeCtcap = true;
				} else if ("pcsuite_who".compareToIgnoreCase(temp) == 0) {
					pcsuiteWho = WbxmlEncoder.getText((Element) node);
				} else if ("pcsuite_target".compareToIgnoreCase(temp) == 0) {
					String text = WbxmlEncoder.getText((Element) node);
					pcsuiteTarget = WbxmlEncoder.hexToBytes(text);
				} else if ("pcsuite_capability_type".compareToIgnoreCase(temp) == 0) {
					pcsuiteCapabilityType = WbxmlEncoder.getText((Element) node);
				} else if ("syncml_format".compareToIgnoreCase(temp) == 0) {
					syncmlFormat = WbxmlEncoder.getText((Element) node);
				} else if ("IsSNE".compareToIgnoreCase(temp) == 0) {
					// Only this element distinguishes the override's parsing from the parent's.
					sneId = WbxmlEncoder.getText((Element) node);
				}
			}

			engine.setIncludeCTCap(includeCtcap);
			engine.setStatusCode(alertStatus);

			engine.getState().setSupportsEvents(supportMoreData);
			engine.getState().setSupportsContacts(supportNumberOfChange);
			engine.getState().setMaxMsgSize(maxPkgSize);
			engine.getState().setMaxObjSize(maxObjSize);
			engine.getState().setSessionId(contentType);
			engine.getState().setFinished(supportMaxPkgSize);
			engine.getState().setInProgress(supportMaxObjSize);
			// sneId is applied last, after the same state settings the parent pushes.
			engine.getState().setServerUri(sneId);

			writer.setMaxLength(maxObexPkgSize);
			// OBEX version 1.0
			writer.setVersion((byte) 16);

		} catch (Exception exception) {
			return false;
		} finally {
			// The asset stream is closed on success and failure alike, and errors on close are
			// ignored.
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
		}

		return true;
	}

}
