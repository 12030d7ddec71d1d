package jp.obtarel.sakasho.standin;

import java.nio.charset.StandardCharsets;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.EmojiResponseException;
import jp.obtarel.sakasho.core.network.InvalidResponseException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native response check: the body is returned as it is, an empty body is
 * invalid, and a response reqid that differs from the request's is a replay when the check is
 * asked for.
 */
@Implements(CookedResponseDelegate.class)
public class ShadowCookedResponseDelegate {
    @Implementation
    protected static boolean initializeNative() {
        return true;
    }

    @Implementation
    protected byte[] cookResponse(byte[] response, byte[] base64ResponseReqid, String requestReqid,
            String requestSignature, boolean throwExceptionForReplayAttack)
            throws InvalidResponseException, EmojiResponseException {
        if (response == null || response.length == 0) {
            throw new InvalidResponseException("empty response");
        }
        if (throwExceptionForReplayAttack && requestReqid != null
                && !requestReqid.equals(new String(base64ResponseReqid, StandardCharsets.UTF_8))) {
            throw new EmojiResponseException(response);
        }
        return response;
    }
}
