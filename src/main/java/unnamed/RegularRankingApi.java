/*
 * Builds the paths and paging queries for regular ranking categories, category lists, entries and
 * the around view, then sends each request through a CookedResponseDelegate. String identifiers
 * are validated first and URL-encoded into the path, so values with reserved characters stay
 * within one path segment. A failed validation, or a sort value outside 0 to 2, is reported as
 * INVALID_PARAMETER and no request is sent. Page, items-per-page and range numbers are appended
 * exactly as given.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public class RegularRankingApi {
	private static final String LOG_TAG = RegularRankingApi.class.getSimpleName();

	private RegularRankingApi() {
	}

	public static void getRegularRankingCategories(int page, int itemsPerPage, ResponseCallback resultDelegate) {
		StringBuilder url = new StringBuilder();
		url.append("/v1/regular_ranking/categories");
		// For example, page 1 with 30 items per page gives
		// "/v1/regular_ranking/categories?page=1&ipp=30".
		url.append("?page=").append(page);
		url.append("&ipp=").append(itemsPerPage);

		SakashoRequest request = new SakashoRequest();
        request.apiPath = url.toString();
		CookedResponseDelegate responseDelegate = new CookedResponseDelegate(resultDelegate);
		request.send(responseDelegate);
	}

	/**
	 * カテゴリのランキング一覧を取得します。
	 * @param categoryId カテゴリID
	 * @param sort 0: default, 1: asc, 2: desc
	 * @param page ページ番号
	 * @param itemsPerPage ページあたり件数
	 */
	public static void getRegularRankingCategory(String categoryId, int sort, int page, int itemsPerPage, ResponseCallback resultDelegate) {
		try {
			Validator.validate(categoryId);
		} catch (IllegalArgumentException e) {
			ErrorReporter.reportError(resultDelegate, ErrorCode.INVALID_PARAMETER, null);
			return;
		}

		String param;
		// For example, sort 2 ends the query with "&sort_by_target_id=desc", and sort 5 is
		// reported as INVALID_PARAMETER.
		if (sort == 1) {
			param = "asc";
		} else if (sort == 2) {
			param = "desc";
		} else if (sort == 0) {
			param = "default";
		} else {
			ErrorReporter.reportError(resultDelegate, ErrorCode.INVALID_PARAMETER, null);
			return;
		}

		StringBuilder url = new StringBuilder();
		url.append("/v1/regular_ranking/categories/").append(StringCodec.urlEncode(categoryId));
		url.append("?page=").append(page);
		url.append("&ipp=").append(itemsPerPage);
		url.append("&sort_by_target_id=").append(param);

		SakashoRequest request = new SakashoRequest();
        request.apiPath = url.toString();
		CookedResponseDelegate responseDelegate = new CookedResponseDelegate(resultDelegate);
		request.send(responseDelegate);
	}

	/**
	 * カテゴリのランキング詳細を取得します。
	 */
	public static void getRegularRankingEntries(String categoryId, String targetId, int page, int itemsPerPage, ResponseCallback resultDelegate) {
		try {
			Validator.validate(categoryId);
			Validator.validate(targetId);
		} catch (IllegalArgumentException e) {
			ErrorReporter.reportError(resultDelegate, ErrorCode.INVALID_PARAMETER, null);
			return;
		}

		StringBuilder url = new StringBuilder();
		// For example, categoryId "c1", targetId "t9", page 1 and ipp 50 give
		// "/v1/regular_ranking/categories/c1/t9?page=1&ipp=50".
		url.append("/v1/regular_ranking/categories/").append(StringCodec.urlEncode(categoryId)).append("/").append(StringCodec.urlEncode(targetId));
		url.append("?page=").append(page);
		url.append("&ipp=").append(itemsPerPage);

		SakashoRequest request = new SakashoRequest();
        request.apiPath = url.toString();
		CookedResponseDelegate responseDelegate = new CookedResponseDelegate(resultDelegate);
		request.send(responseDelegate);
	}

	public static void getRegularRankingAround(String categoryId, String targetId, int start, int end, Integer playerId, ResponseCallback resultDelegate) {
		try {
			Validator.validate(categoryId);
			Validator.validate(targetId);
		} catch (IllegalArgumentException e) {
			ErrorReporter.reportError(resultDelegate, ErrorCode.INVALID_PARAMETER, null);
			return;
		}

		StringBuilder url = new StringBuilder();
		url.append("/v1/regular_ranking/categories/").append(StringCodec.urlEncode(categoryId)).append("/").append(StringCodec.urlEncode(targetId)).append("/around");
		url.append("?from=").append(start);
		url.append("&to=").append(end);
		// A null playerId leaves the parameter out; for example, from 1, to 5 and player 42 give
		// "?from=1&to=5&player_id=42".
		if (playerId != null) {
			url.append("&player_id=").append(playerId);
		}

		SakashoRequest request = new SakashoRequest();
        request.apiPath = url.toString();
		CookedResponseDelegate responseDelegate = new CookedResponseDelegate(resultDelegate);
		request.send(responseDelegate);
	}
}
