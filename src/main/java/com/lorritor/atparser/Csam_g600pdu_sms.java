/*
 * Turns an extracted SMS body into four results: segment reference, current segment, total
 * segments and text. For coding values "1", "32" and "36" the raw content is passed through as
 * segment 0 of 1. Otherwise the hex content gets a fixed PDU header and a length byte, is
 * converted to bytes and is decoded by SmsPdu. If that decode fails, the raw content is again
 * returned as segment 0 of 1. parse returns false only when fewer than three fields are extracted.
 */
package com.lorritor.atparser;

import android.text.format.Time;

import com.lorritor.atparser.sms.pdu.SmsDetail;
import com.lorritor.atparser.sms.pdu.SmsPdu;
import com.lorritor.log.LorriTorLog;

import java.util.ArrayList;

class Csam_g600pdu_sms extends ParserBase {

    public Csam_g600pdu_sms() {}

    @Override
    public boolean parse(ArrayList<String> extracted) {

        //parse pdu sms content
        if (extracted.size() < 3) return false;

        String content16 = extracted.get(0);
        // The reported length is compared below with the trimmed hex length to choose between the
        // two header variants; a non-numeric value throws before any result is added.
        int contentLength = Integer.parseInt(extracted.get(1));
        String strdcs = extracted.get(2);

        if (strdcs.equalsIgnoreCase("1") || strdcs.equalsIgnoreCase("36") || strdcs.equalsIgnoreCase("32")) { //utf-8
            Integer long_type = -1;
            Integer total_seg = 1;
            Integer current_seg = 0;

            results.add(new NamedList(long_type.toString()));
            results.add(new NamedList(current_seg.toString()));
            results.add(new NamedList(total_seg.toString()));
            results.add(new NamedList(content16));
            return true;
        }

        String content = content16.trim();
        // The default length counts 7-bit characters packed in the hex: hex chars / 2 gives
        // octets, then * 8 / 7 gives septets, in integer division; for example 14 hex chars give 7
        // octets, and 56 / 7 gives 8.
        int sclDefault = content.length()/2*8/7;

        // fixed PDU header put in front of the user data so the decoder can read it
        String decodeheader = "0891683108200105F051000B8131050000" +  "00F00000FF";
        // When the reported length differs from the trimmed hex length, the second header variant
        // is used, which differs in one byte. The length becomes the plain octet count, for
        // example 20 hex chars give 10.
        if (contentLength != content.length()) {
            sclDefault = content.length()/2;
            decodeheader = "0891683108200105F051000B8131050000" +  "00F00008FF";
        }

        // The length goes in as two uppercase hex digits, so 8 becomes "08"; a value above 255
        // would add a third digit and shift the user data.
        decodeheader += String.format("%02X", sclDefault);
        String pduHex = decodeheader + content;

        try {

            ArrayList<String> tmp16arr = new ArrayList<String>();
            int idx = 0;
            int idx2 = 2;
            // Splits pduHex into two-character pairs. The loop stops only when idx equals the
            // length, so an odd-length string makes substring throw; the exception lands in the
            // catch below.
            do {
                tmp16arr.add(pduHex.substring(idx, idx2));
                idx += 2;
                idx2 += 2;
            } while (idx != pduHex.length());

            ArrayList<Byte> tmpbytearr = new ArrayList<Byte>();
            for (int i=0; i < tmp16arr.size(); i++)
            {
                // A pair that is not hex makes parseInt throw into the catch. Values 0x80–0xFF
                // wrap to negative bytes on the cast, which keeps the same bit pattern.
                tmpbytearr.add((byte)Integer.parseInt(tmp16arr.get(i), 16));
            }

            byte[] byteArray = new byte[tmpbytearr.size()];
            for (int i=0; i< tmpbytearr.size(); i++)
            {
                byteArray[i] = tmpbytearr.get(i);
            }

            // Defaults for an unsegmented message: reference -1 and segment 0 of 0.
            Integer long_type = -1;
            Integer total_seg = 0;
            Integer current_seg = 0;

            SmsPdu pdu = SmsPdu.fromBytes(byteArray);
            String mobileno =pdu.getNumber();
            String tbody = pdu.getBody();
            long smstime = pdu.getTimestamp();
            String sms_time = "";
            // A timestamp of 0 is taken as absent, so sms_time stays empty; sms_time is only
            // logged and is not among the results.
            if (smstime != 0)
            {
                Time tm = new Time("UTC");
                tm.set(smstime);
                sms_time = tm.format2445();
            }

            LorriTorLog.logDebug("se sms", "sms number:" + mobileno + "sms time" + sms_time + "sms content" + tbody);
            SmsDetail info = pdu.getDetail();
            // Segment info is present only for concatenated messages, and its values replace the
            // defaults.
            if(info != null && info.segmentInfo != null)
            {
                long_type = info.segmentInfo.reference;
                total_seg = info.segmentInfo.total;
                current_seg = info.segmentInfo.current;
                LorriTorLog.logWarn("long sms", String.format("long sms:%d (%d/%d)", long_type, current_seg, total_seg));
            }

            // Results come in the same order as in the pass-through branch and the catch branch:
            // reference, current, total, body.
            results.add(new NamedList(long_type.toString()));
            results.add(new NamedList(current_seg.toString()));
            results.add(new NamedList(total_seg.toString()));
            results.add(new NamedList(tbody));

        } catch (Exception e) {
            // Any failure in pairing, hex parsing or decoding falls back to the raw content as
            // segment 0 of 1 with reference -1, and parse still returns true.
            e.printStackTrace();
            LorriTorLog.logWarn("pdu sms", "err -> try utf8");
            results.add(new NamedList(String.valueOf(-1)));
            results.add(new NamedList("0"));
            results.add(new NamedList("1"));
            results.add(new NamedList(content16));
        }
        return true;
    }
}
