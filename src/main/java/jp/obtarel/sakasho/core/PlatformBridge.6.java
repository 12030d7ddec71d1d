package jp.obtarel.sakasho.core;

import jp.obtarel.sakasho.core.delegate.PlatformDelegate;

import org.json.JSONArray;
import org.json.JSONObject;
import unnamed.AchievementClaimer;
import unnamed.ItemSetApi;
import unnamed.SssApi;
import unnamed.OpinionRequests;
import unnamed.BbsApi;
import unnamed.JsonHelper;
import unnamed.ErrorReporter;

/**
 * Static bridge from the platform side into the SDK: each entry takes a caller-side resultId and a
 * JSON argument string, starts one request, and returns the request id the result will be
 * delivered under.
 */
class PlatformBridge {
	public static int sakashoRepeatedAchievementClaimAchievementPrizesAndSave(int resultId, String jsonData) {
		String[] nameStrings;
		String[] keyStrings;
		int id = 0;
		// A request id is drawn only when resultId is positive; with zero or a negative value the
		// id stays 0, which is what the caller gets back and what the delegate is built with.
		if (resultId > 0) {
			// Taking the id before parsing means a request that fails on bad JSON still uses up an
			// id and reports its error under it.
			id = SakashoSystem.nextRequestId();
		}
		try {
			// Any parse or lookup failure inside the try, including a missing required key or a
			// wrong value type, falls through to the single catch below and is reported as invalid
			// JSON.
			JSONObject jsonObj = new JSONObject(jsonData);
			// "keys" is optional: when absent or not an array, null is passed on rather than an
			// empty array, so absence and an empty list stay distinguishable.
			JSONArray keysArray = jsonObj.optJSONArray("keys");
			if (keysArray != null) {
				keyStrings = new String[keysArray.length()];
				for (int i = 0; i < keyStrings.length; i++) {
					// getString throws if an element is not a string, which aborts the whole
					// request through the catch rather than skipping that element.
					keyStrings[i] = keysArray.getString(i);
				}
			} else {
				keyStrings = null;
			}
			JSONArray namesArray = jsonObj.optJSONArray("names");
			if (namesArray != null) {
				nameStrings = new String[namesArray.length()];
				for (int i = 0; i < nameStrings.length; i++) {
					nameStrings[i] = namesArray.getString(i);
				}
			} else {
				nameStrings = null;
			}
			// "playerData" is optional and becomes null when missing, while "asReceived" and
			// "replace" are required booleans; missing either one fails the request.
			AchievementClaimer.claim(keyStrings, nameStrings, JsonHelper.optStringOr(jsonObj, "playerData", null), jsonObj.getBoolean("asReceived"), jsonObj.getBoolean("replace"), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			// These two statements build a logger reference and a message but use neither; the
			// only observable effect of the catch is the reportError call.
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			// The error goes to a fresh delegate carrying the same resultId and id, so the caller
			// sees the failure on the same channel a success would use.
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		// Returned even on failure; the caller learns about parse errors only through the reported
		// error, not through this value.
		return id;
	}

	public static int sakashoItemSetGetItemSetRecord(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			// Both display-digit fields are required ints; "itemSetName" alone may be absent and
			// is passed as null.
			ItemSetApi.getItemSetItems(JsonHelper.optStringOr(jsonObj, "itemSetName", null), jsonObj.getInt("itemProbabilityDisplayDigit"), jsonObj.getInt("groupKeyProbabilityDisplayDigit"), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}

	/**
	 * jsonData is accepted only to keep every entry point on the same signature; this request
	 * takes no arguments and does not parse it.
	 */
	public static int sakashoSupportSiteGetToken(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		// With no try block here, any exception thrown while starting the request propagates to
		// the caller instead of being reported through the delegate.
		SssApi.requestTemporaryToken(new PlatformDelegate(resultId, id));
		return id;
	}

	public static int sakashoSupportSiteGetInformationURL(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		SssApi.getInformation(new PlatformDelegate(resultId, id));
		return id;
	}

	public static int sakashoSupportSiteGetInquiryURL(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		SssApi.getInquiries(new PlatformDelegate(resultId, id));
		return id;
	}

	public static int sakashoSupportSiteGetOpinionURL(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		SssApi.postOpinion(new PlatformDelegate(resultId, id));
		return id;
	}

	public static int sakashoSupportSiteGetCampaignURL(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		SssApi.getCampaigns(new PlatformDelegate(resultId, id));
		return id;
	}

	public static int sakashoSupportSiteGetInviteCodeURL(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		SssApi.createInviteCode(new PlatformDelegate(resultId, id));
		return id;
	}

	public static int sakashoSupportSiteGetMyInviteCodeURL(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		SssApi.getInviteCodes(new PlatformDelegate(resultId, id));
		return id;
	}

	public static int sakashoSupportSiteGetCommonTemplateURL(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		try {
			// A missing "name" is passed on as null; only malformed JSON takes the error path.
			SssApi.getTemplate(JsonHelper.optStringOr(new JSONObject(jsonData), "name", null), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}

	public static int sakashoSupportSiteGetRemainingForCurrencyIdsURL(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			// "ids" is optional; absence yields null instead of an empty array.
			JSONArray idsArray = jsonObj.optJSONArray("ids");
			int[] ids;
			if (idsArray != null) {
				ids = new int[idsArray.length()];
				for (int i = 0; i < ids.length; i++) {
					// getInt accepts numeric values and, per org.json, numeric strings; any other
					// element type fails the whole request.
					ids[i] = idsArray.getInt(i);
				}
			} else {
				ids = null;
			}
			SssApi.getVirtualCurrencyBalances(ids, new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}

	public static int sakashoSupportSiteGetConstrainedPlayerDataURL(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		SssApi.getPlayerSavedData(new PlatformDelegate(resultId, id));
		return id;
	}

	public static int sakashoSupportSiteGetConstrainedPlayerDataEditURL(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		try {
			// "label" may be absent and becomes null.
			SssApi.editPlayerSavedData(JsonHelper.optStringOr(new JSONObject(jsonData), "label", null), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}

	public static int sakashoSupportSiteGetCustomizedInformationURL(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		SssApi.getCustomizedInformation(new PlatformDelegate(resultId, id));
		return id;
	}

	public static int sakashoSupportSiteGetOriginalTemplateURL(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		try {
			SssApi.getOriginalTemplate(JsonHelper.optStringOr(new JSONObject(jsonData), "name", null), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}

	public static int sakashoSupportSiteGetViolationReportURL(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			// "offenderPlayerId" is required, while the name and extra text are optional and
			// default to null.
			SssApi.reportViolation(jsonObj.getInt("offenderPlayerId"), JsonHelper.optStringOr(jsonObj, "offenderPlayerName", null), JsonHelper.optStringOr(jsonObj, "violationContentExtra", null), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}

	public static int sakashoSupportSiteGetGuildBbsThreadURL(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		SssApi.getBbsGuildThreads(new PlatformDelegate(resultId, id));
		return id;
	}

	public static int sakashoSupportSiteSetLocaleAndTimeZone(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			// Either "locale" or "timeZone" may be absent independently; each becomes null on its
			// own.
			SssApi.setLocalization(JsonHelper.optStringOr(jsonObj, "locale", null), JsonHelper.optStringOr(jsonObj, "timeZone", null), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}

	public static int sakashoSupportSiteGetLocaleAndTimeZone(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		SssApi.getLocalization(new PlatformDelegate(resultId, id));
		return id;
	}

	public static int sakashoSupportSiteGetQuestionnaireListURL(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		SssApi.getQuestionnaires(new PlatformDelegate(resultId, id));
		return id;
	}

	public static int sakashoSupportSiteGetQuestionnaireDetailURL(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		try {
			SssApi.getQuestionnaire(JsonHelper.optStringOr(new JSONObject(jsonData), "uniqueKey", null), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}

	public static int sakashoSupportSiteGetInformationDetailURL(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		try {
			SssApi.getInformationDetail(JsonHelper.optStringOr(new JSONObject(jsonData), "keyName", null), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}

	public static int sakashoSupportSiteGetInformationTopURL(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		SssApi.getInformationTop(new PlatformDelegate(resultId, id));
		return id;
	}

	public static int sakashoSupportSiteGetHierarchicalCategoryOpinionURL(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		SssApi.createHierarchicalCategoryOpinion(new PlatformDelegate(resultId, id));
		return id;
	}

	public static int sakashoSupportSiteBuildUrl(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			// "path" and "lang" are both optional here and are forwarded as null when missing.
			SssApi.requestWithSessionParams(JsonHelper.optStringOr(jsonObj, "path", null), JsonHelper.optStringOr(jsonObj, "lang", null), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}

	public static int sakashoOpinionGetOpinionCategories(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		OpinionRequests.getOpinionCategories(new PlatformDelegate(resultId, id));
		return id;
	}

	public static int sakashoOpinionPostOpinion(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			// "categoryId" goes through getIntegerOrNull, so it can reach the request as null,
			// unlike the required ints elsewhere that fail when missing.
			OpinionRequests.postOpinionMessage(JsonHelper.getIntegerOrNull(jsonObj, "categoryId"), JsonHelper.optStringOr(jsonObj, "message", null), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}

	public static int sakashoBbsGetThreadCommentRecord(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			// Both "threadId" and "commentIndex" are required; no range check is made here, so
			// values such as negative indexes are forwarded as given.
			BbsApi.getComment(jsonObj.getInt("threadId"), jsonObj.getInt("commentIndex"), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}

	public static int sakashoBbsGetThreadComments(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			// Every paging and filter argument is required; a request missing even "ipp" or "page"
			// is rejected as invalid JSON instead of falling back to defaults.
			BbsApi.getComments(jsonObj.getInt("threadId"), jsonObj.getInt("writerId"), jsonObj.getBoolean("excludeDeleted"), jsonObj.getInt("sortOrder"), jsonObj.getInt("page"), jsonObj.getInt("ipp"), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}

	public static int sakashoBbsGetThreadCommentMarks(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			BbsApi.getCommentMarks(jsonObj.getInt("threadId"), jsonObj.getInt("commentIndex"), jsonObj.getInt("markType"), jsonObj.getInt("page"), jsonObj.getInt("ipp"), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}

	public static int sakashoBbsGetThreads(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			// Only "threadGroup" is optional; all numeric sort and paging fields plus
			// "excludeBlockedThreads" must be present.
			BbsApi.getThreads(jsonObj.getInt("op"), jsonObj.getInt("threadOwnerId"), JsonHelper.optStringOr(jsonObj, "threadGroup", null), jsonObj.getBoolean("excludeBlockedThreads"), jsonObj.getInt("sortKey"), jsonObj.getInt("sortOrder"), jsonObj.getInt("page"), jsonObj.getInt("ipp"), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}

	/**
	 * Builds a new thread from a flat JSON object; the string fields are optional, the five
	 * numeric limits and "applyOwnerBlacklist" are required.
	 */
	public static int sakashoBbsCreateThread(int resultId, String jsonData) {
		int[] updatePlayerIds;
		int i;
		int[] writePlayerIds;
		int i2;
		int[] readPlayerIds;
		int i3;
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			String title = JsonHelper.optStringOr(jsonObj, "title", null);
			String detail = JsonHelper.optStringOr(jsonObj, "detail", null);
			String threadGroup = JsonHelper.optStringOr(jsonObj, "threadGroup", null);
			String extra = JsonHelper.optStringOr(jsonObj, "extra", null);
			// The comment byte bounds are read as given; nothing here checks that minCommentBytes
			// is not above maxCommentBytes.
			int minCommentBytes = jsonObj.getInt("minCommentBytes");
			int maxCommentBytes = jsonObj.getInt("maxCommentBytes");
			int maxComments = jsonObj.getInt("maxComments");
			int expireDays = jsonObj.getInt("expireDays");
			int threadScore = jsonObj.getInt("threadScore");
			// Each of the three player id lists is optional and independently becomes null when
			// absent, which the callee can treat differently from an empty list.
			JSONArray readPlayerIdsJsonArray = jsonObj.optJSONArray("readPlayerIds");
			if (readPlayerIdsJsonArray != null) {
				readPlayerIds = new int[readPlayerIdsJsonArray.length()];
				for (i3 = 0; i3 < readPlayerIds.length; i3++) {
					// A single non-numeric id aborts the whole create, so a partly converted list
					// is never sent.
					readPlayerIds[i3] = readPlayerIdsJsonArray.getInt(i3);
				}
			} else {
				readPlayerIds = null;
			}
			JSONArray writePlayerIdsJsonArray = jsonObj.optJSONArray("writePlayerIds");
			if (writePlayerIdsJsonArray != null) {
				writePlayerIds = new int[writePlayerIdsJsonArray.length()];
				for (i2 = 0; i2 < writePlayerIds.length; i2++) {
					writePlayerIds[i2] = writePlayerIdsJsonArray.getInt(i2);
				}
			} else {
				writePlayerIds = null;
			}
			JSONArray updatePlayerIdsJsonArray = jsonObj.optJSONArray("updatePlayerIds");
			if (updatePlayerIdsJsonArray != null) {
				updatePlayerIds = new int[updatePlayerIdsJsonArray.length()];
				for (i = 0; i < updatePlayerIds.length; i++) {
					updatePlayerIds[i] = updatePlayerIdsJsonArray.getInt(i);
				}
			} else {
				updatePlayerIds = null;
			}
			// "applyOwnerBlacklist" is read last, after the arrays are converted, so a missing
			// value fails only after that work has been done, with the same outcome as an earlier
			// failure.
			BbsApi.createThread(title, detail, threadGroup, extra, minCommentBytes, maxCommentBytes, maxComments, expireDays, threadScore,
					readPlayerIds, writePlayerIds, updatePlayerIds, jsonObj.getInt("applyOwnerBlacklist"), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}

	public static int sakashoBbsCreateThreadComment(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			// "replyTo" and "sage" are required even for a plain comment; content, nickname and
			// extra may each be null.
			BbsApi.createComment(jsonObj.getInt("threadId"), JsonHelper.optStringOr(jsonObj, "content", null), JsonHelper.optStringOr(jsonObj, "nickname", null), JsonHelper.optStringOr(jsonObj, "extra", null), jsonObj.getInt("replyTo"), jsonObj.getBoolean("sage"), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}

	/**
	 * Same field rules as thread creation, plus a required "threadId" that picks the thread to
	 * change.
	 */
	public static int sakashoBbsUpdateThread(int resultId, String jsonData) {
		int[] updatePlayerIds;
		int i;
		int[] writePlayerIds;
		int i2;
		int[] readPlayerIds;
		int i3;
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			// Read first, so a missing thread id fails before any other field is parsed.
			int threadId = jsonObj.getInt("threadId");
			String title = JsonHelper.optStringOr(jsonObj, "title", null);
			String detail = JsonHelper.optStringOr(jsonObj, "detail", null);
			String threadGroup = JsonHelper.optStringOr(jsonObj, "threadGroup", null);
			String extra = JsonHelper.optStringOr(jsonObj, "extra", null);
			int minCommentBytes = jsonObj.getInt("minCommentBytes");
			int maxCommentBytes = jsonObj.getInt("maxCommentBytes");
			int maxComments = jsonObj.getInt("maxComments");
			int expireDays = jsonObj.getInt("expireDays");
			int threadScore = jsonObj.getInt("threadScore");
			JSONArray readPlayerIdsJsonArray = jsonObj.optJSONArray("readPlayerIds");
			if (readPlayerIdsJsonArray != null) {
				readPlayerIds = new int[readPlayerIdsJsonArray.length()];
				for (i3 = 0; i3 < readPlayerIds.length; i3++) {
					readPlayerIds[i3] = readPlayerIdsJsonArray.getInt(i3);
				}
			} else {
				readPlayerIds = null;
			}
			JSONArray writePlayerIdsJsonArray = jsonObj.optJSONArray("writePlayerIds");
			if (writePlayerIdsJsonArray != null) {
				writePlayerIds = new int[writePlayerIdsJsonArray.length()];
				for (i2 = 0; i2 < writePlayerIds.length; i2++) {
					writePlayerIds[i2] = writePlayerIdsJsonArray.getInt(i2);
				}
			} else {
				writePlayerIds = null;
			}
			JSONArray updatePlayerIdsJsonArray = jsonObj.optJSONArray("updatePlayerIds");
			if (updatePlayerIdsJsonArray != null) {
				updatePlayerIds = new int[updatePlayerIdsJsonArray.length()];
				for (i = 0; i < updatePlayerIds.length; i++) {
					updatePlayerIds[i] = updatePlayerIdsJsonArray.getInt(i);
				}
			} else {
				updatePlayerIds = null;
			}
			BbsApi.updateThread(threadId, title, detail, threadGroup, extra, minCommentBytes, maxCommentBytes, maxComments, expireDays, threadScore,
					readPlayerIds, writePlayerIds, updatePlayerIds, jsonObj.getInt("applyOwnerBlacklist"), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}

	public static int sakashoBbsUpdateThreadComment(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			// Requires both "threadId" and "commentIndex" to address the comment; the remaining
			// fields follow the same rules as comment creation.
			BbsApi.updateComment(jsonObj.getInt("threadId"), jsonObj.getInt("commentIndex"), JsonHelper.optStringOr(jsonObj, "content", null), JsonHelper.optStringOr(jsonObj, "nickname", null), JsonHelper.optStringOr(jsonObj, "extra", null), jsonObj.getInt("replyTo"), jsonObj.getBoolean("sage"), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}
}
