/*
 * Keeps one credentials object for the session's lifetime; setCredentials overwrites its key and
 * secret in place, so callers already holding getCredentials' result see the change.
 */
package unnamed;

/**
 * Holds the ad SDK's OAuth consumer credentials.
 */
public final class AuthSession {
    private final OAuthCredentials credentials = new OAuthCredentials();

    public void setCredentials(String consumerKey, String consumerSecret) {
        credentials.consumerKey = consumerKey;
        credentials.consumerSecret = consumerSecret;
    }

    public OAuthCredentials getCredentials() {
        return credentials;
    }
}
