/*
 * Turns raw vCard, vCalendar, vMessage and bookmark data from a device into ItemRecord entries in
 * an ItemStore. sendString takes one whole entity as text and picks a per-type method by the
 * numeric type code. sendBytes takes byte chunks, puts the bytes left over from the previous chunk
 * in front, and calls a per-type buffer parser again and again; each call cuts one entity out at
 * the shared offset, unfolds its lines and hands the text to VCardParser, VCalendarParser or
 * VMessageParser. The buffer parsers return 0 after one entity, 1 on failure, 10007 when an entity
 * is incomplete and 10008 when the buffer is used up; on the last two, sendBytes keeps the unread
 * tail in pendingBytes and reports success. prepare loads ParseConfig from a policy and resets the
 * offset, leftover bytes, calendar layout detection and the static entity count, so each transfer
 * starts afresh.
 */
package com.lorritor.vcard;

import android.content.Context;

import com.lorritor.DmiOperations;
import com.lorritor.bluetooth.ResponseBuffer;
import com.lorritor.data.ItemRecord;
import com.lorritor.data.ItemStore;
import com.lorritor.log.LorriTorLog;
import com.lorritor.vcard.calendar.VCalendarParser;
import com.lorritor.vcard.codec.VCardParser;
import com.lorritor.vxx.parser.VMessageParser;

import java.io.UnsupportedEncodingException;

/**
 * Splits buffered vCard, vCalendar, vMessage and vBookmark data into single entities
 * and hands them to the matching entity parsers.
 */
public class VxxParser implements DmiOperations {
    /** sync record type: vCard */
    public final int TYPE_VCARD = 0;
    /** sync record type: vCalendar */
    public final int TYPE_VCALENDAR = 1;
    /** sync record type: vMessage */
    public final int TYPE_VMSG = 2;
    /** sync record type: vCalendar */
    public final int TYPE_VCALENDAR_ALT = 6;

    /**
     * Its length plus vcardEnd's, 21 bytes, is the least that must remain past offset before
     * parseVCardBuffer searches at all.
     */
    private final String vcardBegin = "BEGIN:VCARD";

    /**
     * Starts with a newline, so only a marker at the start of a line matches; vcardEnd also closes
     * the card built from a bookmark.
     */
    private final String vcardEnd = "\nEND:VCARD";
    /**
     * Static, so every instance shares one value; prepare sets it from the policy for vCard and
     * vCalendar types, and unfoldLines reads it only for continuation lines inside a
     * quoted-printable soft break, while plain folded lines always lose one leading space.
     */
    public static boolean trimFoldedSpaces = true;

    /** total number of entities received */
    public static int entityCount = 0;

    /** current read offset in the buffer */
    private int offset = 0;

    /** leftover bytes of an incomplete entity, kept for the next buffer */
    private byte[] pendingBytes = null;

    /** how far the current buffer has been byte-swapped by the vMessage search */
    private ParseCounter swapCounter = new ParseCounter(this);

    /** the current module id */
    private int module;

    /** context */
    private Context context;

    /** parameters (content encoding, charset, quoted-printable switch, etc.) */
    private ParseConfig settings;

    /** to indicate if a header section is pending */
    private boolean headerPending;

    /** to indicate if incoming entity is multiple instance */
    private boolean multiEntity;

    /** header section */
    private String calendarHeader;

    /** public constructor */
    public VxxParser() {
        // headerPending starts true so the first vCalendar buffer runs detectCalendarLayout before
        // any entity is cut out.
        this.headerPending = true;
        this.settings = new ParseConfig();
        this.module = 0;
        this.offset = 0;
        this.calendarHeader = "";
        this.multiEntity = false;
    }

    /**
     * Handles single VCard.
     */
    private int parseSingleVCard(String aVCardStr, ItemStore target) {
        // Returns 0 when VCardParser accepts the card and a record is added, else 1; the card runs
        // from the first BEGIN:VCARD to the end of the last \nEND:VCARD, so several cards in one
        // string reach the parser as one text, and the case-sensitive String search here differs
        // from findMarker's.
        int result = 1;
        LorriTorLog.logInfo("ParseVCard(SingleEntity)", "There are " + String.valueOf(aVCardStr.length())
                + " bytes in vcard string.");

        int begin = aVCardStr.indexOf("BEGIN:VCARD");
        int end = aVCardStr.lastIndexOf("\nEND:VCARD");

        if ((begin != -1) && (end != -1)) {
            // end points at the newline, so adding the marker length keeps END:VCARD inside the
            // substring; with end at 40 the substring stops before index 50.
            String vcardStr = aVCardStr.substring(begin, end + "\nEND:VCARD".length());
            VCardParser vcard = new VCardParser();
            ItemRecord record = new ItemRecord();

            if (vcard.parse(settings, vcardStr, record, true, true)) {
                result = 0;
                target.addItem(record);
                entityCount++;
            }
        } else {
            LorriTorLog.logError("VxxParser::ParseVCard", "VCard is not whole:  " + aVCardStr);
        }

        return result;
    }

