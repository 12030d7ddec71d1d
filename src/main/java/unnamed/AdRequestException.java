package unnamed;

/**
 * An ad request could not be built.
 */
public class AdRequestException extends Exception {
    private static final long serialVersionUID = 1L;

    public AdRequestException(Throwable cause) {
        super(cause);
    }
}
