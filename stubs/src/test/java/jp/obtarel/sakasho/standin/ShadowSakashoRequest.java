package jp.obtarel.sakasho.standin;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native request signature: HMAC-SHA256 of method, path and body under the
 * common key.
 */
@Implements(SakashoRequest.class)
public class ShadowSakashoRequest {

    static byte[] sign(String method, String path, byte[] body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(ShadowSakashoSystem.commonKey, "HmacSHA256"));
            mac.update(String.valueOf(method).getBytes(StandardCharsets.UTF_8));
            mac.update((byte) '\n');
            mac.update(path.getBytes(StandardCharsets.UTF_8));
            mac.update((byte) '\n');
            return mac.doFinal(body);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected byte[] generateRequestSignature(String method, String path, byte[] body) {
        return sign(method, path, body);
    }
}
