/*
 * Decodes one extracted field holding a header line, CRLF, and then a hex PDU, into six results:
 * number, timestamp, segment reference, current segment, total segments and body. The hex after
 * the first CRLF is joined into one string, turned into bytes and handed to SmsPdu. A missing
 * field or no CRLF returns false; a decode error also returns false and adds nothing.
 */
package com.lorritor.atparser;

import android.text.format.Time;

import com.lorritor.atparser.sms.pdu.SmsDetail;
import com.lorritor.atparser.sms.pdu.SmsPdu;
import com.lorritor.log.LorriTorLog;

import java.util.ArrayList;

class Cse_pdu_sms extends ParserBase {

    public Cse_pdu_sms() {}

    @Override
    public boolean parse(ArrayList<String> extracted) {

        //parse pdu sms content
        String mobileno;
        String sms_time;
        String tbody;
        if (extracted.size() >= 1) {
            String pdu_with_prefix = extracted.get(0);

            int crlf_index = pdu_with_prefix.indexOf("\r\n");
            if (-1 == crlf_index)
                return false;

            String header = pdu_with_prefix.substring(0, crlf_index);
            // Everything after the first CRLF is PDU hex; the next line removes later CRLFs so
            // that hex split over several lines joins up.
            String content16 = pdu_with_prefix.substring(crlf_index + 2);

            content16 = content16.replace("\r\n", "");

            try {
            ArrayList<String> tmp16arr = new ArrayList<String>();

            int idx = 0;
            int idx2 = 2;
            // Pairing runs inside the try, so hex that is empty, of odd length or not hex makes
            // parse return false.
            do {
                tmp16arr.add(content16.substring(idx, idx2));
                idx += 2;
                idx2 += 2;
            } while (idx != content16.length());

            ArrayList<Byte> tmpbytearr = new ArrayList<Byte>();
            for (int i = 0; i < tmp16arr.size(); i++)
            {
                // Radix-16 parsing of each pair; values 0x80–0xFF wrap to negative bytes on the
                // cast, which keeps the bit pattern.
                tmpbytearr.add((byte)Integer.parseInt(tmp16arr.get(i), 16));
            }

            byte[] byteArray = new byte[tmpbytearr.size()];
            for (int i = 0; i < tmpbytearr.size(); i++)
            {
                byteArray[i] = tmpbytearr.get(i);
            }

            // Defaults for an unsegmented message: reference -1 and segment 0 of 0.
            Integer long_type = -1;
            Integer total_seg = 0;
            Integer current_seg = 0;

                SmsPdu pdu = SmsPdu.fromBytes(byteArray);
                mobileno = pdu.getNumber();
                tbody = pdu.getBody();

                // A null or empty body is replaced by a single space, so the body result is never
                // empty.
                if (tbody == null || tbody.length() == 0) {  //add a blank
                    LorriTorLog.logWarn("se sms", "sms content null or blank");
                    tbody = " ";
                }

                long smstime = pdu.getTimestamp();
                sms_time = "";
                // A timestamp of 0 is taken as absent and gives an empty time result; otherwise
                // the time is formatted with format2445 in UTC.
                if (smstime != 0) {
                    Time tm = new Time("UTC");
                    tm.set(smstime);
                    sms_time = tm.format2445();
                }

                LorriTorLog.logDebug("se sms", "sms number:" + mobileno + "\nsms time:" + sms_time + "\nsms content:" + tbody);
                SmsDetail info = pdu.getDetail();
                // Segment info is present only for concatenated messages, and its values replace
                // the defaults.
                if (info != null && info.segmentInfo != null) {
                    long_type = info.segmentInfo.reference;
                    total_seg = info.segmentInfo.total;
                    current_seg = info.segmentInfo.current;
                    LorriTorLog.logInfo("long sms", String.format("long sms:%d (%d/%d)", long_type, current_seg, total_seg));
                }

                // Number and time come first, so the numbered fields below sit at overall
                // positions 2 to 5.
                results.add(new NamedList(mobileno));
                results.add(new NamedList(sms_time));
                results.add(new NamedList(long_type.toString())); //0
                results.add(new NamedList(current_seg.toString())); //1
                results.add(new NamedList(total_seg.toString())); //2
                results.add(new NamedList(tbody)); //3
            }
            catch (Exception e) {
                // On a decode error nothing is added and parse returns false.
                LorriTorLog.logError("pdu sms", "err");
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }
}
