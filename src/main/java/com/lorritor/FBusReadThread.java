/*
 * Reads phonebook, calendar or SMS data from a device using FBUS frames over a Bluetooth
 * connection, and hands each raw reply to the session callback. doTask picks one of three tasks by
 * contentType. Each task connects, installs the packet checker, runs the four-step init handshake
 * and then issues its reads. Every exchange is a send followed by a receive on the shared
 * connection, so calls must run strictly in order, and each method reuses one reply buffer. The
 * shared errorCode holds the last failure, and state 0 at any checkpoint aborts with
 * CancelException and errorCode 4.
 */
package com.lorritor;

import com.lorritor.bluetooth.QueryException;
import com.lorritor.bluetooth.ResponseBuffer;
import com.lorritor.bluetooth.UiException;
import com.lorritor.data.SyncSession;
import com.lorritor.fbus.FBusBox;
import com.lorritor.fbus.FBusConfig;
import com.lorritor.log.LorriTorLog;

import java.util.ArrayList;

/**
 * Reads phonebook, calendar or SMS data over FBUS, chosen by contentType. Every request is one
 * send followed by one receive, each with a 20 s timeout. A send failure sets errorCode 102, a
 * receive failure 101, and any other failure 1, before the error is reported.
 */
public class FBusReadThread extends BaseReadThread {
    /**
     * Static, so one config object is shared by every instance; the SMS task loads its own
     * FBusConfig instead of using this one.
     */
    public static FBusConfig fbusConfig = new FBusConfig();
    /**
     * Log tag used by doTask; the other methods pass the same text as a literal.
     */
    public final String tag = "FBusReadThread";

    public FBusReadThread(SyncSession session) {
        super(session);
    }

    /**
     * Fetches one SMS at the 16-bit location lastIds from the given storage and forwards the raw
     * reply to the callback. Returns 0 on success, the failing send or receive code, or 1 after a
     * QueryException.
     */
    private int readSmsMessage(int storage, int index, int lastIds) throws CancelException {
        int lastRead = 0;
        ResponseBuffer buf = new ResponseBuffer();
        byte[] cmd = new byte[]{(byte)0x19, (byte)0x00, (byte)0x10, (byte)0x14, (byte)0x00, (byte)0x0a, (byte)0x00, (byte)0x06, (byte)0x01, (byte)0x02, (byte)0x00, (byte)0x02, (byte)0x00, (byte)0x00, (byte)0x01, (byte)0x00};
        cmd[11] = (byte)storage;
        // Message location, high byte then low byte
        cmd[12] = (byte)((65280 & lastIds) >> 8);
        // For example, location 261 (0x0105) gives byte 12 = 1 and byte 13 = 5; only the low 16
        // bits of lastIds are sent.
        cmd[13] = (byte)(255 & lastIds);
        try {
            lastRead = this.connection.sendData(cmd, 20000);
            if (lastRead != 0) {
                errorCode = 102;
                checkResult(lastRead, 1);
                return lastRead;
            }
            lastRead = this.connection.receiveData(buf, 20000);
            if (lastRead != 0) {
                errorCode = 101;
                checkResult(lastRead, 1);
                return lastRead;
            }
        } catch (QueryException e) {
            e.printStackTrace();
            errorCode = 1;
            checkResult(1, 1);
            return 1;
        }
        // Cancellation is checked only after a full exchange, so a reply that arrives while
        // stopping is dropped instead of being forwarded.
        if (this.state == 0) {
            errorCode = 4;
            throw new CancelException();
        }
        this.callback.onData(buf.data);
        return lastRead;
    }

