/*
 * SyncML handler for contacts and events: it builds the outgoing SyncHdr and the anchor Alert from
 * SyncSession state and answers an incoming Alert with a Status queued into responses. Command IDs
 * come from the shared nextCmdId counter, which is incremented once per built command. The session
 * mode picks the contacts (0) or events (1) URIs, both when building the Alert and when judging an
 * incoming Alert's target.
 */
package com.lorritor.sync;

import com.lorritor.xml.XmlElement;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SyncMlEvents extends SyncMLParser {

    @Override
    protected XmlElement buildSyncHdr() {
        XmlElement dataSynchdr = new XmlElement();
        dataSynchdr.setName("SyncHdr");

        dataSynchdr.addChild("VerDTD", state.getDtdVersion());
        dataSynchdr.addChild("VerProto", state.getProtoVersion());
        dataSynchdr.addChild("SessionID", state.getNonce());
        dataSynchdr.addChild("MsgID", Integer.toString(state.getMsgCounter()));

        XmlElement target = dataSynchdr.addNamedChild("Target");
        XmlElement source = dataSynchdr.addNamedChild("Source");

        // Target and source are swapped relative to the stored header values, so the reply goes
        // back to the peer.
        target.addChild("LocURI", state.getSourceUri());
        source.addChild("LocURI", state.getTargetUri());

        // finished is set when the peer's header carried MaxMsgSize; the stored, possibly lowered,
        // limit is then sent back.
        if (state.isFinished()) {
            XmlElement meta = dataSynchdr.addNamedChild("Meta");
            meta.addChild("MaxMsgSize", Integer.toString(state.getMaxMsgSize()))
                    .addAttribute("xmlns", "syncml:metinf");



        }

        // A Cred block is added only when a non-empty name is set, and its Data is a fixed literal
        // that does not depend on the name.
        if (state.getName() != null && state.getName().length() > 0) {
            XmlElement cred = dataSynchdr.addNamedChild("Cred");

            XmlElement meta2 = cred.addNamedChild("Meta");

            meta2.addChild("Type", "syncml:auth-basic").addAttribute("xmlns", "syncml:metinf");
            meta2.addChild("Format", "b64").addAttribute("xmlns", "syncml:metinf");
            cred.addChild("Data", "Og==");
        }
        // The nonce is embedded in the response URI, e.g. nonce "abc" gives /Sync?sessionid=abc.
        dataSynchdr.addChild("RespURI", String.format("/Sync?sessionid=%s", state.getNonce()));

        return dataSynchdr;
    }

    @Override
    protected XmlElement buildAnchorAlert() {
        XmlElement alert = new XmlElement("Alert");
        alert.addChild("CmdID", Integer.toString(nextCmdId++));
        alert.addChild("Data", "201");

        XmlElement item = alert.addNamedChild("Item");
        XmlElement target = item.addNamedChild("Target");
        XmlElement source = item.addNamedChild("Source");

        String deviceUri = "./Contact";
        String serviceUri = "contacts";

        if (state.getMode() == 1) {
            deviceUri = "./Calendar";
            serviceUri = "events";
        }
        target.addChild("LocURI", deviceUri);
        source.addChild("LocURI", serviceUri);

        XmlElement meta = item.addNamedChild("Meta");
        XmlElement anchor = meta.addNamedChild("Anchor");
        anchor.addAttribute("xmlns", "syncml:metinf");


        // The Z pattern letter adds the zone offset such as +0100, so Next takes the form
        // yyyyMMddTHHmmss followed by that offset.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HHmmssZ");

        anchor.addChild("Next", df.format(new Date()).replace(" ", "T"));
        // The Meta Type carries the stored sessionId value.
        meta.addChild("Type", state.getSessionId()).addAttribute("xmlns", "syncml:metinf");;

        return alert;

    }

    @Override
    protected boolean parseAlert(XmlElement e) {
        // Stays false when CmdID is missing or a LocURI or Next is absent under a present parent;
        // those early returns drop the Status without queuing it.
        boolean result = false;
        XmlElement cmdId = e.findChild("CmdID");

        if (cmdId != null) {
            XmlElement status = new XmlElement("Status");
            status.addChild("CmdID", Integer.toString(nextCmdId++));
            status.addChild("MsgRef", Integer.toString(state.getMsgCounter()));
            status.addChild("CmdRef", cmdId.getText());
            status.addChild("Cmd", "Alert");

            XmlElement enode = e.findChild("Data");

            if (enode != null) {
                state.putParam("Alert", enode.getText());
            }

            XmlElement item = e.findChild("Item");

            if (item != null) {
                XmlElement target = item.findChild("Target");

                if (target != null) {
                    enode = target.findChild("LocURI");

                    if (enode == null) {
                        return result;
                    }
                    state.setDeviceId(enode.getText());
                    status.addChild("TargetRef", enode.getText());

                }

                enode = item.findChild("Source");

                if (enode != null) {
                    enode = enode.findChild("LocURI");

                    if (enode == null) {
                        return result;
                    }
                    state.setServerId(enode.getText());
                    status.addChild("SourceRef", enode.getText());

                }

                enode = item.findChild("Meta");

                if (enode != null) {
                    XmlElement meta = enode;
                    int maxObjSize = 0;
                    enode = enode.findChild("Anchor");

                    if (enode != null) {
                        enode = enode.findChild("Next");

                        if (enode == null) {
                            return result;
                        }
                        XmlElement respMeta = status.addNamedChild("Item")
                                                .addNamedChild("Data")
                                                .addNamedChild("Anchor");
                        respMeta.addAttribute("xmlns", "syncml:metinf");

                        respMeta.addChild("Next", enode.getText());
                    }

                    // MaxObjSize can only lower the stored limit and marks the session in
                    // progress.
                    enode = meta.findChild("MaxObjSize");

                    if (enode != null) {
                        maxObjSize = Integer.parseInt(enode.getText());
                        state.setMaxObjSize(maxObjSize);
                        state.setInProgress(true);
                    }

                }

            }
            // This check also runs for an Alert without an Item, using whatever deviceId an
            // earlier Alert stored (initially ""); "contacts" in mode 0 or "events" in mode 1,
            // ignoring case, gets "200".
            if (("contacts".equalsIgnoreCase(state.getDeviceId()) && state.getMode() == 0) ||
                ("events".equalsIgnoreCase(state.getDeviceId()) && state.getMode() == 1)) {

                status.addChild("Data", "200");
            }
            else {
                status.addChild("Data", statusCode);
            }

            responses.add(status);
            // Raising resultCode to at least 10 stops later headers from overwriting session
            // values in parseSyncHdr.
            if (state.getResultCode() < 10) {
                state.setResultCode(10);
            }

            result = true;
        }

        return result;
    }
}
