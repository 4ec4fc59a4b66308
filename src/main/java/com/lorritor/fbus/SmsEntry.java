/*
 * Holds one SMS message for export. setSingle or setFromList fills it, using the owning
 * NokiaObexSMS to derive a location and a text value from a file name. writeTo then stores it in
 * an ItemStore as one ItemRecord with numbered fields.
 */
package com.lorritor.fbus;

import java.util.ArrayList;

import com.lorritor.atparser.sms.pdu.SmsDetail;
import com.lorritor.atparser.sms.pdu.SmsPdu;
import com.lorritor.data.ItemField;
import com.lorritor.data.ItemRecord;
import com.lorritor.data.ItemStore;

class SmsEntry {
	final NokiaObexSMS sms;
	public String text;
	public ArrayList recipients;
	public String address;
	public int kind;
	public int location;
	public boolean hasExtra;
	public int extraFirst;
	public int extraThird;
	public int extraSecond;
	
	public SmsEntry(NokiaObexSMS section) {
		sms = section;
		text = "";
		recipients = new ArrayList();
		address = "";
		kind = 2;
		location = 0;
		hasExtra = false;
		// -1 marks that no segment information has been set. writeTo still writes the value.
		extraFirst = -1;
		extraThird = 0;
		extraSecond = 0;
	}
	
	public void setSingle(int type, String recipient, String addrs, String fname) {
		kind = type;
		recipients.clear();
		// The recipient list is replaced, not extended, so the entry ends up with exactly one
		// recipient.
		recipients.add(recipient);
		address = addrs;
		location = sms.isMultipart(fname);
		text = sms.convertTimestamp(fname);
	}
	
	public void setFromList(int type, ArrayList names, SmsPdu details, String fname) {
		kind = type;
		recipients.clear();
		recipients.addAll(names);
		address = details.getBody();
		location = sms.isMultipart(fname);
		text = sms.convertTimestamp(fname);
		SmsDetail p = details.getDetail();
		if( p != null ) {
			hasExtra = true;
			extraFirst = p.segmentInfo.reference;
			extraThird = p.segmentInfo.total;
			extraSecond = p.segmentInfo.current;
			// pendingIndex is shared state on the owning sms. The first segmented message records
			// its reference. A later message with a different reference, arriving while combining
			// is enabled, replaces the recorded reference and turns combining off.
			if( -1 == sms.pendingIndex) {
				sms.pendingIndex = extraFirst;
			} else if( sms.combineEnabled && sms.pendingIndex != extraFirst ) {
				sms.pendingIndex = extraFirst;
				sms.combineEnabled = false;
			}
		}
	}
	
	public void writeTo(ItemStore item) {
		ItemRecord rec = new ItemRecord();
		if( text.length() > 0 ) {
			rec.addStringField(5, text);
		}
		if( null != recipients && recipients.size() > 0 ) {
			int m = recipients.size();
			// The recipients are nested as children of one parent field with id 3 and an empty
			// value, one child for each recipient.
			ItemField f = new ItemField(Integer.valueOf(3), "");
			for(int i=0; i < m; i++) {
				f.addChild(new ItemField(Integer.valueOf(3), (String)recipients.get(i)));
			}
			rec.addItemField(f);
		}
		if( address.length() > 0 ) {
			rec.addStringField(7, address);
		}
		// kind, location and the three segment values are always written, even without segment
		// detail, in which case they are -1, 0 and 0.
		rec.addIntField(2, kind);
		rec.addIntField(1, location);
		rec.addIntField(999001, extraFirst);
		rec.addIntField(999002, extraSecond);
		rec.addIntField(999003, extraThird);
		item.addItem(rec);
	}
}
