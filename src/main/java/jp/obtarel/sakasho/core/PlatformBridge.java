package jp.obtarel.sakasho.core;

import android.app.Activity;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.ErrorCode2;
import unnamed.ErrorReporter;
import unnamed.JsonHelper;
import unnamed.MasterRequests;
import unnamed.PaymentManager;
import unnamed.PlatformLoggerImpl;
import unnamed.StringCodec;
import unnamed.Validator;

/**
 * Holds only static entry points, so the private constructor keeps it from being instantiated.
 * Every request method returns its sequence number and reports its outcome through a
 * PlatformDelegate built from the same callback id and sequence number, which is how the caller
 * matches a callback to the call it made.
 */
class PlatformBridge {
	private static final String TAG = PlatformBridge.class.getSimpleName();

	private PlatformBridge() {
	}
	
	/**
	 * リクエスト設定を返します。
	 */
	public static Object getRequestHandle() {
		// Returns the shared request configuration object, not a copy made here.
		return SakashoRequest.getConfig();
	}

	// --------------------------------------------------------------------------------
	// system
	// --------------------------------------------------------------------------------
	
	public static boolean sakashoSystemInitialize(Activity activity,
			String sdkType, String sdkVersionNumber, int serverMode,
			String gameId, String commonKey) {
		// The arguments are passed on unchanged, and the result of initialize2 is returned as it
		// is.
		return SakashoSystem.initialize2(activity, sdkType, sdkVersionNumber, serverMode, gameId, commonKey);
	}
	
	public static void sakashoSystemFinish() {
		SakashoSystem.shutdown();
	}
	
    public static void sakashoSystemPause() {
        SakashoSystem.pause();
    }
    
    public static void sakashoSystemResume() {
        SakashoSystem.resume();
	}

	public static void sakashoSystemSetActiveGameId(String gameId) {
		SakashoSystem.setAccountId(gameId);
	}

	public static String sakashoSystemGetConnectingGameId() {
		return SakashoSystem.getCurrentGameId();
	}
	
	public static void sakashoSystemCancelAPICall(int requestSequenceNumber) {
		// Only the sequence number is forwarded. A value of 0 is what the request methods return
		// when no callback was requested.
		SakashoSystem.addPendingRequest(requestSequenceNumber);
	}

	public static void sakashoSystemSetLogger(boolean enabled) {
		// Disabling passes null rather than a no-op logger.
		SakashoSystem.setLogger(enabled ? new PlatformLoggerImpl() : null);
	}

	// --------------------------------------------------------------------------------
	// Master related methods
	// --------------------------------------------------------------------------------

	public static int sakashoMasterGetMasters(int callbackObjectId, String jsonParams) {
		// A sequence number is drawn only when the caller supplies a positive callback id. For
		// zero or a negative id no number is consumed and 0 is returned, so 0 can mean "no
		// callback expected" and never identifies a request. Each method in this file starts with
		// the same rule.
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;
		
		try {
			JSONObject json = new JSONObject(jsonParams);
			JSONArray names = json.optJSONArray("names");
			String[] nameArray = null;
			// An absent "names" key passes null on, not an empty array. An empty JSON array gives
			// a zero-length array, so the callee can tell the two cases apart.
			if (names != null) {
				nameArray = new String[names.length()];
				for (int i = 0; i < nameArray.length; ++i) {
					nameArray[i] = names.getString(i);
				}
			}
			MasterRequests.getMasters(nameArray, new PlatformDelegate(callbackObjectId, requestSequenceNumber));
			
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			// The error delegate is built again here because the one inside the try may never have
			// been created. It uses the same ids, so the report reaches the same callback.
			ErrorReporter.reportSystemError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}
		
		return requestSequenceNumber;
	}

