// Stand-in for Android's internal javax.obex library (ServerOperation), which no registry serves.
// One GET or PUT on the server side. The request may span several packets (each but the last is
// answered with Continue); a GET's body goes back in Continue packets with Body headers, one per
// client GET, and the rest in the final response's End-of-Body header. An ABORT from the client
// reaches the handler's onAbort and ends the operation.
package javax.obex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public final class ServerOperation implements Operation {

    /** Set once the client has aborted: the rest of the body is dropped, no final response goes out. */
    public boolean isAborted = false;

    private final ServerSession session;
    private final ServerRequestHandler handler;
    private final int opcode;
    final HeaderSet received = new HeaderSet();
    HeaderSet replyHeaders = new HeaderSet();
    final ByteArrayOutputStream requestBody = new ByteArrayOutputStream();
    boolean hasBody = false;
    private ByteArrayOutputStream pending = null;

    ServerOperation(ServerSession session, ServerRequestHandler handler, ServerSession.Packet first)
            throws IOException {
        this.session = session;
        this.handler = handler;
        this.opcode = first.opcode & 0x7F;
        ServerSession.Packet packet = first;
        while (true) {
            hasBody |= received.parse(packet.data, 3, packet.data.length, requestBody);
            if ((packet.opcode & ServerSession.FINAL) != 0) {
                return;
            }
            session.sendPacket(ResponseCodes.OBEX_HTTP_CONTINUE, null, new byte[0]);
            packet = nextRequest();
            if (packet == null) {
                return;
            }
        }
    }

    public HeaderSet getReceivedHeader() throws IOException {
        return received;
    }

    public void sendHeaders(HeaderSet headers) throws IOException {
        replyHeaders.putAll(headers);
    }

    public OutputStream openOutputStream() throws IOException {
        if (pending == null) {
            pending = new ByteArrayOutputStream();
        }
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] { (byte) b }, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (isAborted) {
                    return;
                }
                pending.write(b, off, len);
                sendFullPackets();
            }
        };
    }

    public int getMaxPacketSize() {
        return session.maxPacketSize - 6;
    }

    public void close() throws IOException {
    }

    /** Sends Continue packets while the body left over fills more than one packet. */
    private void sendFullPackets() throws IOException {
        while (!isAborted && pending != null) {
            byte[] headerBytes = replyHeaders.toBytes();
            int room = session.maxPacketSize - 3 - headerBytes.length - 3;
            if (pending.size() <= room) {
                return;
            }
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            packet.write(headerBytes, 0, headerBytes.length);
            byte[] body = pending.toByteArray();
            int part = Math.max(room, 0);
            HeaderSet.write(packet, HeaderSet.BODY, Arrays.copyOf(body, part));
            pending.reset();
            pending.write(body, part, body.length - part);
            replyHeaders = new HeaderSet();
            session.sendPacket(ResponseCodes.OBEX_HTTP_CONTINUE, null, packet.toByteArray());
            ServerSession.Packet next = nextRequest();
            if (next != null) {
                received.parse(next.data, 3, next.data.length, requestBody);
            }
        }
    }

    /** The client's next packet of this operation, or null once it has aborted. */
    private ServerSession.Packet nextRequest() throws IOException {
        ServerSession.Packet next = session.readPacket();
        if (next.opcode == ServerSession.ABORT) {
            HeaderSet request = new HeaderSet();
            request.parse(next.data, 3, next.data.length, new ByteArrayOutputStream());
            HeaderSet reply = new HeaderSet();
            int code = handler.onAbort(request, reply);
            session.sendPacket(code, null, reply.toBytes());
            isAborted = true;
            return null;
        }
        if ((next.opcode & 0x7F) != opcode) {
            throw new IOException("opcode 0x" + Integer.toHexString(next.opcode) + " in the middle of an operation");
        }
        return next;
    }

    /** Sends the final response: the handler's code, the headers left and, for a GET, the body left. */
    void finish(int code) throws IOException {
        if (isAborted) {
            return;
        }
        if (code == ResponseCodes.OBEX_HTTP_OK && opcode == ServerSession.GET) {
            sendFullPackets();
            if (isAborted) {
                return;
            }
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            byte[] headerBytes = replyHeaders.toBytes();
            packet.write(headerBytes, 0, headerBytes.length);
            if (pending != null) {
                HeaderSet.write(packet, HeaderSet.END_OF_BODY, pending.toByteArray());
            }
            session.sendPacket(code, null, packet.toByteArray());
        } else {
            session.sendPacket(code, null, replyHeaders.toBytes());
        }
    }
}