    /**
     * Replaces the contents of ids with the 16-bit message locations listed for storage type.
     * Returns 0 on success, the failing send or receive code, or 1 after a QueryException or for a
     * reply shorter than 14 bytes.
     */
    private int readSmsIndexList(int type, ArrayList<Integer> ids) {
        int lastRead = 0;
        ResponseBuffer buf = new ResponseBuffer();
        byte[] cmd = new byte[]{(byte)0x19,(byte)0x00,(byte)0x10,(byte)0x14,(byte)0x00,(byte)0x0a,(byte)0x00,(byte)0x06,(byte)0x01,(byte)0x0c,(byte)0x00,(byte)0x02,(byte)0x0f,(byte)0x00,(byte)0x00,(byte)0x00};
        cmd[11] = (byte)type;
        try {
            lastRead = this.connection.sendData(cmd, 20000);
            if (lastRead != 0) {
                errorCode = 102;
                checkResult(lastRead, 1);
                return lastRead;
            }
            lastRead = this.connection.receiveData(buf, 20000);
            if (lastRead != 0) {
                errorCode = 101;
                checkResult(lastRead, 1);
                return lastRead;
            }
        } catch (QueryException e) {
            e.printStackTrace();
            errorCode = 1;
            checkResult(1, 1);
            return 1;
        }
        // Bytes 12 and 13 hold the entry count, so at least 14 bytes are needed before the count
        // can be read.
        if (buf.data.length < 14) {
            errorCode = 1;
            checkResult(1, 1);
            lastRead = 1;
        } else {
            ids.clear();
            // Number of entries, followed by one 16-bit location per entry
            int total = ((buf.data[12] << 8) & '\uff00') | (buf.data[13] & 255);
            // Locations are read only when the reply holds all of them. A count of 3 needs 14 + 6
            // = 20 bytes, with entries at 14-15, 16-17 and 18-19. A shorter reply leaves ids empty
            // and still returns 0, so the caller reads no messages for that box.
            if (buf.data.length >= (total * 2) + 14) {
                for (int i = 0; i < total; i++) {
                    ids.add(Integer.valueOf(((buf.data[(i * 2) + 14] << 8) & '\uff00') | (buf.data[(i * 2) + 15] & 255)));
                }
            }
        }
        return lastRead;
    }

    /**
     * Collects every calendar entry ID into ids by paging. Each request carries the last ID
     * received, starting from 0, and each reply lists the next batch. Paging ends on a reply with
     * zero entries, which returns 0, or on any failure, which returns nonzero; IDs gathered before
     * a failure stay in ids.
     */
    private int getCalEntryIds(ArrayList<Long> ids) throws CancelException {
        int lastRead = 0;
        LorriTorLog.logInfo("FBusReadThread", "enter GetCalEntryID");
        ResponseBuffer buf = new ResponseBuffer();
        ids.clear();
        Long smallestId = (long) 0;
        while (true) {
            if (this.state == 0) {
                errorCode = 4;
                throw new CancelException();
            }
            byte[] cmd2 = new byte[]{(byte)0x19, (byte)0x00, (byte)0x10, (byte)0x13, (byte)0x00, (byte)0x0b, (byte)0x00, (byte)0x02, (byte)0x01, (byte)0x9e, (byte)0xff, (byte)0xff, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};
            // Content type 6 sets the template's final byte to 1; type 1 leaves it at 0.
            if (this.contentType == 6) {
                cmd2[cmd2.length - 1] = (byte)1;
            }
            // Ask for the IDs following the last one received
            cmd2[12] = (byte) (smallestId / 16777216);
            cmd2[13] = (byte)((smallestId / 65536) % 256);
            cmd2[14] = (byte)((smallestId / 256) % 256);
            // For example, an ID of 300 is written as 0, 0, 1 and 44.
            cmd2[15] = (byte)(smallestId % 256);
            try {
                lastRead = this.connection.sendData(cmd2, 20000);
                if (lastRead != 0) {
                    errorCode = 102;
                    checkResult(lastRead, 1);
                    break;
                }
                lastRead = this.connection.receiveData(buf, 20000);
                if (lastRead != 0) {
                    errorCode = 101;
                    checkResult(lastRead, 1);
                    break;
                }
            } catch (QueryException e) {
                e.printStackTrace();
                errorCode = 1;
                lastRead = 1;
                checkResult(1, 1);
                break;
            }
            // Byte 10 holds the entry count, so 11 bytes is the minimum usable reply.
            if (buf.data == null || buf.data.length < 11) {
                errorCode = 1;
                lastRead = 1;
                checkResult(1, 1);
                break;
            }
            // Adding 256 and reducing again maps the signed byte to 0..255, so a count byte of
            // 0xFF means 255 entries and only 0 ends the paging.
            int num = ((buf.data[10] % 256) + 256) % 256;
            if (num <= 0) {
                break;
            }
            // Each ID takes 4 bytes from offset 16, so 3 entries need 16 + 12 = 28 bytes.
            if (buf.data.length < 16 + (num * 4)) {
                errorCode = 1;
                lastRead = 1;
                checkResult(1, 1);
                break;
            }
            // Each entry ID is a big-endian 32-bit value starting at offset 16
            int pos = 16;
            for (int i = 0; i < num; i++) {
                int pos2 = pos + 1;
                // At the end of each batch smallestId holds the last ID in the reply, and that ID
                // starts the next request. Bytes 00 00 01 2C build 0*16777216 + 0*65536 + 1*256 +
                // 44 = 300.
                smallestId = (((long)(buf.data[pos] + 256) % 256) * 16777216) + (((long)(buf.data[pos2] + 256) % 256) * 65536);
                pos = pos2 + 1;
                pos2 = pos + 1;
                smallestId += ((long)(buf.data[pos] + 256) % 256) * 256;
                pos = pos2 + 1;
                smallestId += ((long)(buf.data[pos2] + 256) % 256);
                ids.add(smallestId);
            }
        }
        LorriTorLog.logInfo("FBusReadThread", "exit GetCalEntryID");
        return lastRead;
    }

