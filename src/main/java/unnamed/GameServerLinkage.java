/*
 * Requests a player token for game server linkage by sending a request with method code 1 to a
 * fixed path. The cooked response goes straight to the caller's callback, with no state kept
 * between calls.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public class GameServerLinkage {

	private static final String TAG = GameServerLinkage.class.getSimpleName();

	private GameServerLinkage() {
	}

	public static void requestPlayerToken(final ResponseCallback tokenCallback) {
		// create request URL
		StringBuilder apiPathBuilder = new StringBuilder("/v1/game_server_linkage");
		apiPathBuilder.append("/player_token");

		// send request
		SakashoRequest req = new SakashoRequest();
		req.apiPath = apiPathBuilder.toString();
		req.httpMethod = 1;
		req.send(new CookedResponseDelegate(tokenCallback));
	}

}
