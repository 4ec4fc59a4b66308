/*
 * Turns vMessage text into fields of an ItemRecord, with parse as the entry point. parse cuts
 * sections out of a StringBuffer copy in a fixed order. vCards that end before the body go through
 * VCardParser and copyLabeledProperties, then the VBODY block goes to parseBody, then the VENV
 * block is dropped and the remaining lines go to parseHeaders. Cutting each section first keeps
 * its lines out of later searches and out of the header pass.
 */
package com.lorritor.vxx.parser;

import com.lorritor.data.ItemField;
import com.lorritor.data.ItemRecord;
import com.lorritor.log.LorriTorLog;
import com.lorritor.vcard.ParseConfig;
import com.lorritor.vcard.codec.VCardParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;

public class VMessageParser {
    /**
     * Gathers each qualifying vCard value as a child of one new field whose own value is empty.
     * That field is added to the vMessage record only if it got at least one child, so a vCard
     * with nothing qualifying leaves the record unchanged.
     */
    private void copyLabeledProperties(ItemRecord item_vcard, ItemRecord item_vmessage, boolean is_gprop) {
        ItemField outer = new ItemField();

        outer.setStringValue(3, "");
        boolean added = false;

        for (Enumeration keys = item_vcard.itemsByType.keys(); keys.hasMoreElements(); ) {
            Integer outerKey = (Integer) keys.nextElement();
            ArrayList<ItemField> list = (ArrayList) item_vcard.itemsByType.get(outerKey);
            int i = 0;

            for (int c = list.size(); i < c; ++i) {
                ItemField inner = list.get(i);

                // only non-empty fields with a type code in 100..999 are copied
                if ((inner.type <= 0 || inner.type > 99) && inner.type > 99 && inner.type <= 999 && inner.value.length() > 0) {
                    ItemField label = new ItemField();

                    label.setStringValue(3, inner.value);
                    outer.addChild(label);
                    added = true;
                }
            }
        }

        if (added) {
            item_vmessage.addItemField(outer);
        }

    }

    /**
     * Splits each line at its first colon, so the value keeps any later colons. Lines with no
     * colon or a leading one are skipped, as are keys with no entry in messagePropertyCodes.
     */
    private void parseHeaders(ParseConfig config, String vHeader, ItemRecord item) {
        String[] lines = vHeader.split("\n");

        for (int i = 0; i < lines.length; ++i) {
            int on = lines[i].indexOf(":");

            if (on > 0) {
                String key = lines[i].substring(0, on);
                String val = lines[i].substring(on + 1);
                Object type = config.messagePropertyCodes.get(key);

                if (type != null) {
                    int mid;

                    // Only exactly READ is stored as "0"; any other status, including lower case,
                    // becomes "1".
                    if (key.compareTo("X-IRMC-STATUS") == 0) {
                        if (val.compareTo("READ") == 0) {
                            item.addStringField((Integer) type, String.valueOf(0));
                        } else {
                            item.addStringField((Integer) type, String.valueOf(1));
                        }
                    } else if (key.compareTo("X-IRMC-BOX") == 0) {
                        if (val.compareTo("OUTBOX") == 0) {
                            item.addStringField((Integer) type, String.valueOf(0));
                        } else if (val.compareTo("INBOX") == 0) {
                            item.addStringField((Integer) type, String.valueOf(1));
                        } else if (val.compareTo("DRAFT") == 0) {
                            item.addStringField((Integer) type, String.valueOf(2));
                        } else if (val.compareTo("SENT") == 0) {
                            item.addStringField((Integer) type, String.valueOf(3));
                        } else {
                            item.addStringField((Integer) type, String.valueOf(1));
                        }
                    } else {
                        mid = ((Integer) type).intValue();
                        item.addStringField(mid, val);
                    }
                }
            }
        }

    }

