/*
 * Runs server responses through the native cookResponse before handing them to the wrapped
 * callback. On success it reads three X-Sakasho headers, requires the response reqid, and has the
 * native code check the body against the request reqid and signature. An EmojiResponseException
 * still delivers its cooked body as success after sending a log event through HadoopLogSender. An
 * InvalidResponseException becomes an INVALID_RESPONSE error. Error bodies are cooked only when
 * they do not already start with '{'.
 */
package jp.obtarel.sakasho.core.delegate;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.network.EmojiResponseException;
import jp.obtarel.sakasho.core.network.InvalidResponseException;

import org.json.JSONObject;

import unnamed.ByteUtil;
import unnamed.ErrorCode;
import unnamed.ErrorReporter;
import unnamed.HadoopLogEntry;
import unnamed.HadoopLogSender;
import unnamed.HttpHeader;
import unnamed.ResponseCallback;
import unnamed.ResponseDelegate;
import unnamed.StringCodec;

public class CookedResponseDelegate extends ResponseDelegate {
    static final String logTag = CookedResponseDelegate.class.getSimpleName();    
    private static native boolean initializeNative();
    private native byte[] cookResponse(
            byte[] response,
            byte[] base64ResponseReqid,
            String requestReqid,
            String requestSignature,
            boolean throwExceptionForReplayAttack) throws InvalidResponseException, EmojiResponseException;

    /**
     * Defaults to false, so the check is requested. The two-argument constructor can turn it off.
     */
    private boolean skipCheckReplayAttack;
    static {
        try {
            System.loadLibrary("sakasho");
        } catch (UnsatisfiedLinkError e) {
            SakashoSystem.getLogger();
        }

        // Throwing from the static initializer makes the class fail to load, so any later use gets
        // an error.
        if (!initializeNative()) {
            throw new RuntimeException("initializeNative() failed: " + CookedResponseDelegate.class.getSimpleName());
        }
    }

    /**
     * Creates a delegate that passes cooked responses on to the callback.
     * 
     * @param callback
     */
    public CookedResponseDelegate(ResponseCallback callback) {
        super(callback);
    }

    /**
     * Creates a delegate that passes cooked responses on to the callback without the replay attack check.
     * @param skipCheckReplayAttack
     * @param callback
     */
    public CookedResponseDelegate(ResponseCallback callback, boolean skipCheckReplayAttack) {
        super(callback);
        this.skipCheckReplayAttack = skipCheckReplayAttack;
    }

