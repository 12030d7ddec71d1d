package unnamed;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a library-side error to a callback; a null callback is ignored.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    /** A null detail reports the code's own message. */
    public static void reportError(ResponseCallback callback, ErrorCode errorCode, String detail) {
        if (callback == null) {
            return;
        }
        // Library-side errors always pass the EMPTY body, never null.
        callback.onFailure(errorCode.code, detail != null ? detail : errorCode.message, ByteUtil.EMPTY);
    }

    public static void reportError(ResponseCallback callback, String message) {
        reportError(callback, ErrorCode.INTERNAL_ERROR, message);
    }

    /** The error JSON, with the SAKASHO_ parameters merged in, goes on as the body. */
    public static void reportErrorJson(ResponseCallback callback, ErrorCode errorCode, JSONObject errorJson,
            JSONObject sakashoParams) throws JSONException {
        if (callback == null) {
            return;
        }
        // Keys of sakashoParams overwrite same-named keys, and errorJson is changed in place.
        // sakashoParams must not be null.
        Iterator<String> keys = sakashoParams.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            errorJson.put(key, sakashoParams.get(key));
        }
        // The merged JSON goes out as its UTF-8 bytes.
        callback.onFailure(errorCode.code, errorCode.message, ByteUtil.toBytes(errorJson.toString()));
    }
}