    /**
     * Walks the phonebook by asking for the first entry, then repeatedly for the entry after the
     * previous location. Every reply with a location above 0 goes to the callback. The walk ends
     * with errorCode 0 when the location is 0 or returns to the first one read. The close request
     * is sent only when init succeeded.
     */
    private void readPhonebookTask() throws UiException, ATException {
        // Location of the current entry; it stays -1 only until the first reply is parsed.
        int itemIndex = -1;

        LorriTorLog.logInfo("FBusReadThread", "Enter function doTaskPB");
        LorriTorLog.logInfo("FBusReadThread", "OpenPort");
        connectFirstUuid();
        LorriTorLog.logInfo("FBusReadThread", "SetIsCompleted");
        ensureDefaultSmsApp();
        LorriTorLog.logInfo("FBusReadThread", "Begin to read phonebook by protocol FBUS");
        // A failed init has already set errorCode inside initFbusConnection, so only the warning
        // at the end runs.
        if (initFbusConnection() == 0) {
            int lastIndex = -1;
            int index = -1;
            ResponseBuffer buf = new ResponseBuffer();
            // The two templates differ only at byte 10. The next-entry template also carries the
            // previous location in bytes 20 and 21.
            byte[] cmdGetFirst = new byte[]{(byte)0x19, (byte)0x00, (byte)0x10, (byte)0x03, (byte)0x00, (byte)0x12, (byte)0x00, (byte)0x02, (byte)0x01, (byte)0x07, (byte)0x02, (byte)0x02, (byte)0x00, (byte)0x01, (byte)0xff, (byte)0x05, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0xff, (byte)0xff, (byte)0x00, (byte)0x00};
            byte[] cmdGetNext = new byte[]{(byte)0x19, (byte)0x00, (byte)0x10, (byte)0x03, (byte)0x00, (byte)0x12, (byte)0x00, (byte)0x02, (byte)0x01, (byte)0x07, (byte)0x04, (byte)0x02, (byte)0x00, (byte)0x01, (byte)0xff, (byte)0x05, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0xff, (byte)0xff, (byte)0x00, (byte)0x00};
            boolean bGettingFirst = true;
            while (true) {
                if (this.state == 0) {
                    errorCode = 4;
                    throw new CancelException();
                }
                byte[] cmd;
                if (bGettingFirst) {
                    cmd = cmdGetFirst;
                } else {
                    // Location 300 is sent as 1 and 44. The template array is reused, so these two
                    // bytes are overwritten on every pass.
                    cmdGetNext[20] = (byte)(itemIndex / 256);
                    cmdGetNext[21] = (byte)(itemIndex % 256);
                    cmd = cmdGetNext;
                }
                try {
                    index = this.connection.sendData(cmd, 20000);
                    if (index != 0) {
                        errorCode = 102;
                        checkResult(index, 1);
                        break;
                    }
                    index = this.connection.receiveData(buf, 20000);
                    if (index != 0) {
                        errorCode = 101;
                        checkResult(index, 1);
                        break;
                    }
                } catch (QueryException e) {
                    e.printStackTrace();
                    errorCode = 1;
                    checkResult(1, 1);
                    break;
                }
                // The location sits at bytes 18 and 19, so shorter replies fail; this case sets
                // errorCode 101, the same as a receive failure.
                if (buf.data.length < 20) {
                    errorCode = 101;
                    checkResult(1, 1);
                    break;
                }
                if (bGettingFirst) {
                    bGettingFirst = false;
                    // Bytes 0x01 and 0x2C give 300. The first location is kept in lastIndex so the
                    // walk can stop when the device wraps back to it.
                    itemIndex = ((buf.data[18] << 8) & '\uff00') | (buf.data[19] & 255);
                    lastIndex = itemIndex;
                } else {
                    itemIndex = ((buf.data[18] << 8) & '\uff00') | (buf.data[19] & 255);
                    // Back at the first entry: the whole phonebook has been read
                    if (itemIndex == lastIndex) {
                        errorCode = 0;
                        break;
                    }
                }
                if (itemIndex > 0) {
                    this.callback.onData(buf.data);
                } else if (itemIndex == 0) {
                    errorCode = 0;
                    break;
                } else {
                    errorCode = 1;
                    checkResult(1, 1);
                    break;
                }
            }
            // Runs after every loop exit, failures included; a CancelException thrown inside the
            // loop skips it.
            closeFbusConnection();
            LorriTorLog.logInfo("FBusReadThread", "Exit function doTaskPB");
            return;
        }
        LorriTorLog.logWarn("FBusReadThread", "fail in initializing fbus connection for pb");
    }

