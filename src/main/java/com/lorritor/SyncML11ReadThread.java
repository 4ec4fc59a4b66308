/*
 * Runs a SyncML 1.1 sync over two Bluetooth connections. The first goes to the second UUID: it
 * sends a PC-suite connect, then exchangeSessionPackets sends get-object packets until the session
 * is complete, and the serial number is parsed from the collected data. After closing that link,
 * doTask connects to the first UUID, sends the connect and select-service packets, and loops
 * receiving SyncML requests, processing them and sending responses until the session is finished.
 * A nonzero send/receive result or any exception in I/O becomes a SyncFailureException; state 0 is
 * treated as cancellation.
 */
package com.lorritor;

import com.lorritor.bluetooth.ResponseBuffer;
import com.lorritor.bluetooth.UiException;
import com.lorritor.data.SyncSession;

import java.util.UUID;

/**
 * SyncML11ReadThread. v1.1 protocol.
 *
 */
public class SyncML11ReadThread extends SyncML12ReadThread {
    /**
     * Constructor.
     *
     * @param currentSyncSession syncSession
     */
    public SyncML11ReadThread(SyncSession currentSyncSession) {
        super(currentSyncSession);
    }

    /**
     * Sends the session's exchange packets until the exchange is complete.
     *
     * @return byte array
     * @throws SyncFailureException if sync session fails
     * @throws CancelException      if the sync is cancelled
     */
    byte[] exchangeSessionPackets() throws SyncFailureException, CancelException {
        // The PC-suite capability exchange starts before the loop. Being a do-while, it makes at
        // least one round trip before isComplete is checked.
        syncSession.startPcSuiteCapability();
        ResponseBuffer responsePacket = new ResponseBuffer();
        do {
            // Cancellation is checked before every packet, not only once.
            if (state == 0) {
                throw new CancelException();
            }
            byte[] packet = syncSession.getGetObjectStream();
            if (packet == null || packet.length == 0) {
                throw new SyncFailureException();
            }
            try {
                int result = connection.sendData(packet, 20000);
                checkResult(result, 1);
                if (result != 0) {
                    throw new SyncFailureException();
                }
                // The receive timeout of 200000 ms is ten times the 20000 ms send timeout.
                result = connection.receiveData(responsePacket, 200000);
                checkResult(result, 1);
                if (result != 0) {
                    throw new SyncFailureException();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new SyncFailureException();
            }

            if (!syncSession.setGetObjectResponseStream(responsePacket.data)) {
                throw new SyncFailureException();
            }
        } while (!syncSession.isComplete());

        // The data is collected only after the session reports completion; doTask parses the
        // serial number from it.
        return syncSession.collectResponseData();
    }

    @Override
    protected void doTask() {
        try {

            // Both UUID strings are parsed up front, so a malformed one fails before any
            // connection. Note that uuids[1] is used for the first connection.
            UUID uuid1 = UUID.fromString(uuids[0]);
            UUID uuid2 = UUID.fromString(uuids[1]);

            // registerListener is called after each connectAndReport.
            connectAndReport(uuid2);
            registerListener();

            syncSession = createSyncSession();
            syncSession.setContext(context);
            // The config is loaded per device address; false aborts before any packet is sent.
            if (!syncSession.loadConfig(deviceAddress)) {
                throw new SyncFailureException();
            }
            ResponseBuffer responsePacket = new ResponseBuffer();
            // This uses the PC-suite connect stream; the second connection later uses
            // getConnectStream instead.
            byte[] packet = syncSession.getPcSuiteConnectStream();
            if (packet == null || packet.length == 0) {
                throw new SyncFailureException();
            }

            try {
                int rc = connection.sendData(packet, 20000);
                checkResult(rc, 1);
                if (rc != 0) {
                    throw new SyncFailureException();
                }
                rc = connection.receiveData(responsePacket, 20000);
                checkResult(rc, 1);
                if (rc != 0) {
                    throw new SyncFailureException();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new SyncFailureException();
            }
            if (!syncSession.setConnectResponseStream(responsePacket.data)) {
                throw new SyncFailureException();
            }

            // The first link is closed right after the serial number is read. Cancellation is
            // checked only after closing, so no connection stays open when it throws.
            byte[] responsePacket1 = exchangeSessionPackets();
            syncSession.parseSerialNumber(responsePacket1);
            closeBluetooth(false);
            if (state == 0) {
                throw new CancelException();
            }

            // The second connection uses uuids[0] and reuses the same syncSession and response
            // buffer.
            connectAndReport(uuid1);

            handler.sendMessage(handler.obtainMessage(
                    406, 16, 0));


            registerListener();
            packet = syncSession.getConnectStream();
            if (packet == null || packet.length == 0) {
                throw new SyncFailureException();
            }

            try {
                int rc = connection.sendData(packet, 20000);
                checkResult(rc, 1);
                if (rc != 0) {
                    throw new SyncFailureException();
                }
                rc = connection.receiveData(responsePacket, 20000);
                checkResult(rc, 1);
                if (rc != 0) {
                    throw new SyncFailureException();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new SyncFailureException();
            }
            if (!syncSession.setConnectResponseStream(responsePacket.data)) {
                throw new SyncFailureException();
            }

            handler.sendMessage(handler.obtainMessage(
                    406, 20, 0));

            // Select service gets the long 200000 ms receive timeout, like the packet exchange.
            packet = syncSession.getSelectServiceStream();
            if (packet == null || packet.length == 0) {
                throw new SyncFailureException();
            }

            try {
                int rc = connection.sendData(packet, 20000);
                checkResult(rc, 1);
                if (rc != 0) {
                    throw new SyncFailureException();
                }
                rc = connection.receiveData(responsePacket, 200000);
                checkResult(rc, 1);
                if (rc != 0) {
                    throw new SyncFailureException();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new SyncFailureException();
            }

            // The 24 progress message is posted before the select-service reply is validated.
            handler.sendMessage(handler.obtainMessage(
                    406, 24, 0));

            if (!syncSession.setSelectServiceResponseStream(responsePacket.data)) {
                throw new SyncFailureException();
            }

            // The device sends first, and each request is answered. isFinished is checked only
            // after sending, so the final response still goes out; a null from processSyncML
            // aborts.
            while (true) {
                if (state == 0) {
                    throw new CancelException();
                }
                byte[] request = receiveSyncData();
                byte[] response = syncSession.processSyncML(request);
                if (response == null) {
                    throw new SyncFailureException();
                }
                sendSyncData(response);

                if (syncSession.isFinished()) {
                    break;
                }
            }
        } catch (UiException e) {
            // A UiException marks a retry and records code 103; any other exception records 1.
            // Both call reportError(1).
            retryPending = true;
            reportError(1);
            errorCode = 103;
        } catch (Exception e) {
            e.printStackTrace();
            reportError(1);
            errorCode = 1;
        }

        // All exceptions are caught above, so the final connection is always closed.
        closeBluetooth(false);
    }
}
