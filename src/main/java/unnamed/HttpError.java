package unnamed;

/**
 * An ad request that failed: a status or error code and its description.
 */
public final class HttpError {
    public final int errorCode;
    public final String description;

    public HttpError(AdErrorCode code) {
        // The number comes from the constant's code and the description is its name.
        this(code.code, code.name());
    }

    public HttpError(int statusCode, String message) {
        this.errorCode = statusCode;
        this.description = message;
    }
}