    /**
     * Reads the calendar in two phases: getCalEntryIds first collects every entry ID, then one
     * request per ID fetches that entry and forwards its raw reply. Progress runs from 8 to 70. A
     * failure in init or in ID collection returns without the close request, while a failed fetch
     * stops the loop but still closes.
     */
    private void readCalendarTask() throws UiException, ATException {
        LorriTorLog.logInfo("FBusReadThread", "Enter function doTaskCal");
        LorriTorLog.logInfo("FBusReadThread", "OpenPort");
        connectFirstUuid();
        LorriTorLog.logInfo("FBusReadThread", "SetIsCompleted");
        ensureDefaultSmsApp();
        LorriTorLog.logInfo("FBusReadThread", "Begin to read calendar by protocol FBUS");
        ResponseBuffer buf = new ResponseBuffer();
        if (initFbusConnection() != 0) {
            LorriTorLog.logInfo("FBusReadThread", "fail in initializing fbus connection for pb");
            return;
        }
        ArrayList<Long> ids = new ArrayList();
        if (getCalEntryIds(ids) == 0) {
            int idCount = ids.size();
            for (int idIndex = 0; idIndex < idCount; idIndex++) {
                if (this.state == 0) {
                    errorCode = 4;
                    throw new CancelException();
                }
                Long itemId = ids.get(idIndex);
                byte[] cmd = new byte[]{(byte)0x19, (byte)0x00, (byte)0x10, (byte)0x13, (byte)0x00, (byte)0x0e, (byte)0x00, (byte)0x02, (byte)0x01, (byte)0xb5, (byte)0x00, (byte)0x01, (byte)0x01, (byte)0x01, (byte)0x00, (byte)0x08, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};
                // The 32-bit ID is written big-endian into bytes 16 to 19, split the same way as
                // in getCalEntryIds.
                cmd[16] = (byte) (itemId / 16777216);
                cmd[17] = (byte)((itemId / 65536) % 256);
                cmd[18] = (byte)((itemId / 256) % 256);
                cmd[19] = (byte)(itemId % 256);
                try {
                    int response = this.connection.sendData(cmd, 20000);
                    if (response != 0) {
                        errorCode = 102;
                        checkResult(response, 1);
                        break;
                    }
                    response = this.connection.receiveData(buf, 20000);
                    if (response != 0) {
                        errorCode = 101;
                        checkResult(response, 1);
                        break;
                    }
                } catch (QueryException e) {
                    e.printStackTrace();
                    errorCode = 1;
                    checkResult(1, 1);
                    break;
                }
                this.callback.onData(buf.data);
                // With 10 IDs the first fetch reports 62/10 + 8 = 14 and the last reports 62 + 8 =
                // 70. idCount is at least 1 inside the loop, so the division is never by zero.
                sendProgress(((idIndex + 1) * 62) / idCount + 8);
            }
        } else {
            LorriTorLog.logWarn("FBusReadThread", "fail in getting calender entry ID");
            return;
        }
        closeFbusConnection();
        LorriTorLog.logInfo("FBusReadThread", "Exit function doTaskCal");
    }

