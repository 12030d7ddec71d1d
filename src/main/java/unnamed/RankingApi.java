/*
 * Builds paths and queries for ranking endpoints and sends each request with the caller's callback
 * wrapped in a CookedResponseDelegate. Only postScore sends a body; the other methods carry their
 * arguments in the URL. A type argument of 0 or 1 picks the overall or friend variant of an
 * endpoint. Any other type value is reported as an error and nothing is sent. Arrays of unique
 * keys are validated first, then encoded by StringCodec into the URL.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingApi {
	private static final String LOG_TAG = RankingApi.class.getSimpleName();

	private RankingApi() {
	}

	public static void getRankings(ResponseCallback delegate) {
		SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v1/rankings";
		// No httpMethod is set, so the request keeps SakashoRequest's default.
		CookedResponseDelegate responseDelegate = new CookedResponseDelegate(delegate);
		request.send(responseDelegate);
	}

	public static void getRankingById(int rankingId, ResponseCallback delegate) {
		// For example, rankingId 12 gives "/v1/rankings/12".
		final String url = new StringBuilder().append("/v1/rankings/").append(rankingId).toString();
		SakashoRequest request = new SakashoRequest();
        request.apiPath = url;
		CookedResponseDelegate responseDelegate = new CookedResponseDelegate(delegate);
		request.send(responseDelegate);
	}

	public static void getRankingAround(int rankingId, int type, int fromRank, int toRank, ResponseCallback delegate) {
		StringBuilder url = new StringBuilder();
		url.append("/v1/rankings/").append(rankingId).append("/rank");
		if (type == 0) {
			url.append("/around");
		} else if (type == 1) {
			url.append("/friend_around");
		} else {
			ErrorReporter.reportError(delegate, "Type is not allowed: " + type);
            return;
		}
		// For example, rankingId 5, type 1, from 1 and to 10 give
		// "/v1/rankings/5/rank/friend_around?from=1&to=10"; the range is not checked.
		url.append("?from=").append(fromRank);
		url.append("&to=").append(toRank);
		SakashoRequest request = new SakashoRequest();
        request.apiPath = url.toString();
		CookedResponseDelegate responseDelegate = new CookedResponseDelegate(delegate);
		request.send(responseDelegate);
	}

	public static void getRankingTop(int rankingId, int type, int page, int itemsPerPage, ResponseCallback delegate) {
		StringBuilder url = new StringBuilder();
		url.append("/v1/rankings/").append(rankingId).append("/rank");
		if (type == 0) {
			url.append("/top");
		} else if (type == 1) {
			url.append("/friend_top");
		} else {
			ErrorReporter.reportError(delegate, "Type is not allowed: " + type);
            return;
		}
		// For example, page 2 with 20 items per page appends "?page=2&ipp=20".
		url.append("?page=").append(page);
		url.append("&ipp=").append(itemsPerPage);
		SakashoRequest request = new SakashoRequest();
        request.apiPath = url.toString();
		CookedResponseDelegate responseDelegate = new CookedResponseDelegate(delegate);
		request.send(responseDelegate);
	}

	/**
	 * ランキングにスコアを投稿します。
	 * @param rankingId - スコアに反映するランキングID
	 * @param score - スコア値
	 * @param extra - 追加情報
	 * @param delegate - コールバックデレゲート
	 */
	public static void postScore(int rankingId, double score, String extra, ResponseCallback delegate) {
		StringBuilder url = new StringBuilder();
		url.append("/v1/rankings/").append(rankingId);

		JSONObject json = new JSONObject();
		try {
			json.put("score", score);
			// A null extra leaves the key out, so the body then holds only the score.
			if (extra != null) {
				json.put("extra", extra);
			}
		} catch (JSONException e) {
			// The failure is reported with this generic text and no error code.
			ErrorReporter.reportError(delegate, "System error");
			return;
		}

		SakashoRequest request = new SakashoRequest();
        request.apiPath = url.toString();
		request.httpMethod = 1;
		request.requestBody = new CookedRequestBody(json.toString());
		CookedResponseDelegate responseDelegate = new CookedResponseDelegate(delegate);
		request.send(responseDelegate);
	}

	public static void claimRewards(int rankingId, ResponseCallback delegate) {
		StringBuilder url = new StringBuilder();
		url.append("/v1/rankings/").append(rankingId).append("/rewards");

		SakashoRequest request = new SakashoRequest();
        request.apiPath = url.toString();
		// No body is sent; the ranking id in the path is the only input.
		request.httpMethod = 2;
		CookedResponseDelegate responseDelegate = new CookedResponseDelegate(delegate);
		request.send(responseDelegate);
	}

	public static void getRankingMasters(String[] uniqueKeys, ResponseCallback resultDelegate) {
		SakashoSystem.getLogger();
		try {
			Validator.validate(uniqueKeys);
		} catch (IllegalArgumentException e) {
			ErrorReporter.reportError(resultDelegate, ErrorCode.INVALID_PARAMETER, null);
			return;
		}

		final StringBuilder url = new StringBuilder();
		// The keys become a single path segment, joined with a comma separator by
		// StringCodec.joinUrlEncoded; invalid keys are reported before any request is built.
		url.append("/v1/ranking_masters/").append(StringCodec.joinUrlEncoded(uniqueKeys, ","));

		SakashoRequest request = new SakashoRequest();
        request.apiPath = url.toString();
		CookedResponseDelegate responseDelegate = new CookedResponseDelegate(resultDelegate);
		request.send(responseDelegate);
	}

	public static void getMultiRankingSelf(String[] rankingMasterUniqueKeys, ResponseCallback resultDelegate) {
		try {
			Validator.validate(rankingMasterUniqueKeys);
		} catch (IllegalArgumentException e) {
			ErrorReporter.reportError(resultDelegate, ErrorCode.INVALID_PARAMETER, null);
			return;
		}

		final StringBuilder url = new StringBuilder();
		url.append("/v1/multi_rankings/rank/self");
		// This uses the same join as getRankingMasters, but the result goes into the unique_keys
		// query parameter instead of the path.
		url.append("?unique_keys=").append(StringCodec.joinUrlEncoded(rankingMasterUniqueKeys, ","));

		SakashoRequest request = new SakashoRequest();
        request.apiPath = url.toString();
        request.httpMethod = 0;
		CookedResponseDelegate responseDelegate = new CookedResponseDelegate(resultDelegate);
		request.send(responseDelegate);
	}
}
