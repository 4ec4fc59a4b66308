/*
 * Turns incoming content into ItemRecord entries added to the caller's ItemStore. Byte input is
 * decoded as UTF-8 and collected in a shared buffer until it parses as one JSON object. It is then
 * routed like string input through sendString, which picks a handler by format number. Most
 * handlers store the content whole under field 10000, format 6 uses 5500, and format 2 unpacks
 * single JSON keys into numbered fields. prepare must run before format 0 content, since the
 * Context it stores is what handleType0 passes to ItemSerializer.
 */
package com.lorritor.parser;

import android.content.Context;
import android.text.format.Time;

import com.lorritor.DmiOperations;
import com.lorritor.data.ItemRecord;
import com.lorritor.data.ItemSerializer;
import com.lorritor.data.ItemStore;
import com.lorritor.log.LorriTorLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Handles json data by storing it with dataType 10000.
 * A data15 field, if present, is written through ItemSerializer.writeString(context, dat)
 * and the returned reference is used as label.
 */
public class androidParser implements DmiOperations {

    String logTag = "androidParser";
    /**
     * Holds decoded chunks between sendBytes calls; it persists across calls and is emptied only
     * after sendBytes has passed it to sendString.
     */
    String buffer = "";

    /**
     * Null until prepare is called; handleType0 hands it to ItemSerializer.writeString.
     */
    Context context = null;

    /**
     * Treats tsString as milliseconds since the epoch in the default time zone of a new Time. It
     * renders it as four-digit year, month and day, a literal T, then hour, minute and second:
     * fifteen characters with no separators.
     */
    private String formatTime(String tsString) {
        Time time = new Time();
        long stime = Long.valueOf(tsString);
        time.set(stime);
        return time.format("%Y%m%dT%H%M%S");
    }

    // maps the incoming code to the internal one, -1 when there is no mapping
    int mapCode(int rawCode) {
        // Codes 2 and 3 are swapped, 1 stays 1, and 4, 5 and 6 all become 0; for example
        // mapCode(2) returns 3, while mapCode(9) matches no case and returns the initial -1.
        int mappedSymb = -1;
        switch (rawCode) {

            case 1:
                mappedSymb = 1;
                break;

            case 2:
                mappedSymb = 3;
                break;

            case 3:
                mappedSymb = 2;
                break;

            case 4:
                mappedSymb = 0;
                break;

            case 5:
                mappedSymb = 0;
                break;
            case 6:
                mappedSymb = 0;
                break;
        }
        return mappedSymb;
    }

    @Override
    public int sendString(int format, String content, ItemStore itemstore,
                          ItemStore properties) {

        // Formats other than 0, 1, 2, 3, 6, 7 and 8 are dropped without notice; the result is 0
        // either way, so a caller cannot tell whether anything was stored.
        if (format == 0) {

            handleType0(content, itemstore, properties);

        } else if (1 == format) {

            handleType1(content, itemstore, properties);

        } else if (2 == format) {

            handleType2(content, itemstore, properties);

        } else if (3 == format) {

            handleType3(content, itemstore, properties);
        } else if (6 == format) {

            handleType6(content, itemstore, properties);
        } else if (8 == format) {

            handleType8(content, itemstore, properties);
        } else if (7 == format) {
            handleType7(content, itemstore, properties);
        }
        return 0;
    }