    /**
     * Loads the SMS box list from config, then reads each box's location list and fetches every
     * message in it. A failed list read or a failed message read stops all remaining boxes. A
     * config failure sets errorCode 1 before any port is opened. An init failure returns without
     * sending the close request.
     */
    private void readSmsTask() throws UiException, ATException {
        LorriTorLog.logInfo("FBusReadThread", "Enter function doTaskSMS");
        LorriTorLog.logInfo("FBusReadThread", "Load communication config for sms moudle ");
        FBusConfig smsFbusConfig = new FBusConfig();
        if (smsFbusConfig.LoadConfig(this.context, "", this.deviceAddress, this.contentType)) {
            LorriTorLog.logInfo("FBusReadThread", "OpenPort");
            connectFirstUuid();
            LorriTorLog.logInfo("FBusReadThread", "SetIsCompleted");
            ensureDefaultSmsApp();
            // Cancellation is checked once more before the handshake starts.
            if (this.state == 0) {
                errorCode = 4;
                throw new CancelException();
            }
            LorriTorLog.logInfo("FBusReadThread", "Begin to read sms by protocol FBUS");
            if (initFbusConnection() == 0) {
                boxLoop:
                for (int boxIndex = 0; boxIndex < smsFbusConfig.sms.boxes.size(); boxIndex++) {
                    if (this.state == 0) {
                        errorCode = 4;
                        throw new CancelException();
                    }
                    FBusBox box = (FBusBox) smsFbusConfig.sms.boxes.get(boxIndex);
                    ArrayList<Integer> ids = new ArrayList();
                    ids.clear();
                    if (readSmsIndexList(Integer.valueOf(box.value).intValue(), ids) != 0) {
                        break;
                    }
                    for (int i = 0; i < ids.size(); i++) {
                        if (this.state == 0) {
                            errorCode = 4;
                            throw new CancelException();
                        }
                        // Messages are requested at the locations the list returned, and box.value
                        // is sent as the storage byte.
                        if (readSmsMessage(Integer.valueOf(box.value).intValue(), Integer.valueOf(box.id).intValue(), ids.get(i).intValue()) != 0) {
                            break boxLoop;
                        }
                    }
                }
                // Reached after all boxes have been read or after the first failure; a cancel
                // skips it.
                closeFbusConnection();
                LorriTorLog.logInfo("FBusReadThread", "Exit function doTaskSMS");
                return;
            }
            // Init failure: errorCode was already set inside initFbusConnection.
            return;
        }
        LorriTorLog.logWarn("FBusReadThread", "Fail in loading communication config for sms module");
        errorCode = 1;
    }

