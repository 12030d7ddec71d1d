package unnamed;

/**
 * Error codes of the ad requests. Codes named after an HTTP status use that status. An unknown code
 * maps to the first constant (see AdError).
 */
public enum AdErrorCode {
    /**
     * Keep BAD_REQUEST first, because unknown codes fall back to whichever constant is first.
     */
    BAD_REQUEST(400),
    UNAUTHORIZED(401),
    PERMISSION_DENIED(403),
    MISSING_DATA(404),
    /**
     * Codes from 1001 up are not HTTP statuses.
     */
    INVALID_DATA(1001),
    COMMON_APIINVALID_SESSION(1101),
    COMMON_APIMETHOD_MISSING_ARGUMENT(1102),
    COMMON_APIMETHOD_INVALID_ARGUMENT(1103),
    COMMON_APIMETHOD_NOT_IMPLEMENTED(1104),
    COMMON_APIMETHOD_NOT_SUPPORTED(1105),
    NETWORK_UNAVAILABLE(1201),
    SERVER_DOWN(503),
    SERVER_ERROR(500),
    SERVER_UNEXPECTED_RESPONSE(1202);

    public final int code;

    AdErrorCode(int code) {
        this.code = code;
    }
}
