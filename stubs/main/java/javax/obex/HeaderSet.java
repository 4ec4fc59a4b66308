// Stand-in for Android's internal javax.obex library (HeaderSet), which no registry serves.
// The headers of one OBEX request or response, with their encoding from the OBEX specification:
// the two high bits of a header id give its form (0x00 Unicode text, 0x40 byte sequence, both with
// a two-byte length; 0x80 one byte; 0xC0 four bytes). Type is ASCII text, null-terminated.
package javax.obex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HeaderSet {

    public static final int COUNT = 0xC0;
    public static final int NAME = 0x01;
    public static final int TYPE = 0x42;
    public static final int LENGTH = 0xC3;
    public static final int TIME_ISO_8601 = 0x44;
    public static final int TIME_4_BYTE = 0xC4;
    public static final int DESCRIPTION = 0x05;
    public static final int TARGET = 0x46;
    public static final int HTTP = 0x47;
    public static final int WHO = 0x4A;
    public static final int OBJECT_CLASS = 0x4F;
    public static final int APPLICATION_PARAMETER = 0x4C;

    static final int BODY = 0x48;
    static final int END_OF_BODY = 0x49;
    static final int CONNECTION_ID = 0xCB;

    /** The response code of a reply whose handler returns none (DISCONNECT). */
    public int responseCode = -1;

    private final Map<Integer, Object> headers = new LinkedHashMap<Integer, Object>();

    /** Text headers as String, byte-sequence headers as byte[], others as Byte or Long; null if absent. */
    public Object getHeader(int headerID) throws IOException {
        // Any id gives the stored value, or null when none is stored, in this stub; the library's
        // getHeader throws IllegalArgumentException for an id that is not a valid header
        // identifier.
        return headers.get(headerID);
    }

    /**
     * Any object is stored under any id here; the library's setHeader checks the value's type
     * against the header (a String for Name, for one) and throws IllegalArgumentException on a
     * mismatch, so here a wrong type is not caught when it is set.
     */
    public void setHeader(int headerID, Object headerValue) {
        if (headerValue == null) {
            headers.remove(headerID);
        } else {
            headers.put(headerID, headerValue);
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("HeaderSet{");
        for (Map.Entry<Integer, Object> entry : headers.entrySet()) {
            text.append(String.format(" 0x%02X", entry.getKey()));
        }
        return text.append(" }").toString();
    }

    void putAll(HeaderSet other) {
        headers.putAll(other.headers);
    }

    /**
     * Reads the headers from data[offset..end) into this set; a body part is appended to body.
     * Returns whether a Body or End-of-Body header was among them.
     */
    boolean parse(byte[] data, int offset, int end, ByteArrayOutputStream body) throws IOException {
        boolean hasBody = false;
        int pos = offset;
        while (pos < end) {
            int id = data[pos] & 0xFF;
            switch (id & 0xC0) {
            case 0x00:
            case 0x40: {
                if (pos + 3 > end) {
                    throw new IOException("header 0x" + Integer.toHexString(id) + " cut short");
                }
                int length = ((data[pos + 1] & 0xFF) << 8) | (data[pos + 2] & 0xFF);
                if (length < 3 || pos + length > end) {
                    throw new IOException("bad length of header 0x" + Integer.toHexString(id));
                }
                int start = pos + 3;
                int count = length - 3;
                if (id == BODY || id == END_OF_BODY) {
                    body.write(data, start, count);
                    hasBody = true;
                } else if (id == TYPE) {
                    while (count > 0 && data[start + count - 1] == 0) {
                        count--;
                    }
                    headers.put(id, new String(data, start, count, StandardCharsets.US_ASCII));
                } else if ((id & 0xC0) == 0x00) {
                    while (count >= 2 && data[start + count - 1] == 0 && data[start + count - 2] == 0) {
                        count -= 2;
                    }
                    headers.put(id, new String(data, start, count, StandardCharsets.UTF_16BE));
                } else {
                    byte[] value = new byte[count];
                    System.arraycopy(data, start, value, 0, count);
                    headers.put(id, value);
                }
                pos += length;
                break;
            }
            case 0x80:
                if (pos + 2 > end) {
                    throw new IOException("header 0x" + Integer.toHexString(id) + " cut short");
                }
                headers.put(id, Byte.valueOf(data[pos + 1]));
                pos += 2;
                break;
            default:
                if (pos + 5 > end) {
                    throw new IOException("header 0x" + Integer.toHexString(id) + " cut short");
                }
                long value = ((long) (data[pos + 1] & 0xFF) << 24) | ((data[pos + 2] & 0xFF) << 16)
                        | ((data[pos + 3] & 0xFF) << 8) | (data[pos + 4] & 0xFF);
                headers.put(id, Long.valueOf(value));
                pos += 5;
                break;
            }
        }
        return hasBody;
    }

    /** The encoded headers, Connection ID first as the specification asks. */
    byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Object connectionId = headers.get(CONNECTION_ID);
        if (connectionId != null) {
            write(out, CONNECTION_ID, connectionId);
        }
        for (Map.Entry<Integer, Object> entry : headers.entrySet()) {
            if (entry.getKey() != CONNECTION_ID) {
                write(out, entry.getKey(), entry.getValue());
            }
        }
        return out.toByteArray();
    }

    static void write(ByteArrayOutputStream out, int id, Object value) {
        switch (id & 0xC0) {
        case 0x00:
        case 0x40: {
            byte[] bytes;
            if (value instanceof byte[]) {
                bytes = (byte[]) value;
            } else if (id == TYPE) {
                bytes = (value.toString() + "\0").getBytes(StandardCharsets.US_ASCII);
            } else {
                bytes = (value.toString() + "\0").getBytes(StandardCharsets.UTF_16BE);
            }
            int length = bytes.length + 3;
            out.write(id);
            out.write(length >> 8);
            out.write(length);
            out.write(bytes, 0, bytes.length);
            break;
        }
        case 0x80:
            out.write(id);
            out.write(((Number) value).intValue());
            break;
        default: {
            long number = ((Number) value).longValue();
            out.write(id);
            out.write((int) (number >> 24));
            out.write((int) (number >> 16));
            out.write((int) (number >> 8));
            out.write((int) number);
            break;
        }
        }
    }
}