    /** determines whether the calendar buffer holds a single or multiple VEVENT/VTODO entities */
    private int detectCalendarLayout(byte[] buffer, int size) {
        // Result codes as read by parseVCalendarBuffer: 1 means several VEVENT/VTODO components
        // share one VCALENDAR and must be split, 0 means one calendar is parsed whole, 2 a
        // calendar with no component, 3 not enough data yet, and -1 an end marker with no begin.
        // Component begins are only looked for within 200 bytes after the calendar marker or after
        // the first component's end.
        int result = -1;

        ParserState calendarVctb = new ParserState(this);
        ParserState calendarVcte = new ParserState(this);
        ParserState nextVeve = new ParserState(this);
        ParserState vevent = new ParserState(this);
        ParserState nextTodo = new ParserState(this);
        ParserState todo = new ParserState(this);

        // findMarker upper-cases the text, so these searches ignore case; the checks below treat
        // lastToken == -1 as not found.
        findMarker(buffer, size, "BEGIN:VCALENDAR", 0, calendarVctb);
        if (calendarVctb.lastToken == -1) {
            // some devices send VEVENT and VTODO entities without a VCALENDAR header
            LorriTorLog.logDebug("IncludeMultiCalendarEntities",
                    "can not find BEGIN:VCALENDAR, return 1 for that Sharp GX40 returns EVENT and TODO without VCALENDAR");
            // This fixed header goes between BEGIN:VCALENDAR and each component when
            // parseVCalendarBuffer rebuilds a calendar around it.
            calendarHeader = "\r\nVERSION:1.0\r\n";
            result = 1;   // treat as multiple entities
        } else {
            // head is the byte just past BEGIN:VCALENDAR, where the header text copied into
            // calendarHeader begins.
            int head = calendarVctb.markIndex;
            // limit searching in 200 bytes
            int searchLimit;
            // The window ends at the smaller of size and 200 bytes past the marker; a marker
            // ending at 15 in a 1000-byte buffer gives 215.
            if (calendarVctb.markIndex + 200 >= size) {
                searchLimit = size;
            } else {
                searchLimit = calendarVctb.markIndex + 200;
            }

            // search for the first VEVENT or VTODO entity
            int v1 = calendarVctb.markIndex;
            findMarker(buffer, searchLimit, "BEGIN:VEVENT", v1, nextVeve);
            findMarker(buffer, searchLimit, "BEGIN:VTODO", v1, nextTodo);
            if ((nextVeve.lastToken != -1) || (nextTodo.lastToken != -1)) {
                int v2 = nextVeve.markIndex;
                // This local offset shadows the field; the parse offset is not changed here.
                int offset = nextVeve.lastToken;
                String specifier = "\nEND:VEVENT";
                // When both kinds are found the one starting earlier wins, and VTODO is also
                // chosen when only it is present; offset then marks where the header ends.
                if (((nextVeve.lastToken != -1) && (nextTodo.lastToken != -1) && (nextVeve.lastToken > nextTodo.lastToken))
                        || ((nextVeve.lastToken == -1) && (nextTodo.lastToken != -1))) {
                    specifier = "\nEND:VTODO";
                    v2 = nextTodo.markIndex;
                    offset = nextTodo.lastToken;
                }

                // search for the end of the first entity
                ParserState tmptocolend = new ParserState(this);
                // The end of the first component is searched over the whole buffer, not just the
                // window.
                findMarker(buffer, size, specifier, v2, tmptocolend);
                // Code 3 makes parseVCalendarBuffer set headerPending again and ask for more
                // bytes.
                if (tmptocolend.lastToken == -1) {
                    // first entity not complete yet, wait for more data
                    result = 3;
                    LorriTorLog.logError("IncludeMultiCalendarEntities", "can not find the end of the first calendar entity");
                } else {
                    int t = tmptocolend.markIndex;
                    // limit searching in 200 bytes
                    if (tmptocolend.markIndex + 200 < size) {
                        // From here size is cut to 200 bytes past the first component's end, which
                        // also bounds the END:VCALENDAR search when no second component is found.
                        size = tmptocolend.markIndex + 200;
                    }
                    // continue search for the second VEVENT or VTODO entity
                    v1 = t;
                    // Searching from t, past the first component's end, finds a second component
                    // in the same calendar or in a following one.
                    findMarker(buffer, size, "BEGIN:VEVENT", v1, nextVeve);
                    findMarker(buffer, size, "BEGIN:VTODO", v1, nextTodo);

                    if ((nextVeve.lastToken != -1) || (nextTodo.lastToken != -1)) {
                        int v3 = nextVeve.lastToken;
                        // The earlier of the two second-component starts becomes the upper limit
                        // of the END:VCALENDAR search.
                        if (((nextVeve.lastToken != -1) && (nextTodo.lastToken != -1) && (nextTodo.lastToken < nextVeve.lastToken))
                                || ((nextVeve.lastToken == -1) && (nextTodo.lastToken != -1))) {
                            v3 = nextTodo.lastToken;
                        }

                        // no calendar end before the second entity means multiple entities
                        findMarker(buffer, v3, "\nEND:VCALENDAR", v1, calendarVcte);
                        // No \nEND:VCALENDAR between the first component's end and the second's
                        // start means both sit in one calendar; BEGIN:VCALENDAR, VERSION, a
                        // VEVENT, a VTODO, END:VCALENDAR gives 1, while two calendars with one
                        // VEVENT each give 0.
                        if (calendarVcte.lastToken == -1) {
                            // The header is the text from just past BEGIN:VCALENDAR up to the
                            // first component's BEGIN, such as \r\nVERSION:1.0\r\n, decoded with
                            // the platform default charset.
                            result = 1;
                            // get the header section
                            calendarHeader = new String(buffer, head, (offset - head));
                        } else {
                            result = 0;
                        }
                    } else {
                        // find the end
                        findMarker(buffer, size, "\nEND:VCALENDAR", t, calendarVcte);
                        // With one component and no closing marker yet, code 3 waits for more
                        // data; once the marker is seen the calendar is parsed whole.
                        if (calendarVcte.lastToken == -1) {
                            // calendar end not received yet
                            result = 3;
                        } else {
                            result = 0;
                        }
                    }
                }
            } else {
                LorriTorLog.logDebug("IncludeMultiCalendarEntities", "can not find BEGIN:VEVENT or BEGIN:VTODO");
                // No component begins in the window: an END marker there without a BEGIN gives -1,
                // otherwise the calendar is either empty (2) or still incomplete (3).
                findMarker(buffer, searchLimit, "\nEND:VEVENT", v1, vevent);
                findMarker(buffer, searchLimit, "\nEND:VTODO", v1, todo);
                if ((vevent.lastToken == -1) && (todo.lastToken == -1)) {
                    findMarker(buffer, size, "\nEND:VCALENDAR", v1, calendarVcte);
                    if (calendarVcte.lastToken == -1) {
                        // only the calendar header has arrived so far
                        result = 3;
                    } else {
                        // VCALENDAR but no VEVENT or VTODO exists
                        LorriTorLog.logDebug("IncludeMultiCalendarEntities", "can not find END:VEVENT or END:VTODO");
                        // Code 2 makes the caller skip the rest of the buffer.
                        result = 2;
                    }
                } else {
                    result = -1;
                }
            }
        }

        return result;
    }

