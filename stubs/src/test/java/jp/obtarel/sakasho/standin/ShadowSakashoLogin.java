package jp.obtarel.sakasho.standin;

import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native session holder: it keeps the session id. */
@Implements(SakashoLogin.class)
public class ShadowSakashoLogin {
    public static String sessionId;

    @Implementation
    protected static void updateSessionId(String id) {
        sessionId = id;
    }
}
