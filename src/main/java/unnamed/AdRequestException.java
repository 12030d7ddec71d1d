package unnamed;

/**
 * An ad request could not be built.
 */
public class AdRequestException extends Exception {
    /**
     * The message is taken from cause, as cause.toString() when cause is not null.
     */
    public AdRequestException(Throwable cause) {
        super(cause);
    }
}