    /**
     * Unfolds entity to remove linebreak and line space.
     * Stores the result to parameter destination buffer for later conversion to java string.
     */
    private int unfoldLines(byte[] buffer, int begin, int limit, ResponseBuffer target)
            throws UnsupportedEncodingException {
        // Copies the bytes in [begin, limit) into target.data line by line and returns the count
        // written, which the caller decodes. Each kept line ends with CRLF; a line that starts
        // with a space or has no colon after its first character is joined to the previous output
        // line, and quoted-printable soft breaks ('=' at line end) are removed. Only lines whose
        // name part before the first colon contains QUOTED-PRINTABLE, matched case-sensitively,
        // enter that mode.
        String string;
        boolean qp = false;
        boolean qpFlag = false;
        int size;
        int cursor = begin;
        int start = begin;
        int newLine = begin;
        int destPos = 0;

        // A line of n content bytes and at least one terminator byte yields at most n+2 output
        // bytes, and a final unterminated line also n+2, so twice the span plus 2 is enough.
        target.data = new byte[((limit - begin) * 2) + 2]; // room for the data plus added line terminators
        while (cursor < limit) {  // line by line
            // The search stops at limit, so a terminator past the entity is not used.
            newLine = indexOfBytes(buffer, limit, "\n", cursor);
            if (newLine != -1) {  // can find a line
                cursor = newLine;
                int linebreakcount = 1;

                // line terminator may be CR+LF or LF+LF
                if ((cursor > start) && buffer[cursor - 1] == '\r') {
                    // cursor moves back onto the CR so the line excludes it; the cursor > start
                    // test keeps the check inside the current line.
                    cursor--;
                    linebreakcount = 2;
                } else {
                    if ((cursor + 1 < limit) && buffer[cursor + 1] == '\n') {
                        // LF LF counts as one two-byte terminator, so such a pair produces no
                        // blank line.
                        linebreakcount = 2;
                    }
                }
                // An empty line outside a soft-broken quoted-printable value is dropped; inside
                // one it closes the value with CRLF.
                if (start == cursor) {
                    if (qp && qpFlag) {  // empty line ends the qp section
                        target.data[destPos++] = '\r';
                        target.data[destPos++] = '\n';
                        qp = false;
                        qpFlag = false;
                    }
                } else {
                    // make a copy of the line
                    string = new String(buffer, start, (cursor - start), settings.defaultCharset);

                    // The line is decoded only to inspect its characters; the bytes copied below
                    // come straight from buffer.
                    int length = string.length();
                    // Inside a value whose previous line ended with '=': another trailing '='
                    // keeps joining, while a line without one is the last piece and gets the CRLF.
                    if (qp && qpFlag) {  // keep on unfolding current qp section
                        if ((length > 0)
                                && (string.charAt(length - 1) == '=')) { // quoted-printable line break
                            // cursor is the terminator's first byte, so cursor - 1 is the '=' and
                            // the copy stops before it.
                            int lineEnd = cursor - 1; // skip '='

                            // A leading space on a continuation is dropped only when
                            // trimFoldedSpaces is set; length > 1 makes sure the line is more than
                            // the '=' alone.
                            if ((length > 1) && (string.charAt(0) == ' ')
                                    && trimFoldedSpaces) {    // folded contents
                                start++;
                            }
                            System.arraycopy(buffer, start, target.data, destPos, (lineEnd - start));
                            destPos += (lineEnd - start);
                        } else {
                            if ((length > 0)
                                    && (string.charAt(0) == ' ') && trimFoldedSpaces) {    // folded contents
                                start++;
                            }
                            System.arraycopy(buffer, start, target.data, destPos, (cursor - start));
                            destPos += (cursor - start);

                            target.data[destPos++] = '\r';
                            target.data[destPos++] = '\n';
                            qp = false;
                            qpFlag = false;
                        }
                    } else {
                        // A property line has a colon after its first character and does not start
                        // with a space; anything else is joined to the previous line.
                        if ((string.indexOf(":") > 0) && !(string.charAt(0) == ' ')) {    // new property line
                            // sets qp flag
                            if ((string.substring(0, (string.indexOf(":")))).indexOf("QUOTED-PRINTABLE") < 0) {
                                qp = false;
                            } else {
                                qp = true;
                            }
                            // NOTE;ENCODING=QUOTED-PRINTABLE:a= starts soft-break mode, while
                            // NOTE;ENCODING=QUOTED-PRINTABLE:a is copied as a whole line.
                            if (qp) {     // has line separator
                                if (string.charAt(string.length() - 1) == '=') {
                                    qpFlag = true; // quoted-printable line break
                                } else {
                                    qpFlag = false;
                                }
                            }
                            // No CRLF after a soft-broken line, so the next line's bytes follow
                            // directly.
                            if ((qp) && (qpFlag)) {
                                int lineEnd = cursor - 1; // ignore '=' character
                                System.arraycopy(buffer, start, target.data, destPos, (lineEnd - start));
                                destPos += (lineEnd - start);
                            } else {
                                System.arraycopy(buffer, start, target.data, destPos, (cursor - start));
                                destPos += (cursor - start);
                                target.data[destPos++] = '\r';
                                target.data[destPos++] = '\n';
                            }
                        } else {       // folded line: join it to the previous line
                            // Backing destPos over the previous CRLF joins this line to the last
                            // output line, and destPos >= 2 guards the first line; one leading
                            // space is removed whatever trimFoldedSpaces says, so NOTE:ab then '
                            // cd' becomes NOTE:abcd.
                            if ((length > 0)) {
                                if (destPos >= 2) {
                                    destPos -= 2;  // ignore previous line terminator
                                }
                                if ((string.charAt(0)) == ' ') {    // folded contents
                                    start++;
                                }
                            }
                            System.arraycopy(buffer, start, target.data, destPos, (cursor - start));
                            destPos += (cursor - start);
                            target.data[destPos++] = '\r';
                            target.data[destPos++] = '\n';
                        }
                    }
                }
                // Skips the one or two terminator bytes; the next line starts right after them.
                cursor += linebreakcount;
                start = cursor;
            } else {
                // A last line without a newline is copied as is and closed with CRLF, ending the
                // loop.
                size = limit - start;
                System.arraycopy(buffer, start, target.data, destPos, size);
                destPos += size;
                target.data[destPos++] = '\r';
                target.data[destPos++] = '\n';
                break;
            }
        }
        return destPos;
    }

