// Stand-in for Android's internal javax.obex library (ApplicationParameter), which no registry
// serves. Builds the value of an Application Parameters header: tag, length, value triplets.
package javax.obex;

import java.io.ByteArrayOutputStream;

public final class ApplicationParameter {

    private final ByteArrayOutputStream triplets = new ByteArrayOutputStream();

    public void addAPPHeader(byte tag, byte len, byte[] value) {
        triplets.write(tag);
        triplets.write(len);
        triplets.write(value, 0, len & 0xFF);
    }

    public byte[] getAPPparam() {
        return triplets.toByteArray();
    }
}
