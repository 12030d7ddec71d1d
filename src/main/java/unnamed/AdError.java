package unnamed;

public final class AdError {
    ErrorType type;

    private int code;

    String description;

    /**
     * AdError is a converted error description for internal or external error.
     */
    public AdError(final ErrorType type) {
        this(type, 0, "");
    }

    /**
     * The throwable must be non-null. A null message becomes an empty description in the main
     * constructor.
     */
    public AdError(final ErrorType type, final Throwable throwable) {
        this(type, 0, throwable.getMessage());
    }

    public AdError(final HttpError error) {
        this(mapErrorCode(error.errorCode), error.errorCode, error.description);
    }

    private static ErrorType mapErrorCode(int errorCode) {
        ErrorType responseType;
        {
            // Unknown server codes fall back to the first AdErrorCode constant, and that constant's
            // case below decides the resulting type.
            AdErrorCode type = AdErrorCode.values()[0];
            for (AdErrorCode val : AdErrorCode.values()) {
                if (val.code == errorCode) {
                    type = val;
                    break;
                }
            }

            switch (type) {
                case BAD_REQUEST:
                case UNAUTHORIZED:
                case PERMISSION_DENIED:
                case MISSING_DATA:
                case INVALID_DATA:

                case COMMON_APIINVALID_SESSION:
                case COMMON_APIMETHOD_MISSING_ARGUMENT:
                case COMMON_APIMETHOD_INVALID_ARGUMENT:
                case COMMON_APIMETHOD_NOT_IMPLEMENTED:
                case COMMON_APIMETHOD_NOT_SUPPORTED:
                    responseType = ErrorType.INVALID_REQUEST;
                    break;
                case NETWORK_UNAVAILABLE:
                    responseType = ErrorType.NETWORK_ERROR;
                    break;
                case SERVER_DOWN:
                case SERVER_ERROR:
                case SERVER_UNEXPECTED_RESPONSE:
                    responseType = ErrorType.SERVER_ERROR;
                    break;
                default:
                    responseType = ErrorType.INTERNAL_ERROR;
                    break;
            }
        }

        return responseType;
    }

    public AdError(final ErrorType type, final int code, String description) {
        this.type = type;
        this.code = code;

        // A null description is normalised to an empty string before the type switch.
        if (description == null) {
            description = "";
        }

        // Only an empty description is replaced by the fixed text for its type, so a server or
        // exception message passed in is kept.
        if (description.length() == 0) {
            switch (type) {
                case INTERNAL_ERROR:
                    description = "Unexpected internal error.";
                    break;
                case INVALID_REQUEST:
                    description = "The request is not acceptable.";
                    break;
                case NETWORK_ERROR:
                    description = "A network error occurred.";
                    break;
                case NO_FILL:
                    description = "No ad was returned due to lack of ad inventory.";
                    break;
                case SERVER_ERROR:
                    description = "Server returned error for the request.";
                    break;
                default:
                    break;
            }
        }
        this.description = description;
    }

    public enum ErrorType {
        /**
         * An unexpected internal error occurred.
         */
        INTERNAL_ERROR,
        /**
         * The request is not acceptable.
         */
        INVALID_REQUEST,
        /**
         * A network error occurred.
         */
        NETWORK_ERROR,
        /**
         * No ad was returned due to lack of ad inventory.
         */
        NO_FILL,
        /**
         * The server returned an error for the request.
         */
        SERVER_ERROR
    }

    @Override
    public final String toString() {
        return "Type=" + type.name() + ",Code=" + code + ",Description=" + description;
    }

}
