// Stand-in for Android's internal javax.obex library (ObexTransport), which no registry serves.
// The byte streams a ServerSession reads requests from and writes responses to.
package javax.obex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ObexTransport {

    void close() throws IOException;

    InputStream openInputStream() throws IOException;

    OutputStream openOutputStream() throws IOException;
}
