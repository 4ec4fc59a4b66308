// Stand-in for Android's internal javax.obex library (ServerRequestHandler), which no registry
// serves. A ServerSession calls these as the client's requests arrive.
package javax.obex;

public abstract class ServerRequestHandler {

    /** CONNECT: returns the response code; reply holds the headers to send back. */
    public abstract int onConnect(HeaderSet request, HeaderSet reply);

    /** DISCONNECT: reply.responseCode is the response code. */
    public abstract void onDisconnect(HeaderSet request, HeaderSet reply);

    public abstract int onGet(Operation op);

    public abstract int onPut(Operation op);

    /** A PUT without a body. */
    public abstract int onDelete(HeaderSet request, HeaderSet reply);

    public abstract int onAbort(HeaderSet request, HeaderSet reply);

    public abstract int onSetPath(HeaderSet request, HeaderSet reply, boolean backup, boolean create);

    /** The session has ended. */
    public abstract void onClose();
}
