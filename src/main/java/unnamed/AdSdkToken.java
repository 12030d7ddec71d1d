package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

/**
 * The token stays null until initialize runs. After that it holds whatever SakashoSystem.getAdvertisingId()
 * returned.
 */
public final class AdSdkToken {
    private static AdSdkToken instance = null;
    private static boolean ready = false;
    private static String token = null;

    /**
     * Stores the token obtained from SakashoSystem and notifies the callback.
     */
    public static void initialize(final Callback callback) {
        setToken(SakashoSystem.getAdvertisingId());
        // The callback runs synchronously on the caller's thread once the token is stored, so it
        // must not be null.
        callback.onComplete();
    }

    private synchronized static void setToken(final String newToken) {
        ready = true;
        token = newToken;
    }

    public synchronized static String getToken() {
        return token;
    }

    /**
     * Callback invoked once the token has been set.
     */
    public interface Callback {
        void onComplete();
    }

}
