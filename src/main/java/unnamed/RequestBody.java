/*
 * Bytes and content type of a request body; both clients send what getBytes returns.
 */
package unnamed;

public interface RequestBody {
    public String getContentType();

    public byte[] getBytes();

    byte[] getData();
}
