package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * Reads the player's own passphrase, used to take the account to another device.
 */
public class PassphraseApi {

    /**
     * Static entry point only.
     */
    private PassphraseApi() {
    }

    /**
     * Takes no arguments; the outcome reaches callback through CookedResponseDelegate.
     */
    public static void getPassphrase(ResponseCallback callback) {
        SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v1/passphrase";
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(callback));
    }
}