    @Override
    protected final void onResponse(int responseCode, HttpHeader headers[], byte[] data) {
        try {
            String responseHeaderReqid = null;
            String requestHeaderReqid = null;
            String requestSignature = null;
            // Names are compared case-sensitively, and a repeated header overwrites the earlier
            // value.
            for (HttpHeader httpHeader : headers) {
                if ("X-Sakasho-Reqid".equals(httpHeader.name)) {
                    responseHeaderReqid = httpHeader.value;
                }
                if ("X-Sakasho-Request-Reqid".equals(httpHeader.name)) {
                    requestHeaderReqid = httpHeader.value;
                }
                if ("X-Sakasho-Request-Signature".equals(httpHeader.name)) {
                    requestSignature = httpHeader.value;
                }
            }
            // Only the response reqid is required. The request reqid and signature may be null and
            // are passed as null.
            if (responseHeaderReqid == null) {
                throw new InvalidResponseException("invalid response. responseHeaderReqid = null.");
            }

            // The response reqid header is base64, decoded to bytes before the native call. The
            // last argument is true unless skipCheckReplayAttack was set.
            byte[] cookedData = cookResponse(
                    data,
                    StringCodec.base64Decode(responseHeaderReqid),
                    requestHeaderReqid,
                    requestSignature,
                    !skipCheckReplayAttack);
            String cookedDataBody = ByteUtil.asString(cookedData);
            
            SakashoSystem.getLogger();
            new StringBuilder("cooked response body is: ").append(cookedDataBody);
            
            if (SakashoSystem.isDebugBuild()) {
                String debugData;
                // Debug builds trim the logged body to 512 characters plus "...(snip)".
                if (cookedDataBody.length() > 512) {
                    debugData = cookedDataBody.substring(0, 512) + "...(snip)";
                } else {
                    debugData = cookedDataBody;
                }
                SakashoSystem.getLogger();
                new StringBuilder("Cooked response: ").append(debugData);
            }
            callback.onSuccess(responseCode, headers, cookedData);
        } catch (InvalidResponseException ire) {
            SakashoSystem.getLogger();
            SakashoSystem.getLogger();
            new StringBuilder("Original response body is: ").append(ByteUtil.asString(data));
            // Reports through ErrorReporter with the exception message. onSuccess is not called.
            ErrorReporter.reportError(callback, ErrorCode.INVALID_RESPONSE, ire.getMessage());
        } catch (EmojiResponseException ere) {
            // The exception carries the body the native code already cooked.
            byte[] cookedResponse = ere.getCookedResponse();
            try {
                String requestReqid = null;
                String responseReqid = null;
                
                // The same header scan as above, without the signature.
                for (HttpHeader h : headers) {
                    if ("X-Sakasho-Reqid".equals(h.name)) {
                        responseReqid = h.value;
                    }
                    if ("X-Sakasho-Request-Reqid".equals(h.name)) {
                        requestReqid = h.value;
                    }
                }
                
                JSONObject properties = new JSONObject();
                
                JSONObject parsedCookedResponse = new JSONObject(ByteUtil.asString(cookedResponse));
                
                // getInt throws if the key is missing or not a number. That failure, like any
                // other while building or sending the log, is caught below.
                int sakashoCurrentDateTime = parsedCookedResponse.getInt("SAKASHO_CURRENT_DATE_TIME");
                
                properties.put("sakasho_current_date_time", sakashoCurrentDateTime);
                properties.put("request_reqid", requestReqid);
                properties.put("response_reqid", responseReqid);
                
                JSONObject parent = new JSONObject();
                
                parent.put("eventId", "response_replay_attack");
                // The properties are nested as a JSON string under "jsonData", not as an object.
                parent.put("jsonData", properties.toString());
                
                HadoopLogEntry logEntry = new HadoopLogEntry();
                logEntry.setData(parent);
                
                // The send result is only logged. The callback reports call id 0.
                HadoopLogSender.send(new HadoopLogEntry[] {logEntry}, new ResponseCallback() {
                    
                    @Override
                    public final void onSuccess(int responseCode, HttpHeader[] headers, byte[] data) {
                        SakashoSystem.getLogger();
                    }

                    @Override
                    public final void onFailure(int responseCode, String errorCode, byte[] data) {
                        SakashoSystem.getLogger();
                        new StringBuilder("send hadoop log fail responseCode=").append(responseCode).append(", errorCode=").append(errorCode);
                    }

                    @Override
                    public final int getCallId() {
                        return 0;
                    }
                });
            } catch (Exception e) {
                SakashoSystem.getLogger();
            }
            // Delivered as success whether or not the log was sent.
            callback.onSuccess(responseCode, headers, ere.getCookedResponse());
        }
    }

    @Override
    protected final void onError(int code, String message, byte[] data) {
        // Stays empty for a null or empty body and when cooking fails.
        byte[] cookedData = ByteUtil.EMPTY; // Empty, by default.
        if (data != null && data.length != 0) {
            // Check if it's already in JSON format.
            if (data[0] != '{') {
                // Probably not in JSON format.
                try {
                    cookedData = cookResponse(
                            data,
                            null, null, null,
                            false);
                } catch (InvalidResponseException ire) {
                    SakashoSystem.getLogger();
                    SakashoSystem.getLogger();
                    new StringBuilder("Original response body is: ").append(ByteUtil.asString(data));
                    
                    // cookedData is empty by default.
                } catch (EmojiResponseException ere) {
                    // Both exception types leave the body empty.
                    cookedData = ByteUtil.EMPTY;
                }
            } else {
                cookedData = data;
            }
        }
        SakashoSystem.getLogger();
        new StringBuilder("Cooked response: ").append(ByteUtil.asString(cookedData));
        // The callback gets the original code and message with the cooked or empty body.
        callback.onFailure(code, message, cookedData);
    }
}