	public static int sakashoMasterGetMasterRecord(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonParams);
			// "name" is optional and becomes null when absent, while "id" is required. A missing
			// or non-integer "id" ends up in the catch below.
			MasterRequests.getSingleMaster(
					JsonHelper.optString(json, "name", null),
					json.getInt("id"),
					new PlatformDelegate(callbackObjectId, requestSequenceNumber));
			
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportSystemError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}
		
		return requestSequenceNumber;
	}
	
	public static int sakashoMasterGetDistributionSchedulesInternal(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;
		
		try {
			JSONObject json = new JSONObject(jsonParams);
			MasterRequests.getSchedules(
					JsonHelper.optNullableString(json, "label"),
					new PlatformDelegate(callbackObjectId, requestSequenceNumber));
			
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportSystemError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}
		
		return requestSequenceNumber;
	}

	public static int sakashoMasterGetMasterRecords(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonParams);
			// "name" may be absent and is then passed on as null. "ids" follows the
			// null-versus-empty rule used for names above.
			String name = JsonHelper.optString(json, "name", null);
			JSONArray ids = json.optJSONArray("ids");
			int[] idArray = null;
			if (ids != null) {
				idArray = new int[ids.length()];
				for (int i = 0; i < idArray.length; ++i) {
					idArray[i] = ids.getInt(i);
				}
			}
			MasterRequests.getMultipleMasters(name, idArray, new PlatformDelegate(callbackObjectId, requestSequenceNumber));
			
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportSystemError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}
		
		return requestSequenceNumber;
	}

	public static int sakashoMasterGetMastersWithGlob(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;
		
		try {
			JSONObject json = new JSONObject(jsonParams);
			// "onlyPermitted" is required and must be a JSON boolean. "query" may be absent and
			// then becomes null.
			MasterRequests.searchMasters(
					JsonHelper.optString(json, "query", null),
					Boolean.valueOf(json.getBoolean("onlyPermitted")),
					new PlatformDelegate(callbackObjectId, requestSequenceNumber));
			
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportSystemError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}
		
		return requestSequenceNumber;
	}	

	// --------------------------------------------------------------------------------
	// Information related methods
	// --------------------------------------------------------------------------------

	public static int sakashoInformationGetInformation(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonParams);
			int page = json.getInt("page");
			int ipp = json.getInt("ipp");
			PlatformDelegate delegate = new PlatformDelegate(callbackObjectId, requestSequenceNumber);
			StringBuilder path = new StringBuilder();
			path.append("/v2/information");
			// The query string is built from integers only, so no encoding is needed. For example,
			// page 2 and ipp 20 give "/v2/information?page=2&ipp=20".
			path.append("?page=").append(page);
			path.append("&ipp=").append(ipp);
			SakashoRequest request = new SakashoRequest();
			request.path = path.toString();
			request.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportSystemError(new PlatformDelegate(callbackObjectId, requestSequenceNumber),
					"System error: Invalid JSON");
		}

		return requestSequenceNumber;
	}

	public static int sakashoInformationGetInformationRecord(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonParams);
			int id = json.getInt("id");
			PlatformDelegate delegate = new PlatformDelegate(callbackObjectId, requestSequenceNumber);
			StringBuilder path = new StringBuilder();
			path.append("/v2/information");
			// Builds the single-record path from the integer id. For example, id 7 gives
			// "/v2/information/7".
			path.append('/').append(id);
			SakashoRequest request = new SakashoRequest();
			request.path = path.toString();
			request.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportSystemError(new PlatformDelegate(callbackObjectId, requestSequenceNumber),
					"System error: Invalid JSON");
		}

		return requestSequenceNumber;
	}

	public static int sakashoInformationGetInformationRecords(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonParams);
			JSONArray names = json.optJSONArray("uniqueKeys");
			String[] keys = null;
			if (names != null) {
				keys = new String[names.length()];
				for (int i = 0; i < keys.length; ++i) {
					keys[i] = names.getString(i);
				}
			}
			PlatformDelegate delegate = new PlatformDelegate(callbackObjectId, requestSequenceNumber);
			// Only IllegalArgumentException from key validation becomes INVALID_ARGUMENT. This
			// returns early with the sequence number already drawn, so no request is sent and the
			// caller still gets one error callback. Any other exception from validation falls
			// through to the outer catch.
			try {
				Validator.validateKeys(keys);
			} catch (IllegalArgumentException iae) {
				ErrorReporter.reportError(delegate, ErrorCode2.INVALID_ARGUMENT, null);
				return requestSequenceNumber;
			}
			StringBuilder path = new StringBuilder();
			path.append("/v2/information");
			// Keys are URL-encoded and joined with commas into one path segment. For example, keys
			// ["a","b"] give "/v2/information/key/a,b".
			path.append("/key/").append(StringCodec.joinUrlEncoded(keys, ","));
			SakashoRequest request = new SakashoRequest();
			request.path = path.toString();
			request.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportSystemError(new PlatformDelegate(callbackObjectId, requestSequenceNumber),
					"System error: Invalid JSON");
		}

		return requestSequenceNumber;
	}

	// --------------------------------------------------------------------------------
	// Payment related methods
	// --------------------------------------------------------------------------------
	
	public static int sakashoPaymentGetLotBoxMaster(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;
		
		try {
			JSONObject json = new JSONObject(jsonParams);
			// Both "id" and "round" are required integers. If either is missing, no payment call
			// is made and the error callback is sent instead.
			PaymentManager.getBoxMaster(json.getInt("id"), json.getInt("round"), new PlatformDelegate(callbackObjectId, requestSequenceNumber));
			
		 } catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportSystemError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}
		
		return requestSequenceNumber;
	}
	
	public static int sakashoPaymentGetLotBoxForPlayer(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;
		
		try {
			JSONObject json = new JSONObject(jsonParams);
			PaymentManager.getPlayerBox(json.getInt("id"), new PlatformDelegate(callbackObjectId, requestSequenceNumber));
			
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportSystemError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}
		
		return requestSequenceNumber;
	}
	
	public static int sakashoPaymentUpgradeLotBoxForPlayer(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;
		
		try {
			JSONObject json = new JSONObject(jsonParams);
			PaymentManager.upgradePlayerBox(json.getInt("id"), new PlatformDelegate(
					callbackObjectId, requestSequenceNumber));
	
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportSystemError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}
		
		return requestSequenceNumber;
	}
	
	public static int sakashoPaymentGetProducts(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonParams);
			// The arguments are read in parameter order, and any missing required integer stops
			// the call before PaymentManager is reached. "label" and "masterGroupName" are
			// optional.
			PaymentManager.getProducts(
					json.getInt("currencyId"),
					JsonHelper.optNullableString(json, "label"),
					json.getInt("productType"),
					JsonHelper.optString(json, "masterGroupName", null),
					json.getInt("page"),
					json.getInt("ipp"),
					new PlatformDelegate(callbackObjectId, requestSequenceNumber));

		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportSystemError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}

		return requestSequenceNumber;
	}
	
	public static int sakashoPaymentPurchase(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;
		
		try {
			JSONObject json = new JSONObject(jsonParams);
			// "productId", "quantity" and "currencyId" are all required. Nothing is purchased
			// unless all three parse as integers.
			PaymentManager.purchaseVirtualCurrency(
					json.getInt("productId"),
					json.getInt("quantity"),
					json.getInt("currencyId"),
					new PlatformDelegate(callbackObjectId, requestSequenceNumber));
			
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportSystemError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}
		
		return requestSequenceNumber;
	}
	
	public static int sakashoPaymentGetRemainingForCurrencyIds(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonParams);
			JSONArray ids = json.optJSONArray("ids");
			int[] idArray = null;
			if (ids != null) {
				idArray = new int[ids.length()];
				for (int i = 0; i < idArray.length; ++i) {
					idArray[i] = ids.getInt(i);
				}
			}
			PaymentManager.getVirtualCurrencyBalances(idArray, new PlatformDelegate(callbackObjectId, requestSequenceNumber));

		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportSystemError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}

		return requestSequenceNumber;
	}
	
	public static int sakashoPaymentRunRecoveryProcess(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;
		
		// jsonParams is ignored and there is no try block here, so an exception from
		// PaymentManager reaches the caller directly instead of being reported through the
		// delegate.
		PaymentManager.recoverPurchases(new PlatformDelegate(callbackObjectId, requestSequenceNumber));
 		return requestSequenceNumber;
	}

	public static int sakashoPaymentPurchaseAndSave(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;
		
		try {
			JSONObject json = new JSONObject(jsonParams);
			// All required fields are read before the purchase call, so a missing "replace" or an
			// invalid name element stops the purchase from starting.
			int productId = json.getInt("productId");
			int quantity = json.getInt("quantity");
			int currencyId = json.getInt("currencyId");
			JSONArray names = json.optJSONArray("names");
			String[] nameArray = null;
			if (names != null) {
				nameArray = new String[names.length()];
				for (int i = 0; i < nameArray.length; ++i) {
					nameArray[i] = names.getString(i);
				}
			}
			
			PaymentManager.purchaseVirtualCurrencyWithSavedData(
					productId,
					quantity,
					currencyId,
					nameArray,
					JsonHelper.optString(json, "playerData", null),
					json.getBoolean("replace"),
					new PlatformDelegate(callbackObjectId, requestSequenceNumber));
			
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportSystemError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}
		
		return requestSequenceNumber;
	}

	public static int sakashoPaymentGetGroupedProductBoughtCount(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;
		
		try {
			JSONObject json = new JSONObject(jsonParams);
			// The group keys are read as integers. A non-integer element aborts the whole call,
			// and the other elements are not sent on their own.
			JSONArray groupKeys = json.optJSONArray("groupKeys");
			int[] ids = null;
			if (groupKeys != null) {
				ids = new int[groupKeys.length()];
				for (int i = 0; i < ids.length; ++i) {
					ids[i] = groupKeys.getInt(i);
				}
			}
			PaymentManager.getBoughtQuantityByGroup(ids, new PlatformDelegate(callbackObjectId, requestSequenceNumber));

		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportSystemError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}
		
		return requestSequenceNumber;
	}
	
	public static int sakashoPaymentGetPurchasingStatus(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;
		
		// jsonParams is ignored and there is no try block, so an exception from the call
		// propagates to the caller rather than becoming a callback.
		PaymentManager.recoverPurchasesAndSave(new PlatformDelegate(callbackObjectId, requestSequenceNumber));
		return requestSequenceNumber;
	}
	
	public static int sakashoPaymentRecover(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;
		
		// jsonParams is ignored and nothing is caught here, so errors surface to the caller, not
		// through the callback.
		PaymentManager.recoverPurchasesAndRetry(new PlatformDelegate(callbackObjectId, requestSequenceNumber));
		return requestSequenceNumber;
	}

	public static int sakashoPaymentGetPayments(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonParams);
			// A missing "cursor" becomes null, which is passed on as is.
			String cursor = JsonHelper.optString(json, "cursor", null);
			PaymentManager.getPaymentHistory(cursor, new PlatformDelegate(callbackObjectId, requestSequenceNumber));

		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportSystemError(new PlatformDelegate(callbackObjectId, requestSequenceNumber),
					"System error: Invalid JSON");
		}
		
		return requestSequenceNumber;
	}

	// --------------------------------------------------------------------------------
	// Campaign related methods
	// --------------------------------------------------------------------------------

	public static int sakashoCampaignGetCampaigns(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonParams);
			int page = json.getInt("page");
			int ipp = json.getInt("ipp");
			PlatformDelegate delegate = new PlatformDelegate(callbackObjectId, requestSequenceNumber);
			StringBuilder path = new StringBuilder();
			path.append("/v1/campaign");
			path.append("?page=").append(page);
			path.append("&ipp=").append(ipp);
			SakashoRequest request = new SakashoRequest();
			request.path = path.toString();
			request.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportSystemError(new PlatformDelegate(callbackObjectId, requestSequenceNumber),
					"System error: Invalid JSON");
		}

		return requestSequenceNumber;
	}

	public static int sakashoCampaignGetCampaignRecord(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonParams);
			int id = json.getInt("id");
			PlatformDelegate delegate = new PlatformDelegate(callbackObjectId, requestSequenceNumber);
			StringBuilder path = new StringBuilder();
			path.append("/v1/campaign");
			path.append('/').append(id);
			SakashoRequest request = new SakashoRequest();
			request.path = path.toString();
			request.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportSystemError(new PlatformDelegate(callbackObjectId, requestSequenceNumber),
					"System error: Invalid JSON");
		}

		return requestSequenceNumber;
	}

	public static int sakashoCampaignUseCampaignSerialCode(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonParams);
			int id = json.getInt("id");
			String serialCode = JsonHelper.optString(json, "serialCode", null);
			// "id" and "serialCodeGroupId" are required integers, and "serialCode" is optional.
			int serialCodeGroupId = json.getInt("serialCodeGroupId");
			PlatformDelegate delegate = new PlatformDelegate(callbackObjectId, requestSequenceNumber);
			StringBuilder path = new StringBuilder();
			path.append("/v1/campaign");
			path.append('/').append(id);
			JSONObject body = new JSONObject();
			// A JSONException here is rethrown as a RuntimeException so that the outer catch
			// reports it like any other failure. The numeric value added here is a plain int, and
			// a null serialCode leaves the "serial_code" key out of the body, because putting null
			// removes the mapping.
			try {
				body.put("serial_code", serialCode);
				body.put("serial_code_group_id", serialCodeGroupId);
			} catch (JSONException je) {
				throw new RuntimeException("System error", je);
			}
			SakashoRequest request = new SakashoRequest();
			request.path = path.toString();
			// Unlike the read calls in this file, this request carries a body and sets a method
			// value. Both must be set before send, because send is handed the request as it is
			// then.
			request.method = 2;
			request.body = new CookedRequestBody(body.toString());
			request.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportSystemError(new PlatformDelegate(callbackObjectId, requestSequenceNumber),
					"System error: Invalid JSON");
		}

		return requestSequenceNumber;
	}

	public static int sakashoCampaignGetCampaignRecordsFromNames(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonParams);
			JSONArray names = json.optJSONArray("campaignNames");
			String[] keys = null;
			if (names != null) {
				keys = new String[names.length()];
				for (int i = 0; i < keys.length; ++i) {
					keys[i] = names.getString(i);
				}
			}
			PlatformDelegate delegate = new PlatformDelegate(callbackObjectId, requestSequenceNumber);
			try {
				// Validation works on the possibly-null key array. A missing "campaignNames" key
				// reaches the validator as null, not as an empty array.
				Validator.validateKeys(keys);
			} catch (IllegalArgumentException iae) {
				ErrorReporter.reportError(delegate, ErrorCode2.INVALID_ARGUMENT, null);
				return requestSequenceNumber;
			}
			StringBuilder path = new StringBuilder();
			// Names are URL-encoded and comma-joined into one segment. For example, names
			// ["x","y"] give "/v1/campaign/names/x,y".
			String keysString = StringCodec.joinUrlEncoded(keys, ",");
			path.append("/v1/campaign");
			path.append("/names/").append(keysString);
			SakashoRequest request = new SakashoRequest();
			request.path = path.toString();
			request.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportSystemError(new PlatformDelegate(callbackObjectId, requestSequenceNumber),
					"System error: Invalid JSON");
		}

		return requestSequenceNumber;
	}
}
