package jp.obtarel.sakasho.core.network;

/**
 * Thrown by the native response check when the response reqid does not match the request's; it
 * still carries the cooked response.
 */
public class EmojiResponseException extends Exception {
    /**
     * Kept so a caller can still use the response despite the reqid mismatch.
     */
    private final byte[] cookedResponse;

    public EmojiResponseException(byte[] cookedResponse) {
        super("response reqid differs from the request reqid");
        this.cookedResponse = cookedResponse;
    }

    public byte[] getCookedResponse() {
        return cookedResponse;
    }
}