    /** copy up complete vcards and convert to string */
    private int parseVCardBuffer(byte[] originalBuffer, int size, ItemStore target, boolean lastBuffer) {
        // Cuts the vCard at offset out of buffer, unfolds and parses it, and on success moves
        // offset past it so sendBytes' next call finds the next card.
        String string;

        LorriTorLog.logInfo("ParseVCard", "There are " + String.valueOf(size) + " bytes in vcard buffer.");
        byte[] buffer = originalBuffer;
        int result = 0;

        // 10008 means every byte was consumed; 10007 means fewer than 21 bytes remain, too few for
        // a begin and an end marker.
        if (offset == size) {
            result = 10008;
        } else if ((offset + vcardBegin.length() + vcardEnd.length()) > size) {
            result = 10007;
        } else {
            string = new String("");

            ParserState vctb = new ParserState(this);
            // findMarker returns 0 when found and -1 otherwise, so these Index variables are
            // status codes, not positions.
            int beginVCardIndex = findMarker(buffer, size, "BEGIN:VCARD", offset, vctb);

            ParserState vcte = new ParserState(this);
            int endVCardIndex = findMarker(buffer, size, "\nEND:VCARD", offset, vcte);
            int nextOffset;
            // Begin without end, or neither marker, means the card is not complete; sendBytes
            // keeps the bytes from offset for the next chunk.
            if ((beginVCardIndex == 0) && (endVCardIndex != 0)) {
                LorriTorLog.logInfo("VxxParser", "only found BEGIN:VCARD, part of VCARD");
                result = 10007;
                return result;
            } else if ((beginVCardIndex != 0) && (endVCardIndex != 0)) {
                LorriTorLog.logInfo("VxxParser", "Both BEGIN:VCARD and END:VCARD are not found. part of VCARD");
                result = 10007;
                return result;
            } else if (((beginVCardIndex != 0) && (endVCardIndex == 0))
                    || (((beginVCardIndex == 0) && (endVCardIndex == 0))
                    && (vctb.lastToken > vcte.markIndex))) {
                // the entity started in an earlier buffer: prepend a begin marker
                nextOffset = vcte.markIndex;
                // An end with no begin before it is the tail of a card: bytes from offset through
                // \nEND:VCARD are copied with BEGIN:VCARD\n in front. nextOffset is read first
                // because wrapWithBoundaries rewrites vctb and vcte to positions in the new array.
                buffer = wrapWithBoundaries(buffer, offset, vcte.markIndex, true, false, vctb, vcte);
            } else {
                // A \nBEGIN:VCARD between the begin and end markers means the first card has no
                // end of its own; BEGIN:VCARD\nN:A\nBEGIN:VCARD\nN:B\nEND:VCARD finds it at 15, so
                // bytes 0 to 15 get \nEND:VCARD appended and the next call starts at 15.
                ParserState tempVcte = new ParserState(this);
                int ret = findMarker(buffer, vcte.lastToken, "\nBEGIN:VCARD",
                        vctb.markIndex, tempVcte);

                if (ret == 0) { // found another VCARD before the end marker
                    nextOffset = tempVcte.lastToken;
                    buffer = wrapWithBoundaries(buffer, vctb.lastToken, tempVcte.lastToken, false, true, vctb, vcte);
                } else {
                    // A normal card: offset will move just past its end marker.
                    nextOffset = vcte.markIndex;
                }
            }

            int bytesUnfolded = 0;

            try {
                ResponseBuffer target2 = new ResponseBuffer();
                // After wrapping, vctb and vcte refer to the new array, so the range is the card
                // from its begin marker through its end marker in whichever buffer is used.
                bytesUnfolded = unfoldLines(buffer, vctb.lastToken, vcte.markIndex, target2);

                if ((bytesUnfolded <= 0) || (target2.data == null)) {
                    // Offset is not advanced here, and 1 ends the loop in sendBytes.
                    return 1;
                } else {
                    string = new String(target2.data, 0, bytesUnfolded, settings.defaultCharset);
                }
            } catch (UnsupportedEncodingException ex) {
                LorriTorLog.logError("ParseVCard", "Failed to encode: charset=" + settings.defaultCharset);
                return 1;
            }

            // nextOffset is a position in the buffer passed in, which is what sendBytes uses to
            // save the remainder.
            offset = nextOffset;

            VCardParser vcard = new VCardParser();
            ItemRecord record = new ItemRecord();

            // A parse failure still leaves offset past the card, but 1 stops the loop.
            if (vcard.parse(settings, string, record, false, true)) {
                result = 0;
                target.addItem(record);
                entityCount++;
            } else {
                result = 1;
            }
        }

        return result;
    }

    /**
     * A simple byte search method
     */
    private int indexOfBytes(final byte[] array, final int maxIndex, String needle, int cursor) {
        // Returns the first index at or after cursor where needle's bytes lie wholly below
        // maxIndex, or -1; needle is turned into bytes with the platform default charset.
        // Searching \n in AB\nC from 0 with maxIndex 4 returns 2.
        if (needle.length() == 0) {
            return -1;
        }

        byte[] byteNeedle = needle.getBytes();
        // On a mismatch the label restarts the comparison one byte further on.
        nextByte:
        while ((cursor + byteNeedle.length) <= maxIndex) {
            for (int i = 0; i < byteNeedle.length; i++) {
                if (array[cursor + i] != byteNeedle[i]) {
                    cursor++;
                    continue nextByte;
                }
            }

            return cursor;
        }

        return -1;
    }

