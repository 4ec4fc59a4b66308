// Stand-in for Android's internal javax.obex library (Operation), which no registry serves.
// One GET or PUT exchange as a request handler sees it.
package javax.obex;

import java.io.IOException;
import java.io.OutputStream;

public interface Operation {

    /** The headers the client sent with the request. */
    HeaderSet getReceivedHeader() throws IOException;

    /** Headers to send with the next response packet. */
    void sendHeaders(HeaderSet headers) throws IOException;

    /** The object's body; it goes out in Body headers, the last part in End-of-Body. */
    OutputStream openOutputStream() throws IOException;

    /** The most body bytes one response packet carries. */
    int getMaxPacketSize();

    void close() throws IOException;
}
