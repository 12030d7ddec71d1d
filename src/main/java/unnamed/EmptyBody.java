/*
 * Request body with no bytes, sent as octet-stream; one zero-length array serves every instance,
 * and its zero length stops UrlConnectionClient from enabling output.
 */
package unnamed;

public final class EmptyBody implements RequestBody {
    private static final byte[] EMPTY = new byte[0];

    @Override
    public byte[] getBytes() {
        return EMPTY;
    }

    @Override
    public byte[] getData() {
        return EMPTY;
    }

    @Override
    public String getContentType() {
        return "application/octet-stream";
    }
}