    /**
     * A simple byte search method for ASCII
     */
    private int findMarker(byte[] buffer, int maxIndex, String key, int cursor, ParserState token) {
        // Returns 0 and fills token when key lies in buffer between cursor and maxIndex
        // (exclusive), else -1. lastToken is the key's first byte, markIndex the byte just past it
        // and position its length; BEGIN:VCARD found at 30 gives 30, 41 and 11. The text is
        // upper-cased, so matching ignores case and keys must be in capitals.
        String string;
        int result = -1;

        token.reset();

        if (key.length() == 0) {
            return result;
        }

        string = new String("");

        // performs marker search in bytes (chunk size: 512)
        int chunkSize = 512;
        // 512-byte chunks are appended to one growing string and the whole string is searched
        // again, so a key split across chunks is still found; the last chunk is shortened to end
        // at maxIndex.
        for (int i = cursor; i < maxIndex; i = i + chunkSize) {
            if ((i + chunkSize) > maxIndex) {
                chunkSize = maxIndex - i;
            }

            try {
                // ISO-8859-1 maps each byte to one char, so string offsets equal byte offsets
                string = string + new String(buffer, i, chunkSize, "ISO-8859-1").toUpperCase();
            } catch (UnsupportedEncodingException ex) {
                // An encoding failure is reported as not found.
                ex.printStackTrace();
                LorriTorLog.logInfo("VxxParser", ex.toString());
                return result;
            }

            int index;
            if ((index = string.indexOf(key)) != -1) {
                // index counts from cursor, since the string starts there.
                token.lastToken = cursor + index;
                token.position = key.length();
                token.markIndex = token.lastToken + key.length();
                result = 0;
                break;
            }
        }

        return result;
    }

    /**
     * Finds a marker in two-byte unicode data
     */
    private int findUnicodeMarker(byte[] buffer, int maxIndex, String key, int cursor, ParserState token,
                                  ParseCounter counter) {
        // Same contract as findMarker for two-byte text, with character indexes doubled: a 10-char
        // key found at char 4 from cursor 100 gives lastToken 108, position 20 and markIndex 128.
        // Before decoding it reverses byte pairs in the buffer itself, and counter records how far
        // that went so no pair is swapped twice, which would undo it. Matching is case-sensitive.
        String string;
        int result = -1;

        token.reset();

        if (key.length() == 0) {
            return result;
        }

        string = new String("");

        int chunkSize = 512;
        for (int i = cursor; i < maxIndex; i = i + chunkSize) {
            if ((i + chunkSize) > maxIndex) {
                chunkSize = maxIndex - i;
            }

            try {
                // swap the byte order of bytes not swapped by an earlier search
                if ((i + chunkSize) > counter.value) {
                    // If counter.value is below i the gap is swapped too, keeping the swapped
                    // bytes one run that ends at counter.value.
                    swapByteOrder(buffer, counter.value, i + chunkSize);
                    counter.value = i + chunkSize;
                }

                string = string + new String(buffer, i, chunkSize, "UNICODE");
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
                LorriTorLog.logInfo("VxxParser", ex.toString());
                return result;
            }

            int index;
            if ((index = string.indexOf(key)) != -1) {
                token.lastToken = cursor + 2 * index;
                token.position = 2 * key.length();
                token.markIndex = token.lastToken + 2 * key.length();
                result = 0;
                break;
            }
        }

        return result;
    }

    /** swaps each byte pair between start and end */
    private void swapByteOrder(byte[] buffer, int start, int end) {
        // Swaps bytes i and i+1 for i = start, start+2, ... while i+1 < end, with end clamped to
        // the array length; start 0, end 5 swaps pairs 0-1 and 2-3 and leaves byte 4. Nothing
        // happens when start is at or past the last byte.
        if (start < (buffer.length - 1)) {
            byte temp;

            if (end > buffer.length) {
                end = buffer.length;
            }

            for (int i = start; i < (end - 1); i += 2) {
                temp = buffer[i];
                buffer[i] = buffer[i + 1];
                buffer[i + 1] = temp;
            }
        }
    }

    /**
     * Builds a new array of an optional BEGIN:VCARD\n, data[start, end) and an optional
     * \nEND:VCARD, then sets begin to BEGIN:VCARD at 0 and end2 to the last 10 bytes. Those
     * positions hold only if the span already starts with BEGIN:VCARD when no prefix is added and
     * ends with \nEND:VCARD when no suffix is added, as both calls in parseVCardBuffer arrange. A
     * 20-byte span with prefix gives 32 bytes, begin 0..11, end 22..32.
     */
    private byte[] wrapWithBoundaries(byte[] data, int start, int end, boolean startResolved, boolean endResolved, ParserState begin, ParserState end2) {
        byte[] startBoundary = new byte[0];

        if (startResolved) {
            startBoundary = "BEGIN:VCARD\n".getBytes();
        }

        byte[] endBoundary = new byte[0];

        if (endResolved) {
            endBoundary = "\nEND:VCARD".getBytes();
        }

        byte[] newArray = new byte[startBoundary.length + endBoundary.length
                + end - start];
        System.arraycopy(startBoundary, 0, newArray, 0, startBoundary.length);

        System.arraycopy(data, start, newArray, startBoundary.length, end
                - start);
        System.arraycopy(endBoundary, 0, newArray, +startBoundary.length + end
                - start, endBoundary.length);

        int markIndex = newArray.length;

        begin.lastToken = 0;
        begin.markIndex = "BEGIN:VCARD".length();
        begin.position = "BEGIN:VCARD".length();

        end2.lastToken = markIndex
                - "\nEND:VCARD".length();
        end2.position = "\nEND:VCARD".length();
        end2.markIndex = markIndex;

        return newArray;
    }

    /** handles one entity for conversion to string */
    private int parseSingleVCalendar(String aVCalendarStr, ItemStore target) {
        // Returns 0 on success and also when the calendar has no VEVENT or VTODO marker, in which
        // case nothing is added; 1 when it is not whole or VCalendarParser rejects it. The text
        // passed on spans the first BEGIN:VCALENDAR to the end of the last \nEND:VCALENDAR,
        // components included.
        int result = 0;
        LorriTorLog.logInfo("ParseVCalendar(SingleEntity)", "There are " + String.valueOf(aVCalendarStr.length())
                + " bytes in vcalendar string.");

        int begin = aVCalendarStr.indexOf("BEGIN:VCALENDAR");
        int end = aVCalendarStr.lastIndexOf("\nEND:VCALENDAR");

        if ((begin != -1) && (end != -1)) {
            String calendarStr =
                    aVCalendarStr.substring(begin, end
                            + "\nEND:VCALENDAR".length());

            int vEvent_begin = calendarStr.indexOf("BEGIN:VEVENT");
            int vEvent_end = calendarStr.indexOf("\nEND:VEVENT");

            int vTodo_begin = calendarStr.indexOf("BEGIN:VTODO");
            int vTodo_end = calendarStr.indexOf("\nEND:VTODO");

            // Any one of the four markers is enough to go on parsing.
            if ((vEvent_begin == -1) && (vEvent_end == -1) && (vTodo_begin == -1) && (vTodo_end == -1)) {
                return result;
            }
            VCalendarParser vcal = new VCalendarParser();
            ItemRecord record = new ItemRecord();

            if (vcal.parse(settings, calendarStr, record, true)) {
                target.addItem(record);
                entityCount++;
            } else {
                result = 1;
            }
        } else {
            LorriTorLog.logError("VxxParser::ParseVCalendar", "VCalendar is not whole:  " + aVCalendarStr);
            result = 1;
        }

        return result;
    }

