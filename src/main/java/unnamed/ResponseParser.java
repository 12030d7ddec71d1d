package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's error bodies, which carry the error-code text under "error_code" and a
 * description under "message", and builds the failure JSON handed to the engine.
 */
public final class ResponseParser {
    private ResponseParser() {
    }

    /** The body's error code when it has one, otherwise the message; never null. */
    public static String resolveErrorCode(String message, byte[] body) {
        // Example: a body {"error_code":"x"} gives "x"; an empty or non-JSON body gives message;
        // with both missing the result is "".
        String code = JsonHelper.optStringOr(parseJson(body), "error_code", message);
        return code != null ? code : "";
    }

    /** The body as a JSON object; an empty object when it is empty or not JSON. */
    public static JSONObject parseJson(byte[] body) {
        // A body holding a JSON array also gives the empty object, since JSONObject does not
        // accept it.
        try {
            return new JSONObject(ByteUtil.asString(body));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The constant whose message is the given text, or null. */
    public static ErrorCode toErrorCode(String message) {
        // The first match wins, so two constants sharing a message resolve to the one declared
        // earlier.
        for (ErrorCode errorCode : ErrorCode.values()) {
            if (errorCode.message.equals(message)) {
                return errorCode;
            }
        }
        return null;
    }

    /** {"code":..,"message":..,"body":..} with the params' members added; the body as JSON when it parses. */
    public static String toJson(int code, String message, JSONObject params, byte[] body) {
        try {
            // params is copied through its string form, so the puts below never change the
            // caller's object. The keys code, message and body overwrite any of the same name in
            // params.
            JSONObject json = params != null ? new JSONObject(params.toString()) : new JSONObject();
            json.put("code", code);
            json.put("message", message);
            // A null or empty body leaves "body" out altogether.
            if (body != null && body.length > 0) {
                String text = ByteUtil.asString(body);
                try {
                    json.put("body", new JSONObject(text));
                } catch (JSONException e) {
                    json.put("body", text);
                }
            }
            return json.toString();
        } catch (JSONException e) {
            // Any failure while building the result gives "{}" instead of a partial object.
            return "{}";
        }
    }
}