    /**
     * Runs the four-step handshake in a fixed order, each step a send and a receive sharing one
     * buffer, and stops at the first failing step. Returns 0 only when all eight calls return 0.
     * Otherwise it returns the failing code, with errorCode 102 for a send and 101 for a receive,
     * or 1 after a QueryException.
     */
    private int initFbusConnection() {
        ResponseBuffer buf = new ResponseBuffer();
        byte[] initSetModeCmd = new byte[]{(byte) 25, (byte) 0, (byte) 16, (byte) 208, (byte) 0, (byte) 1, (byte) 4};
        byte[] initUserActCmd0 = new byte[]{(byte) 25, (byte) 0, (byte) 16, (byte) 25, (byte) 0, (byte) 6, (byte) 0, (byte) 2, (byte) 1, (byte) 240, (byte) 18, (byte) 0};
        byte[] initUserActCmd1 = new byte[]{(byte)0x19,(byte)0x00,(byte)0x10,(byte)0x19,(byte)0x00,(byte)0x06,(byte)0x00,(byte)0x02,(byte)0x01,(byte)0x1f,(byte)0x01,(byte)0x00};
        byte[] initActCmd = new byte[]{(byte)0x19,(byte)0x00,(byte)0x10,(byte)0x03,(byte)0x00,(byte)0x06,(byte)0x00,(byte)0x02,(byte)0x01,(byte)0xf0,(byte)0x12,(byte)0x00};
        int lastRead = 0;
        try {
            lastRead = this.connection.sendData(initSetModeCmd, 20000);
            if (lastRead != 0) {
                errorCode = 102;
                checkResult(lastRead, 1);
            } else {
                lastRead = this.connection.receiveData(buf, 20000);
                if (lastRead != 0) {
                    errorCode = 101;
                    checkResult(lastRead, 1);
                } else {
                    lastRead = this.connection.sendData(initUserActCmd0, 20000);
                    if (lastRead != 0) {
                        errorCode = 102;
                        checkResult(lastRead, 1);
                    } else {
                        lastRead = this.connection.receiveData(buf, 20000);
                        if (lastRead != 0) {
                            errorCode = 101;
                            checkResult(lastRead, 1);
                        } else {
                            lastRead = this.connection.sendData(initUserActCmd1, 20000);
                            if (lastRead != 0) {
                                errorCode = 102;
                                checkResult(lastRead, 1);
                            } else {
                                lastRead = this.connection.receiveData(buf, 20000);
                                if (lastRead != 0) {
                                    errorCode = 101;
                                    checkResult(lastRead, 1);
                                } else {
                                    // Only the calendar types 1 and 6 forward this third reply to
                                    // the callback, and it arrives ahead of any entry data.
                                    if (this.contentType == 1 || this.contentType == 6) {
                                        this.callback.onData(buf.data);
                                    }
                                    lastRead = this.connection.sendData(initActCmd, 20000);
                                    if (lastRead != 0) {
                                        errorCode = 102;
                                        checkResult(lastRead, 1);
                                    } else {
                                        lastRead = this.connection.receiveData(buf, 20000);
                                        if (lastRead != 0) {
                                            errorCode = 101;
                                            checkResult(lastRead, 1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (QueryException e) {
            e.printStackTrace();
            errorCode = 1;
            checkResult(1, 1);
            lastRead = 1;
        }
        return lastRead;
    }

    /**
     * Best effort: send and receive codes and exceptions are ignored and 0 is always returned, so
     * a failed close never changes errorCode.
     */
    private int closeFbusConnection() {
        ResponseBuffer buf = new ResponseBuffer();
        byte[] closeCmd = new byte[]{(byte)0x19,(byte)0x00,(byte)0x10,(byte)0x03,(byte)0x00,(byte)0x0a,(byte)0x00,(byte)0x02,(byte)0x01,(byte)0x17,(byte)0x00,(byte)0x05,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00};
        try {
            this.connection.sendData(closeCmd, 20000);
            this.connection.receiveData(buf, 20000);
        } catch (QueryException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Installs an FBusPacketChecker bound to this thread as the connection's data checker. Every
     * task calls it after connecting and before the first FBUS request.
     */
    protected void ensureDefaultSmsApp() {
        this.connection.setDataChecker(new FBusPacketChecker(this));
    }

    @Override
    protected void doTask() {
        // Reset first so that a task which never sets errorCode, such as a completed SMS read,
        // ends at 0.
        errorCode = 0;
        try {
            // Types 1 and 6 both read the calendar; any value other than 0, 1, 2 or 6 fails with
            // errorCode 1.
            if (this.contentType == 0) {
                readPhonebookTask();
            } else if (1 == this.contentType) {
                readCalendarTask();
            } else if (2 == this.contentType) {
                readSmsTask();
            } else if (6 == this.contentType) {
                readCalendarTask();
            } else {
                errorCode = 1;
                LorriTorLog.logInfo(this.tag, "wrong content type: " + String.valueOf(this.contentType));
            }
        } catch (UiException e) {
            this.retryPending = true;
            reportError(1);
            errorCode = 103;
        } catch (Exception e2) {
            if (!(e2 instanceof CancelException)) {
                e2.printStackTrace();
                reportError(1);
                errorCode = 1;
            }
        }
        // Runs after success, failure or cancellation alike.
        closeBluetooth(Boolean.valueOf(false));
    }
}
