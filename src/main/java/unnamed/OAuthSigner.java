/*
 * Signs HTTP requests with OAuth 1.0a HMAC-SHA1 using one set of credentials. sign builds the
 * oauth_ parameters, adds a body hash for non-form bodies, and forms the base string from the
 * method, the normalized URL and the sorted encoded parameters. It then appends oauth_signature.
 * buildAuthorizationHeader turns that list into a header, while signRequest adds it to the
 * request's query. Every call creates a fresh timestamp and nonce, so signatures differ between
 * calls.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.obtarel.sakasho.core.ad.network.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.util.EntityUtils;

/**
 * OAuth 1.0a request signing (RFC 5849, HMAC-SHA1). A body that is not a form is covered by
 * oauth_body_hash.
 */
public class OAuthSigner {
    private final OAuthCredentials credentials;

    public OAuthSigner(OAuthCredentials credentials) {
        this.credentials = credentials;
    }

    /**
     * The Authorization header value. The xoauth_ parameters among params are signed and sent in the
     * header too; the other params travel in the request itself.
     */
    public String buildAuthorizationHeader(String method, String url, ArrayList<KeyValuePair<String, String>> params,
            HttpEntity body) {
        // sign returns a new ArrayList, so adding the xoauth_ entries here leaves params itself
        // unchanged.
        List<KeyValuePair<String, String>> headerParams = sign(method, url, params, body);
        for (KeyValuePair<String, String> param : params) {
            if (param.key.startsWith("xoauth_")) {
                headerParams.add(param);
            }
        }
        StringBuilder header = new StringBuilder("OAuth ");
        for (int i = 0; i < headerParams.size(); i++) {
            if (i > 0) {
                header.append(", ");
            }
            // Each pair renders as key="value" with both parts percent-encoded, joined by ", "
            // after the "OAuth " prefix.
            header.append(percentEncode(headerParams.get(i).key)).append("=\"")
                    .append(percentEncode(headerParams.get(i).value)).append('"');
        }
        return header.toString();
    }

    /** Adds the oauth_ parameters, signature included, to the request's query. */
    public void signRequest(String url, HttpRequest request) {
        // The request's existing query parameters and body are covered by the signature before the
        // oauth_ pairs are added to that same query.
        for (KeyValuePair<String, String> param : sign(request.getMethod(), url, request.getQueryParams(), request.getBody())) {
            request.addQueryParam(param.key, param.value);
        }
    }

    /** Returns the oauth_ parameters, ending with oauth_signature. */
    private List<KeyValuePair<String, String>> sign(String method, String url, List<KeyValuePair<String, String>> params,
            HttpEntity body) {
        List<KeyValuePair<String, String>> oauthParams = new ArrayList<KeyValuePair<String, String>>();
        oauthParams.add(new KeyValuePair<String, String>("oauth_consumer_key", credentials.consumerKey));
        // oauth_token is left out when the token is null or empty.
        if (credentials.token != null && credentials.token.length() > 0) {
            oauthParams.add(new KeyValuePair<String, String>("oauth_token", credentials.token));
        }
        oauthParams.add(new KeyValuePair<String, String>("oauth_signature_method", "HMAC-SHA1"));
        // Seconds since the epoch.
        oauthParams.add(new KeyValuePair<String, String>("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000)));
        // A UUID with its dashes removed, which leaves 32 hex characters.
        oauthParams.add(new KeyValuePair<String, String>("oauth_nonce", UUID.randomUUID().toString().replace("-", "")));
        oauthParams.add(new KeyValuePair<String, String>("oauth_version", "1.0"));

        try {
            // Form bodies get no body hash; any other entity is read fully, and its SHA-1 digest
            // is sent base64-encoded.
            if (body != null && !(body instanceof UrlEncodedFormEntity)) {
                byte[] digest = MessageDigest.getInstance("SHA-1").digest(EntityUtils.toByteArray(body));
                oauthParams.add(new KeyValuePair<String, String>("oauth_body_hash", StringCodec.base64Encode(digest)));
            }

            // Parameters are sorted by encoded name, then by encoded value.
            List<String[]> encoded = new ArrayList<String[]>();
            for (KeyValuePair<String, String> param : params) {
                encoded.add(new String[] { percentEncode(param.key), percentEncode(param.value) });
            }
            for (KeyValuePair<String, String> param : oauthParams) {
                encoded.add(new String[] { percentEncode(param.key), percentEncode(param.value) });
            }
            Collections.sort(encoded, new Comparator<String[]>() {
                @Override
                public int compare(String[] lhs, String[] rhs) {
                    // Plain string order, so values compare character by character: a=10 sorts
                    // before a=2.
                    int result = lhs[0].compareTo(rhs[0]);
                    return result != 0 ? result : lhs[1].compareTo(rhs[1]);
                }
            });
            StringBuilder normalized = new StringBuilder();
            for (String[] param : encoded) {
                if (normalized.length() > 0) {
                    normalized.append('&');
                }
                // Joins the pairs as name=value with &, for example a=1&b=x%20y.
                normalized.append(param[0]).append('=').append(param[1]);
            }

            // The base string is the upper-cased method, the encoded base URI and the encoded
            // parameter string, joined by &. The parameter string is therefore encoded twice.
            String baseString = method.toUpperCase(Locale.US) + "&" + percentEncode(baseUri(url)) + "&"
                    + percentEncode(normalized.toString());
            // The key is the encoded consumer secret, &, then the encoded token secret; without a
            // token secret it ends with the bare &.
            String key = percentEncode(credentials.consumerSecret) + "&"
                    + percentEncode(credentials.tokenSecret != null ? credentials.tokenSecret : "");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            String signature = StringCodec.base64Encode(mac.doFinal(baseString.getBytes("UTF-8")));
            oauthParams.add(new KeyValuePair<String, String>("oauth_signature", signature));
        } catch (GeneralSecurityException e) {
            // Crypto errors and IO errors both become an unchecked IllegalStateException, so
            // callers see no checked exceptions.
            throw new IllegalStateException("Unable to sign the request", e);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to sign the request", e);
        }
        return oauthParams;
    }

    /** Scheme and host in lower case, the port only when it is not the default, the path without query. */
    private static String baseUri(String url) {
        URI uri = URI.create(url);
        String scheme = uri.getScheme().toLowerCase(Locale.US);
        int port = uri.getPort();
        // A port of -1 (none given), 80 with http or 443 with https is omitted; for example, https
        // on 8443 keeps ":8443".
        boolean defaultPort = port == -1 || ("http".equals(scheme) && port == 80) || ("https".equals(scheme) && port == 443);
        String path = uri.getRawPath();
        // getRawPath keeps the path's existing escapes and drops the query; a null or empty path
        // becomes "/".
        return scheme + "://" + uri.getHost().toLowerCase(Locale.US) + (defaultPort ? "" : ":" + port)
                + (path == null || path.length() == 0 ? "/" : path);
    }

    /** RFC 3986 percent-encoding. */
    private static String percentEncode(String value) {
        try {
            // URLEncoder does form encoding, so three replacements give RFC 3986 output: space
            // becomes %20, * becomes %2A and ~ stays literal. For example, "a b*~" gives
            // "a%20b%2A~".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
