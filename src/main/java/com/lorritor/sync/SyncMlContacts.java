/*
 * SyncML session handler variant built on SyncMlEvents that uses a SamItemStorage, so every
 * received Add item is handed on at once. parseSyncHdr checks the incoming header, copies message
 * and session values into the SyncSession and queues a Status; parseAlert and parseAdd likewise
 * queue Status elements into responses, each numbered from nextCmdId. buildSyncHdr and
 * buildAnchorAlert create the outgoing header and the anchor Alert from the values that the parse
 * methods stored in state. The session mode chooses between the contacts paths (0) and the
 * schedules paths (1).
 */
package com.lorritor.sync;

import com.lorritor.xml.XmlElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SyncMlContacts extends SyncMlEvents {
    /*
    constructor
    */
    public SyncMlContacts() {
        // statusCode is the Status data used when an Alert names an unexpected target; resultCode
        // 0 marks that no Alert has been handled yet.
        lastError = "";
        includeCTCap = false;
        statusCode = "508";
        devInfElement = null;
        nextCmdId = 1;
        session = new SamItemStorage();
        state = new SyncSession();
        responses = new ArrayList();
        state.setResultCode(0);
    }

    @Override
    protected boolean parseSyncHdr(XmlElement sync) {
        boolean result = true;




        // Each of these elements is required; a missing one returns false before any state is
        // changed or Status queued.
        XmlElement verDTD = sync.findChild("VerDTD");
        if (verDTD == null) {
            return false;
        }
        XmlElement verProto = sync.findChild("VerProto");
        if (verProto == null) {
            return false;
        }
        XmlElement sessionId = sync.findChild("SessionID");
        if (sessionId == null) {
            return false;
        }
        XmlElement target = sync.findChild("Target");
        if (target == null) {
            return false;
        }
        XmlElement source = sync.findChild("Source");
        if (source == null) {
            return false;
        }
        XmlElement msgId = sync.findChild("MsgID");
        if (msgId == null) {
            return false;
        }
        XmlElement targetLocURI = target.findChild("LocURI");
        if (targetLocURI == null) {
            return false;
        }
        XmlElement sourceLocURI = source.findChild("LocURI");
        if (sourceLocURI == null) {
            return false;
        }
        
        // Integer.parseInt throws NumberFormatException on a non-numeric MsgID.
        state.setMsgCounter(Integer.parseInt(msgId.getText()));
        
        // session values are only taken from the first header
        if (state.getResultCode() == 0) {
            state.setDtdVersion(verDTD.getText());
            state.setProtoVersion(verProto.getText());
            state.setNonce(sessionId.getText());

            state.setSourceUri(source.findChild("LocURI").getText());
            state.setTargetUri(target.findChild("LocURI").getText());
        }
        
        // The header is acknowledged with CmdRef 0, echoing the incoming MsgID and both LocURIs.
        XmlElement status = new XmlElement("Status");
        status.addChild("CmdID", Integer.toString(nextCmdId++));
        status.addChild("MsgRef", msgId.getText());
        status.addChild("CmdRef", Integer.toString(0));
        status.addChild("Cmd", "SyncHdr");
        status.addChild("TargetRef", targetLocURI.getText());
        status.addChild("SourceRef", sourceLocURI.getText());
        status.addChild("Data", "212");

        responses.add(status);

        XmlElement meta = sync.findChild("Meta");

        // A MaxMsgSize in the header can only lower the stored limit, and it sets finished so that
        // buildSyncHdr adds Meta MaxMsgSize to the reply.
        if (meta != null) {
            XmlElement data = meta.findChild("MaxMsgSize");

            if (data != null) {
                state.setMaxMsgSize(Integer.parseInt(data.getText()));
                state.setFinished(true);
            }
        }

        // True whenever all required elements were present.
        return result;
        
    }


    @Override
    protected XmlElement buildSyncHdr() {
        XmlElement sync = new XmlElement();
        sync.setName("SyncHdr");
        
        sync.addChild("VerDTD", state.getDtdVersion());
        sync.addChild("VerProto", state.getProtoVersion());
        sync.addChild("SessionID", state.getNonce());
        sync.addChild("MsgID", Integer.toString(state.getMsgCounter()));
        
        XmlElement target = sync.addNamedChild("Target");
        XmlElement source = sync.addNamedChild("Source");

        // The stored source URI becomes the reply's target, sending it back to the header's
        // sender; the source is a fixed local address.
        target.addChild("LocURI", state.getSourceUri());
        source.addChild("LocURI", "http://localhost/Sync");
    
        if (state.isFinished()) {
            XmlElement meta = sync.addNamedChild("Meta");

            meta.addChild("MaxMsgSize", Integer.toString(state.getMaxMsgSize()))
                    .addAttribute("xmlns", "syncml:metinf");
        }

        return sync;
    }


    @Override
    protected boolean parseAdd(XmlElement e) {
        boolean result = true;
        String responseType = null;
        
        XmlElement cmdId = e.findChild("CmdID");
        XmlElement meta = e.findChild("Meta");
    
        if (meta != null) {
            XmlElement type = meta.findChild("Type");
            
            if (type != null) {
                responseType = type.getText();
            }
        }
        
        ArrayList  items = e.findChildren("Item");
        
        // A missing CmdID or Item list fails before any Status is queued.
        if (cmdId == null || items == null) {
            return false;
        }
        
        int  l = items.size();
        
        // One Status per Item, all pointing at the same Add CmdID; an Item without Data still gets
        // a Status but sends nothing to storage.
        for (int i = 0; i < l; i++) {
            
            XmlElement status = new XmlElement("Status");
            status.addChild("CmdID", Integer.toString(nextCmdId++));
            status.addChild("MsgRef", Integer.toString(state.getMsgCounter()));
            status.addChild("CmdRef", cmdId.getText());
            status.addChild("Cmd", "Add");
            status.addChild("Data", "201");
            XmlElement data = ((XmlElement)items.get(i)).findChild("Data");
            
            if (data != null) {
                boolean encoded = false;
                String encoding = data.getAttribute("coding");
                
                if (encoding != null) {
                    // Only the exact attribute value "binhex" marks content as encoded, which
                    // makes SyncItem.getContent hex-decode it.
                    encoded = "binhex".compareTo(encoding) == 0;
                }
                String content = data.getText();
                // Status 1 with truncated false makes SamItemStorage create a complete item and
                // deliver it; the Meta Type text, which may be null, is passed as refId for the
                // storage filter.
                session.onDataReceived(responseType, 1, content,null,null,false,encoded);
            }
            
            responses.add(status);
        }
        
        return result;
    }


@Override
protected XmlElement  buildAnchorAlert() {
        XmlElement alert = new XmlElement("Alert");
        alert.addChild("CmdID", Integer.toString(nextCmdId++));
        alert.addChild("Data", "201");

        XmlElement item = alert.addNamedChild("Item");
        XmlElement target = item.addNamedChild("Target");
        XmlElement source = item.addNamedChild("Source");

        // Mode 1 switches to the schedules paths; any other mode uses the contacts paths.
        String deviceUri = "./contacts";
        String serviceUri = "./Contacts";

        if (state.getMode() == 1) {
            deviceUri = "./schedules";
            serviceUri = "./Schedule";
        }
        target.addChild("LocURI", deviceUri);
        source.addChild("LocURI", serviceUri);

        XmlElement meta = item.addNamedChild("Meta");
        XmlElement anchor = meta.addNamedChild("Anchor");
        anchor.addAttribute("xmlns", "syncml:metinf");


        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HHmmss");
        anchor.addChild("Last", "00000000T000000Z");
        // The current local time formatted as yyyyMMdd HHmmss has its space replaced by T and Z
        // appended, giving yyyyMMddTHHmmssZ.
        anchor.addChild("Next", df.format(new Date()).replace(" ", "T") + "Z");

        return alert;

}

@Override
protected boolean parseAlert(XmlElement e) {
        // Stays false when CmdID is missing or a LocURI or Next is absent under a present parent;
        // those early returns drop the partly built Status without queuing it.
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
                    // deviceId is the Alert's target LocURI, matched further down against the mode
                    // to pick the Status data.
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

                // Case-insensitive match: "./contacts" in mode 0 or "./Schedule" in mode 1 gets
                // "200", anything else gets statusCode; an Alert without an Item gets no Data
                // element at all.
                if (("./contacts".equalsIgnoreCase(state.getDeviceId()) && state.getMode() == 0) ||
                    ("./Schedule".equalsIgnoreCase(state.getDeviceId()) && state.getMode() == 1)) {

                    status.addChild("Data", "200");
                }
                else {
                    status.addChild("Data", statusCode);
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
                        // Echoes the peer's Next anchor inside Item/Data/Anchor, then adds a Mem
                        // block with fixed free-memory values beside it.
                        XmlElement respMeta = status.addNamedChild("Item")
                                                .addNamedChild("Data")
                                                .addNamedChild("Anchor");
                        respMeta.addAttribute("xmlns", "syncml:metinf");

                        respMeta.addChild("Next", enode.getText());

                        {
                            XmlElement mem = status.findChild("Item").findChild("Data").addNamedChild("Mem");
                            mem.addAttribute("xmlns", "syncml:metinf");
                            mem.addChild("FreeMem", "2147483647");
                            mem.addChild("FreeID", "939");
                        }
                    }

                    // MaxObjSize can only lower the stored limit and marks the session in
                    // progress; a non-numeric value throws from parseInt.
                    enode = meta.findChild("MaxObjSize");

                    if (enode != null) {
                        maxObjSize = Integer.parseInt(enode.getText());
                        state.setMaxObjSize(maxObjSize);
                        state.setInProgress(true);
                    }

                }

            }


            responses.add(status);
            // Raising resultCode to at least 10 makes later headers skip the session-value copy in
            // parseSyncHdr, which only happens while resultCode is 0.
            if (state.getResultCode() < 10) {
                state.setResultCode(10);
            }

            result = true;
        }

        return result;
    }
}
