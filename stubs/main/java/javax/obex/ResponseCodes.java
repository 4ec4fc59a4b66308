// Stand-in for Android's internal javax.obex library (ResponseCodes), which no registry serves.
// The OBEX response codes, final bit included, as the OBEX specification numbers them.
package javax.obex;

public final class ResponseCodes {

    public static final int OBEX_HTTP_CONTINUE = 0x90;

    public static final int OBEX_HTTP_OK = 0xA0;

    public static final int OBEX_HTTP_BAD_REQUEST = 0xC0;

    public static final int OBEX_HTTP_FORBIDDEN = 0xC3;

    public static final int OBEX_HTTP_NOT_FOUND = 0xC4;

    public static final int OBEX_HTTP_NOT_ACCEPTABLE = 0xC6;

    public static final int OBEX_HTTP_INTERNAL_ERROR = 0xD0;

    public static final int OBEX_HTTP_NOT_IMPLEMENTED = 0xD1;

    private ResponseCodes() {
    }
}
