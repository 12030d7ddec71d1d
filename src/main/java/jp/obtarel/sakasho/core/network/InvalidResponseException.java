package jp.obtarel.sakasho.core.network;

/**
 * Thrown by the native response check when a response cannot be read.
 */
public class InvalidResponseException extends Exception {
    /**
     * Carries only a message. Unlike EmojiResponseException, it holds no response.
     */
    public InvalidResponseException(String message) {
        super(message);
    }
}
