/*
 * Completes a login without any network call. It resets SakashoRequest, clears the final game id,
 * and reports HTTP 200 with no headers and an empty body. It also loads the "sakasho" native
 * library, which updateSessionId needs.
 */
package jp.obtarel.sakasho.core.aoitsuru;

import java.net.HttpURLConnection;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import unnamed.ByteUtil;
import unnamed.HttpHeader;
import unnamed.ResponseCallback;

public class SakashoLogin {
    private static final String logTag = SakashoLogin.class.getSimpleName();

    private SakashoLogin() {
    }

    public static void loginAndRespond(ResponseCallback callback) {
        SakashoRequest.reset();
        
        SakashoSystem.setFinalGameId(null);

        
        callback.onSuccess(HttpURLConnection.HTTP_OK, new HttpHeader[0], ByteUtil.EMPTY);
    }

    public static native void updateSessionId(String sessionId);

    static {
        try {
            System.loadLibrary("sakasho");
        } catch (UnsatisfiedLinkError e) {
            SakashoSystem.getLogger();
        }
    }
}
