/*
 * Relays response results to native engine code on the main thread, keyed by callbackId. Both
 * callbacks post to the main thread and first call SakashoSystem.removePendingRequest(callId);
 * when it returns true, the result is dropped. Failures are mapped through ResponseParser to a
 * known ErrorCode when possible and sent as JSON. UNREPORTED_ERROR is the exception: it is only
 * logged.
 */
package jp.obtarel.sakasho.core.delegate;

import jp.obtarel.sakasho.core.SakashoSystem;

import unnamed.ByteUtil;
import unnamed.ErrorCode;
import unnamed.HttpHeader;
import unnamed.ResponseCallback;
import unnamed.ResponseParser;

public class PlatformDelegate implements ResponseCallback {
    private static final String logTag = PlatformDelegate.class.getSimpleName();
    
    /**
     * Identifies the engine-side callback that receives the result.
     */
    private int callbackId;
    /**
     * Used for the pending-request lookup and returned by getCallId.
     */
    private int callId;

    public PlatformDelegate(int callbackId, int callId) {
        this.callbackId = callbackId;
        this.callId = callId;
    }
    
    @Override
    public final void onSuccess(final int code, final HttpHeader[] headers, final byte[] data) {
        SakashoSystem.getLogger();
        SakashoSystem.postOnMainThread(new Runnable() {
            @Override
            public final void run() {
                // A cancelled call's result is not handed to the engine.
                if (SakashoSystem.removePendingRequest(callId)) return;
                // Only the body goes to the engine as a string. The response code and headers are
                // not passed.
                sendToPlatform(callbackId, ByteUtil.asString(data));
            }
        }, true);
    }

    @Override
    public final void onFailure(final int code, final String message, final byte[] data) {
        SakashoSystem.getLogger();
        new StringBuilder("onError(").append(code).append(", ").append(message).append(", ").append(ByteUtil.asString(data)).append(") called");
        SakashoSystem.postOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (SakashoSystem.removePendingRequest(callId)) return;
                int newCode = code;
                String newMessage = message;
                byte[] newData = data;
                
                // Resolves an error code from the message and body. When one is recognized, its
                // code and message replace the originals and the body is dropped.
                ErrorCode original = ResponseParser.toErrorCode(ResponseParser.resolveErrorCode(message, data));
                
                if (original != null) {
                    newCode = original.code;
                    newMessage = original.message;
                    newData = ByteUtil.EMPTY;
                }

                // This error code is not passed on to the platform.
                if (newCode == ErrorCode.UNREPORTED_ERROR.code) {
                    SakashoSystem.getLogger();
                } else
                    sendToPlatform(callbackId, newCode, ResponseParser.toJson(newCode, newMessage, null, newData));
            }
        }, true);
    }

    @Override
    public final int getCallId() {
        return callId;
    }

    /**
     * Failures use the overload carrying a code and JSON. Successes use the one carrying the plain
     * result string.
     */
    private static native void sendToPlatform(int callbackId, int pid, String jsonResponse);
    private static native void sendToPlatform(int callbackId, String result);

    static {
        try {
            System.loadLibrary("sakasho");
        } catch (UnsatisfiedLinkError e) {
            // A failed load is only logged. The native sendToPlatform calls then throw
            // UnsatisfiedLinkError.
            SakashoSystem.getLogger();
        }
    }
}