    /** copies entity to buffer and converts to string */
    private int parseVCalendarBuffer(byte[] originalBuffer, int size, ItemStore target, boolean lastBuffer) {
        // Cuts the next calendar entity from offset: in multi-entity mode one VEVENT or VTODO
        // wrapped in a rebuilt VCALENDAR with the saved header, otherwise one whole VCALENDAR.
        // Return codes follow parseVCardBuffer. The layout is decided on the first buffer that
        // gives a definite answer and kept in multiEntity.
        String string;

        LorriTorLog.logInfo("ParseVCalendar", "There are " + String.valueOf(size) + " bytes in vcalendar buffer.");
        int result = 0;

        if (offset == size) {
            // 21 bytes is the length of BEGIN:VTODO plus \nEND:VTODO.
            result = 10008;
        } else if ((offset + "BEGIN:VTODO".length() + "\nEND:VTODO".length()) > size) {
            result = 10007;
        } else {
            byte[] buffer = originalBuffer;

            // detect layout of calendar objects
            if (headerPending) {
                if (size < "BEGIN:VCALENDAR".length()) {
                    return 10007;
                }
                // Cleared before detection so only code 3 sets it again for the next chunk.
                headerPending = false;

                switch (detectCalendarLayout(buffer, size)) {
                    case -1: {
                        // headerPending stays false here, so later chunks are cut without a new
                        // detection.
                        return 1;
                    }
                    case 3: {
                        headerPending = true;
                        return 10007;
                    }
                    case 2: {
                        // The buffer is marked fully read, so sendBytes keeps no bytes.
                        offset = size;
                        return 10008;
                    }
                    case 1: {
                        multiEntity = true;
                        // Code 0 falls through with multiEntity left as it is.
                        break;
                    }
                }
            }

            // split entities
            int bytesUnfolded = 0;
            if (multiEntity) {
                ParserState currentToken;
                ParserState nextToken;

                currentToken = new ParserState(this);
                nextToken = new ParserState(this);

                int entryLimit;
                // The next component must begin within 200 bytes of offset; offset 500 in a
                // 600-byte buffer limits the search to 600.
                if (offset + 200 > size) {
                    entryLimit = size;
                } else {
                    entryLimit = offset + 200;
                }

                // search for the first component header
                findMarker(buffer, entryLimit, "BEGIN:VEVENT", offset, currentToken);
                findMarker(buffer, entryLimit, "BEGIN:VTODO", offset, nextToken);

                if ((currentToken.lastToken != -1) || (nextToken.lastToken != -1)) {
                    // offset moves to the start of the chosen BEGIN line.
                    offset = currentToken.lastToken;

                    String footerText = "\nEND:VEVENT";
                    // determine VEVENT or VTODO
                    if (((currentToken.lastToken != -1) && (nextToken.lastToken != -1)
                            && (currentToken.lastToken > nextToken.lastToken))
                            || ((currentToken.lastToken == -1) && (nextToken.lastToken != -1))) {
                        offset = nextToken.lastToken;
                        footerText = "\nEND:VTODO";
                    }

                    ParserState temp = new ParserState(this);
                    // The footer is searched to the end of the buffer; not finding it means the
                    // component is incomplete, and 10007 keeps bytes from its BEGIN line on.
                    int ret = findMarker(buffer, size, footerText, offset, temp);
                    if (-1 == ret) {
                        LorriTorLog.logInfo("ParseVCalendar", "can not find the end of current entity");
                        return 10007;
                    } else {
                        // get vevent or vtodo body
                        try {
                            ResponseBuffer entityBuffer = new ResponseBuffer();
                            bytesUnfolded = unfoldLines(buffer, offset, temp.markIndex, entityBuffer);
                            if ((bytesUnfolded <= 0) || (entityBuffer.data == null)) {
                                return 1;
                            } else {
                                string = new String(entityBuffer.data, 0, bytesUnfolded, settings.calendarDefaultCharset);
                            }
                        } catch (UnsupportedEncodingException ex) {
                            LorriTorLog.logError("ParseVCalendar", "Failed to encode: charset=" + settings.calendarDefaultCharset);
                            return 1;
                        }
                        // Moved only after a successful unfold, so an unfold failure leaves offset
                        // at the component's start.
                        offset = temp.markIndex; // update offset

                        // With header \r\nVERSION:1.0\r\n this gives
                        // BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VEVENT...END:VEVENT\r\nEND:VCALENDAR\r\n,
                        // since unfoldLines ends the last line with CRLF.
                        string = "BEGIN:VCALENDAR" + calendarHeader + string + "END:VCALENDAR\r\n";
                    }
                } else {
                    // With no BEGIN:VEVENT or BEGIN:VTODO in the window, 1 is returned and
                    // sendBytes' loop stops.
                    LorriTorLog.logError("ParseVCalendar", "can not find BEGIN:VEVENT or BEGIN:VTODO, reach the end of vcalendar");
                    return 1;
                }
            } else {      // single entry
                ParserState temp1 = new ParserState(this);
                ParserState temp2 = new ParserState(this);

                int ret = findMarker(buffer, size, "BEGIN:VCALENDAR", offset, temp1);
                if (ret == 0) {
                    // offset moves to BEGIN:VCALENDAR before the end is known, so if 10007
                    // follows, sendBytes keeps bytes from that marker on and drops any before it.
                    offset = temp1.lastToken;
                } else {
                    LorriTorLog.logError("ParseVCalendar", "fail in searching BEGIN:VCALENDAR, reach the end of vcalendar");
                    return 1;
                }

                ret = findMarker(buffer, size, "\nEND:VCALENDAR", offset, temp2);
                if (ret == 0) {
                    // get Calendar body
                    try {
                        ResponseBuffer entityBuffer = new ResponseBuffer();
                        bytesUnfolded = unfoldLines(buffer, offset, temp2.markIndex, entityBuffer);
                        if ((bytesUnfolded <= 0) || (entityBuffer.data == null)) {
                            return 1;
                        } else {
                            string = new String(entityBuffer.data, 0, bytesUnfolded, settings.calendarDefaultCharset);
                        }
                    } catch (UnsupportedEncodingException ex) {
                        LorriTorLog.logError("ParseVCalendar", "Failed to encode: charset=" + settings.calendarDefaultCharset);
                        return 1;
                    }
                    offset = temp2.markIndex; // update offset
                } else {
                    LorriTorLog.logDebug("ParseVCalendar", "fail in searching \nEND:VCALENDAR");
                    // An incomplete calendar waits for more bytes.
                    return 10007;
                }
            }

            // parse one entry
            VCalendarParser vcal = new VCalendarParser();
            ItemRecord record = new ItemRecord();

            if (vcal.parse(settings, string, record, false)) {
                result = 0;
                target.addItem(record);
                entityCount++;
            } else {
                result = 1;
            }
        }

        return result;
    }

