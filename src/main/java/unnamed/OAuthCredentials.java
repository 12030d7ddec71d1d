package unnamed;

/**
 * OAuth 1.0a consumer and token credentials.
 */
public class OAuthCredentials {
    public String consumerKey;
    public String consumerSecret;
    public String token;
    public String tokenSecret;
}
