package unnamed;

/**
 * Failure while setting up the ad SDK.
 */
public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause so its stack trace is not lost.
     */
    public SdkException(String message, Throwable cause) {
        super(message, cause);
    }
}