    /** handles one entity for conversion to string */
    private int parseSingleVMsg(String aVMsgStr, ItemStore target) {
        // Returns 0 when VMessageParser accepts the message and a record is added, else 1; the
        // text spans the first BEGIN:VMSG to the end of the last \nEND:VMSG and is searched as
        // Java text, with no byte swapping.
        int result = 1;
        LorriTorLog.logInfo("ParseVMsg(SingleEntity)", "There are " + String.valueOf(aVMsgStr.length())
                + " bytes in vmsg string.");

        int begin = aVMsgStr.indexOf("BEGIN:VMSG");
        int end = aVMsgStr.lastIndexOf("\nEND:VMSG");

        if ((begin != -1) && (end != -1)) {
            String vmsgStr =
                    aVMsgStr.substring(begin, end + "\nEND:VMSG".length());
            VMessageParser vMsg = new VMessageParser();
            ItemRecord record = new ItemRecord();

            if (vMsg.parse(settings, vmsgStr, record)) {
                result = 0;
                target.addItem(record);
                entityCount++;
            }
        } else {
            LorriTorLog.logError("VxxParser::ParseVMsg", "VMsg is not whole:  " + aVMsgStr);
        }

        return result;
    }

    /** copies entity to buffer and converts to string */
    private int parseVMsgBuffer(byte[] originalBuffer, int size, ItemStore target, boolean lastBuffer) {
        // Finds BEGIN:VMSG, then \nEND:VBODY after it, then \nEND:VMSG after that, all in two-byte
        // text, and decodes the span from the begin marker through the end marker. Because the
        // END:VMSG search starts past END:VBODY, any END:VMSG text before it is skipped.
        String string;

        LorriTorLog.logInfo("ParseVMsg", "There are " + String.valueOf(size) + " bytes in vmsg buffer.");
        int result = 0;

        if (offset == size) {
            result = 10008;
        } else if ((offset + "BEGIN:VMSG".length() + "\nEND:VMSG".length()) > size) {
            // 19 bytes is BEGIN:VMSG plus \nEND:VMSG counted one byte per char, only a lower bound
            // for two-byte data.
            result = 10007;
        } else {
            byte[] buffer = originalBuffer;

            // NOTE: no unfolding required

            ParseCounter counter = swapCounter;

            ParserState beginVmsg = new ParserState(this);
            // Uses swapCounter, shared with sendBytes, so bytes swapped by earlier searches on
            // this buffer, or carried over in pendingBytes, are not swapped again.
            if (findUnicodeMarker(buffer, size, "BEGIN:VMSG", offset, beginVmsg, counter) != 0) {
                LorriTorLog.logError("ParseVMsg", "fail in searching BEGIN:VMSG");
                return 1;
            } else {
                // offset moves to the begin marker before the end is known, so a 10007 below keeps
                // bytes from there on.
                offset = beginVmsg.lastToken;
            }

            ParserState endVbody = new ParserState(this);
            int ret = findUnicodeMarker(buffer, size, "\nEND:VBODY", beginVmsg.markIndex, endVbody, counter);
            if (ret != 0) {
                LorriTorLog.logInfo("ParseVMsg", "fail in searching \nEND:VBODY");
                return 10007;
            }

            ParserState vmsgEnd = new ParserState(this);

            ret = findUnicodeMarker(buffer, size, "\nEND:VMSG", endVbody.markIndex, vmsgEnd, counter);
            if (ret != 0) {
                LorriTorLog.logInfo("ParseVMsg", "fail in searching \nEND:VMSG");
                return 10007;
            }

            int endVmsgIndex = vmsgEnd.markIndex;

            try {
                // Every byte up to endVmsgIndex was swapped by the searches, since each swaps
                // through the end of the chunk holding its match.
                string = new String(buffer, offset, (endVmsgIndex - offset), "UNICODE");
            } catch (UnsupportedEncodingException ex) {
                LorriTorLog.logErrorWithThrowable("ParseVMsg", ex.getMessage(), ex.getCause());
                return 1;
            }

            offset = endVmsgIndex;
            VMessageParser vmsg = new VMessageParser();
            ItemRecord record = new ItemRecord();

            if (vmsg.parse(settings, string, record)) {
                result = 0;
                target.addItem(record);
                entityCount++;
            } else {
                result = 1;
            }
        }

        return result;
    }

