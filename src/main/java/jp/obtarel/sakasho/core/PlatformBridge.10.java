package jp.obtarel.sakasho.core;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.ErrorCode2;
import unnamed.ErrorReporter;
import unnamed.ByteUtil;
import unnamed.FacebookLinkage;
import unnamed.LineLinkage;
import unnamed.SharedResourceApi;
import unnamed.StringCodec;
import unnamed.JsonHelper;
import unnamed.Validator;

/**
 * Static entry points that turn a JSON parameter string into one API call each. Every method takes
 * a callback number and returns the request number that the eventual callback will carry, or 0
 * when no request number was allocated.
 */
class PlatformBridge {

	public static int sakashoLineLinkWithLine(
			int callbackNumber,
			String jsonParams) {

		// Allocate request number.
		int thisRequestNumber = 0;
		// A request number is drawn only when the caller passed a positive callback number. With 0
		// or a negative value, the delegate is built with request number 0 and the method returns
		// 0.
		if (callbackNumber > 0) {
			thisRequestNumber = SakashoSystem.nextRequestId();
		}

		// Convert JSON to Java objects.
		try {
			// This throws JSONException when jsonParams is not a JSON object, and the outer catch
			// handles it. getBoolean also throws when "isOverwritable" is missing or is not a
			// boolean.
			JSONObject root = new JSONObject(jsonParams);

			// inputs
			boolean isOverwritable = root.getBoolean("isOverwritable");

			// Call API.
			{
				LineLinkage.startLineLinkage(
						isOverwritable,
						new PlatformDelegate(
								callbackNumber,
								thisRequestNumber));
			}
		} catch (Exception e) {
			// These two statements have no effect, because the logger is not used and the built
			// string is discarded. The failure reaches the caller only through the report on the
			// next line.
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			// Any exception inside the try, such as malformed JSON, a missing required key or a
			// wrong type, ends up here. The failure is reported through a delegate carrying the
			// same callback and request numbers, so the caller still gets one response for this
			// request.
			ErrorReporter.reportMessage(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
		}

		return thisRequestNumber;
	}

	/**
	 * Unlike the other request methods, this one parses no JSON. jsonParams is ignored and nothing
	 * guards the call.
	 */
	public static int sakashoLineUnlinkLine(
			int callbackNumber,
			String jsonParams) {

		// Allocate request number.
		int thisRequestNumber = 0;
		if (callbackNumber > 0) {
			thisRequestNumber = SakashoSystem.nextRequestId();
		}

		// Call API.
		{
			LineLinkage.unlinkLine(
					new PlatformDelegate(
							callbackNumber,
							thisRequestNumber));
		}

		return thisRequestNumber;

	}

	/**
	 * This is synchronous and has no request of its own, so it always returns 0, and
	 * callbackNumber and jsonParams are ignored.
	 */
	public static int sakashoLineClearCallback(
			int callbackNumber,
			String jsonParams) {

		// Call API.
		{
			LineLinkage.clearCallback();
		}

		return 0;

	}

	public static int sakashoSharedResourceCreateResource(
			int callbackNumber,
			String jsonParams) {

		// Allocate request number.
		int thisRequestNumber = 0;
		if (callbackNumber > 0) {
			thisRequestNumber = SakashoSystem.nextRequestId();
		}

		// Convert JSON to Java objects.
		try {
			JSONObject root = new JSONObject(jsonParams);

			// inputs
			int type = root.getInt("type");
			// A missing "resourceValue" comes back as null here. The validator below then decides
			// whether null is rejected.
			String resourceValue = JsonHelper.optStringOr(root, "resourceValue", null);
			int effectiveSeconds = root.getInt("effectiveSeconds");

			// Parameter Validation
			PlatformDelegate platformDelegate = new PlatformDelegate(callbackNumber, thisRequestNumber);
			try {
				// A string the validator rejects is reported as INVALID_PARAMETER and stops the
				// method before any request is sent. The returned request number still identifies
				// the error callback.
				Validator.validateString(resourceValue);
			} catch (IllegalArgumentException e) {
				ErrorReporter.reportCode(platformDelegate, ErrorCode2.INVALID_PARAMETER, null);
				return thisRequestNumber;
			}

			// Construct URI.
			StringBuilder apiUri = new StringBuilder();
			apiUri.append("/v1/shared_resources");

			// Construct request body.
			JSONObject body = new JSONObject();
			// These put calls run inside their own try, so a failure while building the body is
			// reported as "Can't make JSON." and not as the outer "Invalid JSON" message.
			try {
				body.put("type", type);
				body.put("resource_value", resourceValue);
				body.put("effective_seconds", effectiveSeconds);
			} catch (JSONException e) {
				ErrorReporter.reportMessage(platformDelegate, "Can't make JSON.");
				return thisRequestNumber;
			}

			// Send request.
			{
				SakashoRequest request = new SakashoRequest();
				request.apiPath = apiUri.toString();
				// httpMethod is a numeric code. Across this class, 1 goes with a JSON body, 0 with
				// a query-only request, and 2 is used for the purchase path.
				request.httpMethod = 1;
				request.requestBody = new CookedRequestBody(body.toString());
				request.send(new CookedResponseDelegate(platformDelegate));
			}
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportMessage(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
		}

		return thisRequestNumber;

	}

	public static int sakashoSharedResourceSendMessage(
			int callbackNumber,
			String jsonParams) {

		// Allocate request number.
		int thisRequestNumber = 0;
		if (callbackNumber > 0) {
			thisRequestNumber = SakashoSystem.nextRequestId();
		}

		// Convert JSON to Java objects.
		try {
			JSONObject root = new JSONObject(jsonParams);

			// inputs
			int resourceId = root.getInt("resourceId");
			String messageValue = JsonHelper.optStringOr(root, "messageValue", null);

			// Parameter Validation
			PlatformDelegate platformDelegate = new PlatformDelegate(callbackNumber, thisRequestNumber);
			try {
				Validator.validateString(messageValue);
			} catch (IllegalArgumentException e) {
				ErrorReporter.reportCode(platformDelegate, ErrorCode2.INVALID_PARAMETER, null);
				return thisRequestNumber;
			}

			// Construct URI.
			StringBuilder apiUri = new StringBuilder();
			apiUri.append("/v1/shared_resources");
			// resourceId is inserted as a path segment. For example, 42 gives
			// "/v1/shared_resources/42/messages".
			apiUri.append("/" + resourceId);
			apiUri.append("/messages");

			// Construct request body.
			JSONObject body = new JSONObject();
			try {
				body.put("message_value", messageValue);
			} catch (JSONException e) {
				ErrorReporter.reportMessage(platformDelegate, "Can't make JSON.");
				return thisRequestNumber;
			}

			// Send request.
			{
				SakashoRequest request = new SakashoRequest();
				request.apiPath = apiUri.toString();
				request.httpMethod = 1;
				request.requestBody = new CookedRequestBody(body.toString());
				request.send(new CookedResponseDelegate(platformDelegate));
			}
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportMessage(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
		}

		return thisRequestNumber;

	}

	public static int sakashoSharedResourceGetMessages(
			int callbackNumber,
			String jsonParams) {

		// Allocate request number.
		int thisRequestNumber = 0;
		if (callbackNumber > 0) {
			thisRequestNumber = SakashoSystem.nextRequestId();
		}

		// Convert JSON to Java objects.
		try {
			JSONObject root = new JSONObject(jsonParams);

			// inputs
			int resourceId = root.getInt("resourceId");
			int searchOrder = root.getInt("searchOrder");
			int page = root.getInt("page");
			int ipp = root.getInt("ipp");

			PlatformDelegate platformDelegate = new PlatformDelegate(callbackNumber, thisRequestNumber);

			// Construct URI.
			StringBuilder apiUri = new StringBuilder();
			apiUri.append("/v1/shared_resources");
			apiUri.append("/" + resourceId);
			apiUri.append("/messages");
			// The query values are integers appended as they are, so they need no escaping. For
			// example, order 1, page 2 and ipp 20 give "?search_order=1&page=2&ipp=20".
			apiUri.append("?search_order=").append(searchOrder);
			apiUri.append("&page=").append(page);
			apiUri.append("&ipp=").append(ipp);

			// Send request.
			{
				SakashoRequest request = new SakashoRequest();
				request.apiPath = apiUri.toString();
				request.httpMethod = 0;
				request.send(new CookedResponseDelegate(platformDelegate));
			}
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportMessage(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
		}

		return thisRequestNumber;

	}

	public static int sakashoSharedResourceSearchResources(
			int callbackNumber,
			String jsonParams) {

		// Allocate request number.
		int thisRequestNumber = 0;
		if (callbackNumber > 0) {
			thisRequestNumber = SakashoSystem.nextRequestId();
		}

		// Convert JSON to Java objects.
		try {
			JSONObject root = new JSONObject(jsonParams);

			// inputs
			int type = root.getInt("type");
			String resourceValue = JsonHelper.optStringOr(root, "resourceValue", null);
			int searchOp = root.getInt("searchOp");
			int searchOrder = root.getInt("searchOrder");
			int page = root.getInt("page");
			int ipp = root.getInt("ipp");

			// Parameter Validation
			PlatformDelegate platformDelegate = new PlatformDelegate(callbackNumber, thisRequestNumber);
			try {
				Validator.validateString(resourceValue);
			} catch (IllegalArgumentException e) {
				ErrorReporter.reportCode(platformDelegate, ErrorCode2.INVALID_PARAMETER, null);
				return thisRequestNumber;
			}

			// Construct URI.
			StringBuilder apiUri = new StringBuilder();
			apiUri.append("/v1/shared_resources/search");
			apiUri.append("?type=").append(type);
			// resourceValue is appended to the query without URL encoding, unlike the unique keys
			// in sakashoSharedResourceGetResourcesByUniqueKeys.
			apiUri.append("&resource_value=").append(resourceValue);
			apiUri.append("&search_op=").append(searchOp);
			apiUri.append("&search_order=").append(searchOrder);
			apiUri.append("&page=").append(page);
			apiUri.append("&ipp=").append(ipp);

			// Send request.
			{
				SakashoRequest request = new SakashoRequest();
				request.apiPath = apiUri.toString();
				request.httpMethod = 0;
				request.send(new CookedResponseDelegate(platformDelegate));
			}
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportMessage(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
		}

		return thisRequestNumber;

	}

	public static int sakashoSharedResourceGetResourcesByIds(
			int callbackNumber,
			String jsonParams) {

		// Allocate request number.
		int thisRequestNumber = 0;
		if (callbackNumber > 0) {
			thisRequestNumber = SakashoSystem.nextRequestId();
		}

		// Convert JSON to Java objects.
		try {
			JSONObject root = new JSONObject(jsonParams);

			// inputs
			int[] resourceIds;
			{
				// A missing "resourceIds" key gives a null array, which is passed on to
				// validateIntArray. Each element must be readable as an int, or getInt throws and
				// the outer catch reports it.
				JSONArray src = root.optJSONArray("resourceIds");
				if (src != null) {
					resourceIds = new int[src.length()];
					for (int i = 0; i < resourceIds.length; ++i) {
						resourceIds[i] = src.getInt(i);
					}
				} else {
					resourceIds = null;
				}
			}

			// Parameter Validation
			PlatformDelegate platformDelegate = new PlatformDelegate(callbackNumber, thisRequestNumber);
			try {
				Validator.validateIntArray(resourceIds);
			} catch (IllegalArgumentException e) {
				ErrorReporter.reportCode(platformDelegate, ErrorCode2.INVALID_PARAMETER, null);
				return thisRequestNumber;
			}

			// Construct URI.
			StringBuilder apiUri = new StringBuilder();
			apiUri.append("/v1/shared_resources");
			// The IDs are comma-joined into one path segment. For example, {3, 7, 12} gives
			// "/v1/shared_resources/3,7,12".
			apiUri.append("/").append(ByteUtil.join(resourceIds, ","));

			// Send request.
			{
				SakashoRequest request = new SakashoRequest();
				request.apiPath = apiUri.toString();
				request.httpMethod = 0;
				request.send(new CookedResponseDelegate(platformDelegate));
			}
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportMessage(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
		}

		return thisRequestNumber;

	}

	public static int sakashoSharedResourceGetResourcesByPlayerIds(
			int callbackNumber,
			String jsonParams) {

		// Allocate request number.
		int thisRequestNumber = 0;
		if (callbackNumber > 0) {
			thisRequestNumber = SakashoSystem.nextRequestId();
		}

		// Convert JSON to Java objects.
		try {
			JSONObject root = new JSONObject(jsonParams);

			// inputs
			int[] playerIds;
			{
				JSONArray src = root.optJSONArray("playerIds");
				if (src != null) {
					playerIds = new int[src.length()];
					for (int i = 0; i < playerIds.length; ++i) {
						playerIds[i] = src.getInt(i);
					}
				} else {
					playerIds = null;
				}
			}

			// Parameter Validation
			PlatformDelegate platformDelegate = new PlatformDelegate(callbackNumber, thisRequestNumber);
			try {
				Validator.validateIntArray(playerIds);
			} catch (IllegalArgumentException e) {
				ErrorReporter.reportCode(platformDelegate, ErrorCode2.INVALID_PARAMETER, null);
				return thisRequestNumber;
			}

			// Construct URI.
			StringBuilder apiUri = new StringBuilder();
			apiUri.append("/v1/shared_resources/player_ids");
			// The player IDs are joined the same way. For example, {5, 9} gives
			// "/v1/shared_resources/player_ids/5,9".
			apiUri.append("/").append(ByteUtil.join(playerIds, ","));

			// Send request.
			{
				SakashoRequest request = new SakashoRequest();
				request.apiPath = apiUri.toString();
				request.httpMethod = 0;
				request.send(new CookedResponseDelegate(platformDelegate));
			}
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportMessage(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
		}

		return thisRequestNumber;

	}

	public static int sakashoSharedResourceCreateResourceWithUniqueKey(
			int callbackNumber,
			String jsonParams) {

		// Allocate request number.
		int thisRequestNumber = 0;
		if (callbackNumber > 0) {
			thisRequestNumber = SakashoSystem.nextRequestId();
		}

		// Convert JSON to Java objects.
		try {
			JSONObject root = new JSONObject(jsonParams);

			// inputs
			int type = root.getInt("type");
			String uniqueKey = JsonHelper.optStringOr(root, "uniqueKey", null);
			String resourceValue = JsonHelper.optStringOr(root, "resourceValue", null);
			int effectiveSeconds = root.getInt("effectiveSeconds");

			// Parameter Validation
			PlatformDelegate platformDelegate = new PlatformDelegate(callbackNumber, thisRequestNumber);
			try {
				// Both strings must pass the validator. The first one rejected stops the method,
				// and the single INVALID_PARAMETER report does not say which field failed.
				Validator.validateString(uniqueKey);
				Validator.validateString(resourceValue);
			} catch (IllegalArgumentException e) {
				ErrorReporter.reportCode(platformDelegate, ErrorCode2.INVALID_PARAMETER, null);
				return thisRequestNumber;
			}

			// Construct URI.
			StringBuilder apiUri = new StringBuilder();
			apiUri.append("/v1/shared_resources/with_unique_key");

			// Construct request body.
			JSONObject body = new JSONObject();
			try {
				body.put("type", type);
				body.put("unique_key", uniqueKey);
				body.put("resource_value", resourceValue);
				body.put("effective_seconds", effectiveSeconds);
			} catch (JSONException e) {
				ErrorReporter.reportMessage(platformDelegate, "Can't make JSON.");
				return thisRequestNumber;
			}

			// Send request.
			{
				SakashoRequest request = new SakashoRequest();
				request.apiPath = apiUri.toString();
				request.httpMethod = 1;
				request.requestBody = new CookedRequestBody(body.toString());
				request.send(new CookedResponseDelegate(platformDelegate));
			}
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportMessage(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
		}

		return thisRequestNumber;

	}

	public static int sakashoSharedResourceGetResourcesByUniqueKeys(
			int callbackNumber,
			String jsonParams) {

		// Allocate request number.
		int thisRequestNumber = 0;
		if (callbackNumber > 0) {
			thisRequestNumber = SakashoSystem.nextRequestId();
		}

		// Convert JSON to Java objects.
		try {
			JSONObject root = new JSONObject(jsonParams);

			// inputs
			int type = root.getInt("type");
			String[] uniqueKeys;
			{
				JSONArray src = root.optJSONArray("uniqueKeys");
				if (src != null) {
					uniqueKeys = new String[src.length()];
					for (int i = 0; i < uniqueKeys.length; ++i) {
						// getString throws when an element is missing, and the outer catch turns
						// that into the generic invalid-JSON report.
						uniqueKeys[i] = src.getString(i);
					}
				} else {
					uniqueKeys = null;
				}
			}

			// Parameter Validation
			PlatformDelegate platformDelegate = new PlatformDelegate(callbackNumber, thisRequestNumber);
			try {
				Validator.validateStringArray(uniqueKeys);
			} catch (IllegalArgumentException e) {
				ErrorReporter.reportCode(platformDelegate, ErrorCode2.INVALID_PARAMETER, null);
				return thisRequestNumber;
			}

			// Construct URI.
			StringBuilder apiUri = new StringBuilder();
			apiUri.append("/v1/shared_resources/unique_keys");
			apiUri.append("/" + type);
			// Each key is URL-encoded before the comma join, so a comma or slash inside a key
			// cannot split the path. For example, type 2 with keys "a" and "b" gives
			// "/v1/shared_resources/unique_keys/2/a,b".
			apiUri.append("/").append(StringCodec.joinUrlEncoded(uniqueKeys, ","));

			// Send request.
			{
				SakashoRequest request = new SakashoRequest();
				request.apiPath = apiUri.toString();
				request.httpMethod = 0;
				request.send(new CookedResponseDelegate(platformDelegate));
			}
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportMessage(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
		}

		return thisRequestNumber;

	}

	public static int sakashoSharedResourceSendMessageAndSave(
			int callbackNumber,
			String jsonParams) {

		// Allocate request number.
		int thisRequestNumber = 0;
		if (callbackNumber > 0) {
			thisRequestNumber = SakashoSystem.nextRequestId();
		}

		// Convert JSON to Java objects.
		try {
			JSONObject root = new JSONObject(jsonParams);

			// inputs
			int resourceId = root.getInt("resourceId");
			String messageValue = JsonHelper.optStringOr(root, "messageValue", null);
			String[] names;
			{
				JSONArray src = root.optJSONArray("names");
				if (src != null) {
					names = new String[src.length()];
					for (int i = 0; i < names.length; ++i) {
						names[i] = src.getString(i);
					}
				} else {
					names = null;
				}
			}
			String playerData = JsonHelper.optStringOr(root, "playerData", null);
			boolean replace = root.getBoolean("replace");

			// Call API.
			{
				// No validation is done here. A null messageValue, names or playerData is handed
				// to SharedResourceApi as it is.
				SharedResourceApi.postSharedMessage(
						resourceId,
						messageValue,
						names,
						playerData,
						replace,
						new PlatformDelegate(
								callbackNumber,
								thisRequestNumber));
			}
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportMessage(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
		}

		return thisRequestNumber;

	}

	/**
	 * No request number is allocated, so the error delegate uses request number 0 and the method
	 * always returns 0. The createPlayerFromFacebook call is given no delegate, so callbackNumber
	 * is used only for the error path.
	 */
	public static int sakashoFacebookWithBrowserCallCreatePlayerFromFacebookAfterOAuth(
			int callbackNumber,
			String jsonParams) {

		// Convert JSON to Java objects.
		try {
			JSONObject root = new JSONObject(jsonParams);

			// inputs
			String codeHash = JsonHelper.optStringOr(root, "codeHash", null);

			// Call API.
			{
				FacebookLinkage.createPlayerFromFacebook(codeHash);
			}
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportMessage(new PlatformDelegate(callbackNumber, 0), "System error: Invalid JSON");
		}

		return 0;

	}

	/**
	 * This follows the same pattern as the create variant. It always returns 0, and a null
	 * codeHash is passed straight through when the key is missing.
	 */
	public static int sakashoFacebookWithBrowserCallLinkWithFacebookAfterOAuth(
			int callbackNumber,
			String jsonParams) {

		// Convert JSON to Java objects.
		try {
			JSONObject root = new JSONObject(jsonParams);

			// inputs
			String codeHash = JsonHelper.optStringOr(root, "codeHash", null);

			// Call API.
			{
				FacebookLinkage.linkWithFacebook(codeHash);
			}
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportMessage(new PlatformDelegate(callbackNumber, 0), "System error: Invalid JSON");
		}

		return 0;

	}

	public static int sakashoFacebookWithBrowserClearCallback(
			int callbackNumber,
			String jsonParams) {

		// Call API.
		{
			FacebookLinkage.clearCallback();
		}

		return 0;

	}

	/**
	 * jsonParams is ignored. The status comes from getFacebookLinkageCached, whereas the unlink
	 * method below calls getFacebookLinkage.
	 */
	public static int sakashoFacebookWithBrowserGetFacebookLinkageStatus(
			int callbackNumber,
			String jsonParams) {

		// Allocate request number.
		int thisRequestNumber = 0;
		if (callbackNumber > 0) {
			thisRequestNumber = SakashoSystem.nextRequestId();
		}

		// Call API.
		{
			FacebookLinkage.getFacebookLinkageCached(
					new PlatformDelegate(
							callbackNumber,
							thisRequestNumber));
		}

		return thisRequestNumber;

	}

	public static int sakashoFacebookWithBrowserLinkWithFacebook(
			int callbackNumber,
			String jsonParams) {

		// Allocate request number.
		int thisRequestNumber = 0;
		if (callbackNumber > 0) {
			thisRequestNumber = SakashoSystem.nextRequestId();
		}

		// Convert JSON to Java objects.
		try {
			JSONObject root = new JSONObject(jsonParams);

			// inputs
			boolean isOverwritable = root.getBoolean("isOverwritable");

			// Call API.
			{
				FacebookLinkage.startFacebookLogin(
						isOverwritable,
						new PlatformDelegate(
								callbackNumber,
								thisRequestNumber));
			}
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportMessage(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
		}

		return thisRequestNumber;

	}

	/**
	 * Despite the method name, the call made here is getFacebookLinkage with this request's
	 * delegate. jsonParams is ignored.
	 */
	public static int sakashoFacebookWithBrowserUnlinkFacebook(
			int callbackNumber,
			String jsonParams) {

		// Allocate request number.
		int thisRequestNumber = 0;
		if (callbackNumber > 0) {
			thisRequestNumber = SakashoSystem.nextRequestId();
		}

		// Call API.
		{
			FacebookLinkage.getFacebookLinkage(
					new PlatformDelegate(
							callbackNumber,
							thisRequestNumber));
		}

		return thisRequestNumber;

	}

	public static int sakashoMultiVcStepUpLotGetStepUpLotDetail(
			int callbackNumber,
			String jsonParams) {

		// Allocate request number.
		int thisRequestNumber = 0;
		if (callbackNumber > 0) {
			thisRequestNumber = SakashoSystem.nextRequestId();
		}

		// Convert JSON to Java objects.
		try {
			JSONObject root = new JSONObject(jsonParams);

			// inputs
			String key = JsonHelper.optStringOr(root, "key", null);
			int itemProbabilityDisplayDigit = root.getInt("itemProbabilityDisplayDigit");
			int groupKeyProbabilityDisplayDigit = root.getInt("groupKeyProbabilityDisplayDigit");

			// Parameter Validation
			PlatformDelegate platformDelegate = new PlatformDelegate(callbackNumber, thisRequestNumber);
			try {
				Validator.validateString(key);
			} catch (IllegalArgumentException e) {
				ErrorReporter.reportCode(platformDelegate, ErrorCode2.INVALID_PARAMETER, null);
				return thisRequestNumber;
			}

			// Construct URI.
			StringBuilder apiUri = new StringBuilder();
			apiUri.append("/v1/multi_vc_step_up_lot");
			// key is inserted into the path without URL encoding. The two digit counts are
			// integers passed as query parameters.
			apiUri.append("/" + key);
			apiUri.append("/detail");
			apiUri.append("?item_probability_display_digit=").append(itemProbabilityDisplayDigit);
			apiUri.append("&group_key_probability_display_digit=").append(groupKeyProbabilityDisplayDigit);

			// Send request.
			{
				SakashoRequest request = new SakashoRequest();
				request.apiPath = apiUri.toString();
				request.httpMethod = 0;
				request.send(new CookedResponseDelegate(platformDelegate));
			}
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportMessage(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
		}

		return thisRequestNumber;

	}

	/**
	 * This has no parameters and no try block. It always sends GET "/v1/multi_vc_step_up_lot".
	 */
	public static int sakashoMultiVcStepUpLotGetStepUpLotRecords(
			int callbackNumber,
			String jsonParams) {

		// Allocate request number.
		int thisRequestNumber = 0;
		if (callbackNumber > 0) {
			thisRequestNumber = SakashoSystem.nextRequestId();
		}

		// No request JSON data.

		PlatformDelegate platformDelegate = new PlatformDelegate(callbackNumber, thisRequestNumber);

		// Construct URI.
		StringBuilder apiUri = new StringBuilder();
		apiUri.append("/v1/multi_vc_step_up_lot");

		// Send request.
		{
			SakashoRequest request = new SakashoRequest();
			request.apiPath = apiUri.toString();
			request.httpMethod = 0;
			request.send(new CookedResponseDelegate(platformDelegate));
		}

		return thisRequestNumber;

	}

	public static int sakashoMultiVcStepUpLotPurchase(
			int callbackNumber,
			String jsonParams) {

		// Allocate request number.
		int thisRequestNumber = 0;
		if (callbackNumber > 0) {
			thisRequestNumber = SakashoSystem.nextRequestId();
		}

		// Convert JSON to Java objects.
		try {
			JSONObject root = new JSONObject(jsonParams);

			// inputs
			String key = JsonHelper.optStringOr(root, "key", null);
			String hash = JsonHelper.optStringOr(root, "hash", null);
			// The JSON key is snake_case here, unlike the camelCase keys used elsewhere in this
			// class. Callers must send "virtual_currency_id".
			int virtualCurrencyId = root.getInt("virtual_currency_id");

			// Parameter Validation
			PlatformDelegate platformDelegate = new PlatformDelegate(callbackNumber, thisRequestNumber);
			try {
				Validator.validateString(key);
				Validator.validateString(hash);
			} catch (IllegalArgumentException e) {
				ErrorReporter.reportCode(platformDelegate, ErrorCode2.INVALID_PARAMETER, null);
				return thisRequestNumber;
			}

			// Construct URI.
			StringBuilder apiUri = new StringBuilder();
			// All inputs travel in the path, so no body is sent. For example, key "k", hash "h"
			// and currency 3 give "/v1/multi_vc_step_up_lot/k/h/3".
			apiUri.append("/v1/multi_vc_step_up_lot");
			apiUri.append("/" + key);
			apiUri.append("/" + hash);
			apiUri.append("/" + virtualCurrencyId);

			// Send request.
			{
				SakashoRequest request = new SakashoRequest();
				request.apiPath = apiUri.toString();
				request.httpMethod = 2;
				request.send(new CookedResponseDelegate(platformDelegate));
			}
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportMessage(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
		}

		return thisRequestNumber;

	}

	public static int sakashoPlayerLocaleSetLocale(
			int callbackNumber,
			String jsonParams) {

		// Allocate request number.
		int thisRequestNumber = 0;
		if (callbackNumber > 0) {
			thisRequestNumber = SakashoSystem.nextRequestId();
		}

		// Convert JSON to Java objects.
		try {
			JSONObject root = new JSONObject(jsonParams);

			// inputs
			String country = JsonHelper.optStringOr(root, "country", null);
			String language = JsonHelper.optStringOr(root, "language", null);

			// Parameter Validation
			PlatformDelegate platformDelegate = new PlatformDelegate(callbackNumber, thisRequestNumber);
			try {
				Validator.validateString(country);
				Validator.validateString(language);
			} catch (IllegalArgumentException e) {
				ErrorReporter.reportCode(platformDelegate, ErrorCode2.INVALID_PARAMETER, null);
				return thisRequestNumber;
			}

			// Construct URI.
			StringBuilder apiUri = new StringBuilder();
			// The path is the same one the getter uses. Code 1 with a body sets the locale, and
			// code 0 without a body reads it.
			apiUri.append("/v1/players/@me/player_locale");

			// Construct request body.
			JSONObject body = new JSONObject();
			try {
				body.put("country", country);
				body.put("language", language);
			} catch (JSONException e) {
				ErrorReporter.reportMessage(platformDelegate, "Can't make JSON.");
				return thisRequestNumber;
			}

			// Send request.
			{
				SakashoRequest request = new SakashoRequest();
				request.apiPath = apiUri.toString();
				request.httpMethod = 1;
				request.requestBody = new CookedRequestBody(body.toString());
				request.send(new CookedResponseDelegate(platformDelegate));
			}
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportMessage(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
		}

		return thisRequestNumber;

	}

	/**
	 * This has no parameters and no try block, and jsonParams is ignored.
	 */
	public static int sakashoPlayerLocaleGetLocale(
			int callbackNumber,
			String jsonParams) {

		// Allocate request number.
		int thisRequestNumber = 0;
		if (callbackNumber > 0) {
			thisRequestNumber = SakashoSystem.nextRequestId();
		}

		// No request JSON data.

		PlatformDelegate platformDelegate = new PlatformDelegate(callbackNumber, thisRequestNumber);

		// Construct URI.
		StringBuilder apiUri = new StringBuilder();
		apiUri.append("/v1/players/@me/player_locale");

		// Send request.
		{
			SakashoRequest request = new SakashoRequest();
			request.apiPath = apiUri.toString();
			request.httpMethod = 0;
			request.send(new CookedResponseDelegate(platformDelegate));
		}

		return thisRequestNumber;

	}

}
