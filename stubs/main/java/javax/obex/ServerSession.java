// Stand-in for Android's internal javax.obex library (ServerSession), which no registry serves.
// An OBEX server session over a transport, on its own thread: it reads the client's packets
// (opcode, two-byte length, fields, headers; OBEX specification), calls the request handler for
// CONNECT, DISCONNECT, GET, PUT, SETPATH and ABORT, and writes the responses. The session ends
// when the transport's input ends; the handler's onClose then runs.
package javax.obex;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

public final class ServerSession {

    static final int FINAL = 0x80;
    static final int CONNECT = 0x80;
    static final int DISCONNECT = 0x81;
    static final int PUT = 0x02;
    static final int GET = 0x03;
    static final int SETPATH = 0x85;
    static final int ABORT = 0xFF;

    /** The largest packet this side takes. */
    private static final int OWN_MAX_PACKET = 0xFFFF;

    static final class Packet {
        final int opcode;
        /** The whole packet, opcode and length included. */
        final byte[] data;

        Packet(int opcode, byte[] data) {
            this.opcode = opcode;
            this.data = data;
        }
    }

    private final ObexTransport transport;
    private final ServerRequestHandler handler;
    private final DataInputStream input;
    private final OutputStream output;
    /** The largest packet the client takes: 255 until it connects. */
    int maxPacketSize = 255;
    private long connectionId = 0;
    private volatile boolean closed = false;

    /**
     * Takes no Authenticator, unlike the library's public constructor (transport, handler,
     * authenticator); no authentication challenge or response header is acted on anywhere in this
     * session.
     */
    public ServerSession(ObexTransport transport, ServerRequestHandler handler) throws IOException {
        this.transport = transport;
        this.handler = handler;
        this.input = new DataInputStream(transport.openInputStream());
        this.output = transport.openOutputStream();
        Thread thread = new Thread(new Runnable() {
            public void run() {
                serve();
            }
        }, "ObexServerSession");
        thread.start();
    }

    /** Ends the session and closes the transport; the handler's onClose does not run. */
    public void close() {
        // The library's close calls the handler's onClose before it closes the streams and
        // transport; this stub leaves that call out.
        closed = true;
        try {
            transport.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    private void serve() {
        try {
            while (!closed) {
                handle(readPacket());
            }
        } catch (IOException e) {
            // the transport has ended
        } finally {
            if (!closed) {
                closed = true;
                handler.onClose();
            }
        }
    }

    Packet readPacket() throws IOException {
        int opcode = input.read();
        if (opcode < 0) {
            throw new EOFException();
        }
        int length = input.readUnsignedShort();
        if (length < 3) {
            throw new IOException("packet length " + length);
        }
        byte[] data = new byte[length];
        data[0] = (byte) opcode;
        data[1] = (byte) (length >> 8);
        data[2] = (byte) length;
        input.readFully(data, 3, length - 3);
        return new Packet(opcode, data);
    }

    void sendPacket(int code, byte[] fields, byte[] headers) throws IOException {
        int fieldLength = fields == null ? 0 : fields.length;
        int length = 3 + fieldLength + headers.length;
        ByteArrayOutputStream packet = new ByteArrayOutputStream(length);
        packet.write(code);
        packet.write(length >> 8);
        packet.write(length);
        if (fields != null) {
            packet.write(fields, 0, fields.length);
        }
        packet.write(headers, 0, headers.length);
        output.write(packet.toByteArray());
        output.flush();
    }

    private void handle(Packet packet) throws IOException {
        byte[] data = packet.data;
        HeaderSet request = new HeaderSet();
        HeaderSet reply = new HeaderSet();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        switch (packet.opcode) {
        case CONNECT: {
            if (data.length < 7) {
                sendPacket(ResponseCodes.OBEX_HTTP_BAD_REQUEST, connectFields(), new byte[0]);
                return;
            }
            int clientMax = ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
            request.parse(data, 7, data.length, body);
            int code = handler.onConnect(request, reply);
            if (code == ResponseCodes.OBEX_HTTP_OK) {
                maxPacketSize = Math.max(255, clientMax);
                if (request.getHeader(HeaderSet.TARGET) != null) {
                    reply.setHeader(HeaderSet.CONNECTION_ID, Long.valueOf(++connectionId));
                }
            }
            sendPacket(code, connectFields(), reply.toBytes());
            break;
        }
        case DISCONNECT: {
            request.parse(data, 3, data.length, body);
            reply.responseCode = ResponseCodes.OBEX_HTTP_OK;
            handler.onDisconnect(request, reply);
            sendPacket(reply.responseCode, null, reply.toBytes());
            break;
        }
        case GET:
        case GET | FINAL: {
            ServerOperation op = new ServerOperation(this, handler, packet);
            if (!op.isAborted) {
                op.finish(handler.onGet(op));
            }
            break;
        }
        case PUT:
        case PUT | FINAL: {
            ServerOperation op = new ServerOperation(this, handler, packet);
            if (!op.isAborted) {
                if (op.hasBody) {
                    op.finish(handler.onPut(op));
                } else {
                    op.finish(handler.onDelete(op.received, op.replyHeaders));
                }
            }
            break;
        }
        case SETPATH: {
            if (data.length < 5) {
                sendPacket(ResponseCodes.OBEX_HTTP_BAD_REQUEST, null, new byte[0]);
                return;
            }
            int flags = data[3];
            request.parse(data, 5, data.length, body);
            int code = handler.onSetPath(request, reply, (flags & 1) != 0, (flags & 2) == 0);
            sendPacket(code, null, reply.toBytes());
            break;
        }
        case ABORT: {
            request.parse(data, 3, data.length, body);
            sendPacket(handler.onAbort(request, reply), null, reply.toBytes());
            break;
        }
        default:
            sendPacket(ResponseCodes.OBEX_HTTP_NOT_IMPLEMENTED, null, new byte[0]);
            break;
        }
    }

    /** OBEX version 1.0, no flags, the largest packet this side takes. */
    private static byte[] connectFields() {
        return new byte[] { 0x10, 0x00, (byte) (OWN_MAX_PACKET >> 8), (byte) OWN_MAX_PACKET };
    }
}