    /** handles one entity for conversion to string */
    private int parseSingleVBookmark(String aVBookmarkStr, ItemStore target) {
        // Returns 0 when the bookmark parses as a vCard and is added, 1 when its markers are
        // missing or parsing fails.
        int result = 0;

        try {
            // Each char is turned back into one byte with ISO-8859-1 and the bytes are decoded
            // with the charset named UTF_8; if that throws, the string is kept as it was.
            aVBookmarkStr =
                    new String(aVBookmarkStr.getBytes("ISO-8859-1"), "UTF_8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        int begin = aVBookmarkStr.indexOf("BEGIN:VBKM");
        int end = aVBookmarkStr.lastIndexOf("\nEND:VBKM");
        if ((begin != -1) && (end != -1)) {
            // wrap the bookmark body as a vCard so the vCard parser can handle it
            String bkmStr = aVBookmarkStr.substring(begin + "BEGIN:VBKM".length(), end);
            // BEGIN:VBKM\r\nURL:a\r\nEND:VBKM gives the body \r\nURL:a\r, which becomes
            // BEGIN:VCARD\r\nURL:a\r\nEND:VCARD.
            StringBuffer newString =
                    (new StringBuffer()).append("BEGIN:VCARD").append(bkmStr).append(vcardEnd);

            String newBkmStr = newString.toString();
            // Every BEGIN:ENV is removed and every \nEND:ENV becomes a newline, so properties
            // inside those sections read as plain card lines.
            newBkmStr = newBkmStr.replace("BEGIN:ENV", "");
            newBkmStr = newBkmStr.replace("\nEND:ENV", "\n");

            VCardParser vbmk = new VCardParser();
            ItemRecord record = new ItemRecord();

            if (vbmk.parse(settings, newBkmStr, record, true, false)) {
                target.addItem(record);
                entityCount++;
            } else {
                LorriTorLog.logWarn("VxxParser", "fail in parsing VBKM - " + aVBookmarkStr);
                result = 1;
            }
        } else {
            LorriTorLog.logInfo("VxxParser::ParseVBookMark", "VBKM is not whole:  " + aVBookmarkStr);
            result = 1;
        }

        return result;
    }

    /** processes the string buffer according to entity type */
    @Override
    public int sendString(int type, String aDataStr, ItemStore target, ItemStore sync) {
        // Returns the chosen parser's result; type 3, the bookmark, is handled only here, and an
        // unknown type is logged and returns 1.
        int result = 1;

        this.module = type;
        if (type == TYPE_VCARD) {
            result = parseSingleVCard(aDataStr, target);
        } else if ((TYPE_VCALENDAR == type) || (TYPE_VCALENDAR_ALT == type)) {
            result = parseSingleVCalendar(aDataStr, target);
        } else if (TYPE_VMSG == type) {
            result = parseSingleVMsg(aDataStr, target);
        } else if (3 == type) {
            result = parseSingleVBookmark(aDataStr, target);
        } else {
            LorriTorLog.logWarn("VxxParser", "Does not support module - " + String.valueOf(type));
        }

        return result;
    }

    /**
     * receives buffer from the dmi regardless of entity type.
     * converts the byte buffer to string and adds to data set
     */
    @Override
    public int sendBytes(int type, byte[] bytes, int bytesCount, ItemStore add,
                         ItemStore update) {
        // Each call parses one chunk: pending bytes go in front, offset restarts at 0, and the
        // per-type parser runs until it returns anything but 0, each pass adding at most one
        // record.
        int result = 0;

        this.module = type;
        this.offset = 0;

        byte[] buffer = bytes;
        int size = bytesCount;

        // The merged buffer is the previous chunk's tail followed by bytesCount bytes of this one;
        // the tail keeps any byte swapping already done, and swapCounter still counts it.
        if (pendingBytes != null) {
            buffer = new byte[pendingBytes.length + bytesCount];
            System.arraycopy(pendingBytes, 0, buffer, 0, pendingBytes.length);
            System.arraycopy(bytes, 0, buffer, pendingBytes.length, bytesCount);
            size = buffer.length;
            pendingBytes = null;
        } else {
            // A fresh buffer has no swapped bytes yet.
            swapCounter.value = 0;
        }

        do {
            if (type == TYPE_VCARD) {
                result = parseVCardBuffer(buffer, size, add, false);
            } else if ((1 == type) || (TYPE_VCALENDAR_ALT == type)) {
                result = parseVCalendarBuffer(buffer, size, add, false);
            } else if (TYPE_VMSG == type) {
                result = parseVMsgBuffer(buffer, size, add, false);
            } else {
                LorriTorLog.logWarn("VxxParser", "Does not support module - " + String.valueOf(type));
                result = 1;
                break;
            }
        } while (result == 0);

        // Incomplete or consumed: bytes from offset on are kept and 0 is returned so the caller
        // sends the next chunk; offset 300 in a 1000-byte buffer keeps 700 bytes. Any other
        // result, such as 1, is returned as is with no tail kept.
        if ((result == 10007) || (result == 10008)) {
            if (offset < size) { // put remaining bytes to saved buffer
                pendingBytes = new byte[size - offset];
                System.arraycopy(buffer, offset, pendingBytes, 0, (size - offset));
                // The swap count moves into the tail's coordinates and is rounded down to even;
                // 1024 swapped bytes with offset 301 gives 723, then 722.
                swapCounter.value = Math.max(swapCounter.value - offset, 0) & ~1;
            }
            result = 0; // set to success for next data fill
        }

        return result;
    }

    /** initialization:  reads policy values and sets parser settings */
    @Override
    public int prepare(Context context, int type, String policy) {
        // Sets the static VCardParser context, returns 1 if applyPolicy reports failure and 0
        // otherwise, and resets offset, multiEntity, pendingBytes, headerPending and the static
        // entityCount.
        VCardParser.context = context;
        int result = 0;
        this.offset = 0;
        this.multiEntity = false;

        if (settings.applyPolicy(context, type, policy)) {
            result = 0;
        } else {
            result = 1;
        }

        // Types 2 and 3 leave trimFoldedSpaces at its last value.
        if (type == 0) {
            trimFoldedSpaces = settings.qpBeginWithBlank;
        } else if ((1 == type) || (TYPE_VCALENDAR_ALT == type)) {
            trimFoldedSpaces = settings.calendarQpBeginWithBlank;
        }

        this.context = context;
        pendingBytes = null;
        headerPending = true;
        entityCount = 0;

        return result;
    }

    /**
     * Does nothing with the given store.
     */
    @Override
    public void configure(ItemStore dataSet) {
    }
}
