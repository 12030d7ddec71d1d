package unnamed;

import java.security.GeneralSecurityException;

/**
 * Decrypts the ad configuration's verifier. The project has no decoder for it, so it always refuses.
 */
public final class Crypto {
    private Crypto() {
    }

    static String decrypt(String verifier) throws GeneralSecurityException {
        // Every call throws, so callers must handle GeneralSecurityException as the normal
        // outcome.
        throw new GeneralSecurityException("No decoder for the verifier");
    }
}