    /**
     * Returns true once a Date: label with a newline somewhere after it is found, even if no body
     * text follows. Returns false if either is missing or the body cannot be re-encoded.
     */
    private boolean parseBody(ParseConfig config, String vprop, ItemRecord itemVMessage) {
        int mid = vprop.indexOf("Date:");

        if (mid >= 0) {
            int kparts = mid + "Date:".length();
            int startIndex = vprop.indexOf("\n", kparts);

            if (startIndex > 0) {
                String fparts;

                if (!config.hasXNokDt) {
                    // Expects day.month.year hour:minute:second right after the colon. Dots become
                    // colons so dparts holds day, month, year, which are reordered to
                    // yyyyMMddTHHmmss, with a Z when dateIsUtc is set. A value that does not fit,
                    // such as one with a leading space, throws from array indexing or
                    // Integer.parseInt, and nothing here catches it.
                    String[] parts = vprop.substring(kparts, startIndex).split(" ");
                    String[] dparts = parts[0].replace('.', ':').split(":");
                    String[] tparts = parts[1].split(":");

                    fparts = config.dateIsUtc ? String.format("%04d%02d%02dT%02d%02d%02dZ", new Object[]{Integer.valueOf(Integer.parseInt(dparts[2])), Integer.valueOf(Integer.parseInt(dparts[1])), Integer.valueOf(Integer.parseInt(dparts[0])), Integer.valueOf(Integer.parseInt(tparts[0])), Integer.valueOf(Integer.parseInt(tparts[1])), Integer.valueOf(Integer.parseInt(tparts[2]))}) : String.format("%04d%02d%02dT%02d%02d%02d", new Object[]{Integer.valueOf(Integer.parseInt(dparts[2])), Integer.valueOf(Integer.parseInt(dparts[1])), Integer.valueOf(Integer.parseInt(dparts[0])), Integer.valueOf(Integer.parseInt(tparts[0])), Integer.valueOf(Integer.parseInt(tparts[1])), Integer.valueOf(Integer.parseInt(tparts[2]))});
                    itemVMessage.addStringField(5, fparts);
                }

                int endIndex = vprop.indexOf("\nEND:VBODY");

                String s;

                // If the end marker is missing or comes before the date line, no text field is
                // added, yet the method still returns true.
                if (endIndex > startIndex) {
                    s = vprop.substring(startIndex + 1, endIndex);

                    try {
                        byte[] bytes = s.getBytes("UTF-16LE");

                        int j = 0;

                        // stops one byte short so j + 1 stays in range; j steps one whole code
                        // unit at a time, so matches stay aligned and never overlap
                        while (j < bytes.length - 1) {
                            // Each byte pair is one UTF-16LE code unit. Low byte 41 with high byte
                            // 32 is U+2029, and writing 10, 0 turns it into U+000A, a line feed.
                            if (bytes[j] == 41 && bytes[j + 1] == 32) {
                                bytes[j] = 10;
                                bytes[j + 1] = 0;
                            }

                            j += 2;
                        }

                        s = new String(bytes, 0, bytes.length, "UTF-16LE");
                    } catch (UnsupportedEncodingException e) {

                        LorriTorLog.logErrorWithThrowable("VMsgParser::ParseVBody", e.getMessage(), e.getCause());
                        return false;
                    }

                    itemVMessage.addStringField(7, s);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Returns true only when a VBODY block parsed and a VENV block was present. Fields from
     * vCards, body and headers are still added to itemVMessage when it returns false.
     */
    public boolean parse(ParseConfig config, String vmessage, ItemRecord itemVMessage) {
        boolean is_valid = false;
        String vcard = null;
        ItemRecord itemVCard = null;
        VCardParser parser = null;
        int startPos = -1;
        int endPos = -1;
        int markPosVBody = -1;
        int markPosVEnv = -1;

        StringBuffer sb = new StringBuffer(vmessage);
        String s = vmessage;

        // Markers include their leading newline, and the > 0 checks also reject a match at index
        // 0, so a section is found only after a line break.
        startPos = s.indexOf("\nBEGIN:VCARD");
        if (startPos > 0) {
            endPos = s.indexOf("\nEND:VCARD", startPos);
        }

        // Moving endPos past the marker makes the cut remove the whole vCard, END line included.
        if (endPos > 0) {
            endPos += "\nEND:VCARD".length();
        }

        markPosVBody = s.indexOf("\nBEGIN:VBODY");
        markPosVEnv = s.indexOf("\nBEGIN:VENV");
        // Only vCards ending before the body start are taken, and none if there is no VBODY
        // marker. Each is deleted whether or not it parses, and that deletion moves the next
        // search on and ends the loop.
        while (startPos > 0 && endPos > startPos && markPosVBody > endPos) {
            vcard = sb.substring(startPos, endPos);

            parser = new VCardParser();
            itemVCard = new ItemRecord();
            if (parser.parse(config, vcard, itemVCard, true, true)) {
                copyLabeledProperties(itemVCard, itemVMessage, startPos > markPosVEnv);
            }

            sb.delete(startPos, endPos);
            s = sb.toString();
            startPos = s.indexOf("\nBEGIN:VCARD");
            if (startPos > 0) {
                endPos = s.indexOf("\nEND:VCARD", startPos);
            } else {
                endPos = -1;
            }

            if (endPos > 0) {
                endPos += "\nEND:VCARD".length();
            }

            markPosVBody = s.indexOf("\nBEGIN:VBODY");
            markPosVEnv = s.indexOf("\nBEGIN:VENV");
        }

        // The span runs from the first BEGIN to the last END marker, so it covers any repeated
        // VBODY.
        startPos = sb.indexOf("\nBEGIN:VBODY");
        endPos = sb.lastIndexOf("\nEND:VBODY");
        if (startPos > 0 && endPos > startPos) {
            endPos += "\nEND:VBODY".length();
            String vBody = sb.substring(startPos, endPos);

            sb.delete(startPos, endPos);
            s = sb.toString();
            is_valid = parseBody(config, vBody, itemVMessage);
        }

        startPos = s.indexOf("\nBEGIN:VENV");
        endPos = s.lastIndexOf("\nEND:VENV");
        // Without a VENV block the result is false even if the body parsed, and the text stays in
        // place for the header pass.
        if (startPos > 0 && endPos > startPos) {
            endPos += "\nEND:VENV".length();
            sb.delete(startPos, endPos);
            s = sb.toString();
        } else {
            is_valid = false;
        }

        // Headers are read last, from whatever remains after the cuts, so lines from removed
        // blocks never reach this pass.
        parseHeaders(config, s, itemVMessage);
        return is_valid;
    }
}