    @Override
    public int sendBytes(int type, byte[] bytes, int length, ItemStore item,
                         ItemStore properties) {
        try {
            String res = new String(bytes, 0, length, "utf-8");
            buffer += res;
            try {
                // keep collecting until the buffer holds a complete json object
                new JSONObject(buffer);

            } catch (JSONException e) {
                // Returning here keeps buffer as it is, so the next call appends to it; the whole
                // buffer is parsed again on every chunk.
                return 0;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached once the buffer parses, so content sent through sendBytes must be JSON object
        // text whatever its format; the type given with the final chunk picks the handler.
        sendString(type, buffer, item, properties);
        // Reset so the next object starts from an empty buffer.
        buffer = "";
        return 0;
    }

    @Override
    public int prepare(Context c, int functionOption, String options) {
        context = c;
        return 0;
    }

    @Override
    public void configure(ItemStore itemstore) {

    }

    void handleType0(String content, ItemStore itemstore,
                     ItemStore properties) {
        // extract data15 if it exists and store it separately,
        // if there is no data15 the label stays an empty string
        String jsonStr = content;
        // Stays empty when content does not parse, when data15 is absent, or when writeString
        // returns an empty reference; in each case the record is still added below.
        String label = "";
        try {
            JSONObject jobj = new JSONObject(content);
            if (jobj.has("data15")) {
                String dat = (String) jobj.get("data15");
                // store the data15 string and use the returned reference as label
                jobj.remove("data15");
                label = ItemSerializer.writeString(context, dat);
                // With an empty reference the data15 key stays removed, so the stored JSON has no
                // data15 at all.
                if (label.length() > 0) {
                    jobj.put("data15",label);// replace the data with its reference
                }
                // Only when data15 was present is the text serialised again; otherwise content is
                // stored exactly as received.
                jsonStr = jobj.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ItemRecord ir = new ItemRecord();
        ir.label = label;
        ir.addStringField(10000, jsonStr);
        itemstore.addItem(ir);
    }

    /**
     * Stores content unparsed under field 10000 with no label; unlike formats 6, 7 and 8 it does
     * not skip null or empty content.
     */
    void handleType1(String content, ItemStore itemstore,
                     ItemStore properties) {
        ItemRecord ir = new ItemRecord();
        ir.addStringField(10000, content);
        itemstore.addItem(ir);
        System.gc();
    }

    void handleType2(String content, ItemStore itemstore,
                     ItemStore properties) {
        ItemRecord ir = new ItemRecord();
        try {

            // Empty content is only logged; no record is added.
            if (content.length() == 0)
                LorriTorLog.logError(logTag, "content.length == 0");
            else {

                // A JSONException here or from getInt below skips addItem, so nothing is stored
                // for this content.
                JSONObject jobj = new JSONObject(content);
                if (jobj.has("2")) {
                    // An unmapped code is stored as "-1"; a code of 2 is stored as "3".
                    int type = mapCode(jobj.getInt("2"));
                    ir.addStringField(2, "" + type);
                }
                if (jobj.has("3")) {
                    String dat = (String) jobj.get("3");
                    if (dat.length() > 0)
                        ir.addStringField(3, dat);
                }
                if (jobj.has("5")) {
                    // The value is a millisecond timestamp string, stored in the form formatTime
                    // gives.
                    String ts = (String) jobj.get("5");
                    ts = formatTime(ts);
                    ir.addStringField(5, ts);
                }
                if (jobj.has("7")) {
                    String pack = (String) jobj.get("7");
                    ir.addStringField(7, pack);
                }
                if (jobj.has("1")) {
                    String ascii = (String) jobj.get("1");
                    int flag = Integer.valueOf(ascii);
                    // The flag is inverted: "1" is stored as "0" and any other integer as "1".
                    if (flag == 1) {
                        ir.addStringField(1, "0");
                    } else {
                        ir.addStringField(1, "1");
                    }
                }
                if (jobj.has("8")) {
                    String mod10 = (String) jobj.get("8");
                    int flag = Integer.valueOf(mod10);
                    // Unlike key 1 this flag keeps its sense: 1 stays "1" and any other integer
                    // becomes "0".
                    if (flag == 1) {
                        ir.addStringField(8, "1");
                    } else {
                        ir.addStringField(8, "0");
                    }
                }

                itemstore.addItem(ir);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void handleType3(String content, ItemStore itemstore,
                     ItemStore properties) {

        ItemRecord ir = new ItemRecord();
        ir.addStringField(10000, content);
        itemstore.addItem(ir);
        System.gc();
    }

    /**
     * The only format stored under field 5500; null or empty content adds nothing.
     */
    void handleType6(String content, ItemStore itemstore,
                     ItemStore properties) {

        if (content != null && content.length() > 0) {
            ItemRecord ir = new ItemRecord();
            ir.addStringField(5500, content);
            itemstore.addItem(ir);
            System.gc();
        }
    }

    /**
     * Stores the same way as formats 1 and 7, skipping null or empty content.
     */
    void handleType8(String content, ItemStore itemstore,
                     ItemStore properties) {

        if (content != null && content.length() > 0) {
            ItemRecord ir = new ItemRecord();
            ir.addStringField(10000, content);
            itemstore.addItem(ir);
            System.gc();
        }
    }

    void handleType7(String content, ItemStore itemstore,
                     ItemStore properties) {
        if (content != null && content.length() > 0) {
            ItemRecord ir = new ItemRecord();
            ir.addStringField(10000, content);
            itemstore.addItem(ir);
            System.gc();
        }
    }
}
