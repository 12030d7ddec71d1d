/*
 * Turns calls, each made with a callback id and a JSON string of arguments, into server requests
 * and SDK actions. Most entry points first take a fresh sequence number from SakashoSystem when
 * the callback id is positive. They then parse the JSON with org.json and either build an API path
 * and send a SakashoRequest, or hand the parsed values to a feature class such as PaymentManager,
 * RankingApi or SssApi. Results reach a PlatformDelegate, wrapped in a CookedResponseDelegate when
 * a request is built here. Any exception inside the parse-and-send block is reported to an equal
 * delegate with a fixed invalid-JSON message, and the sequence number is returned so the caller
 * can match later callbacks to this call. The class holds no mutable state; shared state lives in
 * SakashoSystem and the request layer.
 */
package jp.obtarel.sakasho.core;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.shimeharitsuru.SakashoNgWords;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AchievementApi;
import unnamed.RepeatedAchievementApi;
import unnamed.AdSdkCalls;
import unnamed.AssetApi;
import unnamed.AssetDiffCallback;
import unnamed.BbsApi;
import unnamed.BirthdayApi;
import unnamed.ByteUtil;
import unnamed.ErrorCode;
import unnamed.ErrorReporter;
import unnamed.FacebookLinkApi;
import unnamed.FacebookLinkage;
import unnamed.GameServerLinkage;
import unnamed.GuildMemberOrderApi;
import unnamed.HadoopLogEntry;
import unnamed.HadoopLogSender;
import unnamed.InquiryRequests;
import unnamed.IntArrayUtil;
import unnamed.ItemSetApi;
import unnamed.JsonHelper;
import unnamed.LineLinkage;
import unnamed.LogEntry;
import unnamed.LogSender;
import unnamed.LoginBonusApi;
import unnamed.MasterGroupRequests;
import unnamed.MasterRequests;
import unnamed.MessageQueueApi;
import unnamed.NormalLotApi;
import unnamed.OpinionRequests;
import unnamed.PassphraseApi;
import unnamed.PaymentManager;
import unnamed.PlatformLoggerImpl;
import unnamed.PlayerBlacklist;
import unnamed.PlayerCounterCriteria;
import unnamed.PlayerCounterUpdate;
import unnamed.PlayerCounters;
import unnamed.PlayerDataApi;
import unnamed.PushApi;
import unnamed.PushRegistration;
import unnamed.RaidbossApi;
import unnamed.RankingApi;
import unnamed.RegularRankingApi;
import unnamed.SakashoAuthApi;
import unnamed.SharedResourceApi;
import unnamed.SssApi;
import unnamed.StringCodec;
import unnamed.TemplateRequests;
import unnamed.TwitterLinkage;
import unnamed.Validator;
import unnamed.VotingApi;

/**
 * Only static entry points live here. Each one that answers asynchronously takes an int callback
 * id and a JSON argument string and returns an int sequence number. That number is 0 whenever the
 * callback id is 0 or negative, because SakashoSystem.nextRequestId is consulted only for positive
 * ids. The delegate and the error path then carry 0 as well, so several callback-less calls can
 * share the same number.
 */
class PlatformBridge {
	private static final String TAG = PlatformBridge.class.getSimpleName();

	/**
	 * Private and empty, so no instance can be made and all access goes through the static
	 * methods.
	 */
	private PlatformBridge() {
	}
	
	/**
	 * リクエスト設定を返します。
	 */
	public static Object getRequestHandle() {
		// Returns the shared cookie store, not a copy made here.
		return SakashoRequest.getCookieStore();
	}

	// --------------------------------------------------------------------------------
	// system
	// --------------------------------------------------------------------------------
	
	public static boolean sakashoSystemInitialize(Activity activity,
			String sdkType, String sdkVersionNumber, int serverMode,
			String gameId, String commonKey) {
		// The arguments are passed on unchanged, and the result of initialize is returned as it
		// is.
		return SakashoSystem.initialize(activity, sdkType, sdkVersionNumber, serverMode, gameId, commonKey);
	}
	
	/**
	 * Finish, pause and resume take no callback id and allocate no sequence number. Each forwards
	 * straight to the matching SakashoSystem lifecycle method and returns nothing.
	 */
	public static void sakashoSystemFinish() {
		SakashoSystem.shutdown();
	}
	
    /**
     * Forwards a pause with no arguments. It is paired with sakashoSystemResume below, which
     * forwards the matching resume.
     */
    public static void sakashoSystemPause() {
        SakashoSystem.pause();
    }
    
    public static void sakashoSystemResume() {
        SakashoSystem.resume();
	}

	/**
	 * The game id is handed to SakashoSystem.setAccountId. The connecting-game getter below reads
	 * SakashoSystem.getCurrentGameId instead, so what it returns depends on how SakashoSystem
	 * relates those two values.
	 */
	public static void sakashoSystemSetActiveGameId(String gameId) {
		SakashoSystem.setAccountId(gameId);
	}

	/**
	 * Returns whatever SakashoSystem.getCurrentGameId gives, with no parsing and no callback.
	 */
	public static String sakashoSystemGetConnectingGameId() {
		return SakashoSystem.getCurrentGameId();
	}
	
	/**
	 * Cancellation passes a number that an earlier entry point returned to
	 * SakashoSystem.addPendingRequest. Calls made without a positive callback id all return 0, so
	 * 0 cannot single out one of those calls.
	 */
	public static void sakashoSystemCancelAPICall(int requestSequenceNumber) {
		SakashoSystem.addPendingRequest(requestSequenceNumber);
	}

	/**
	 * With true, a new PlatformLoggerImpl is created on every call and replaces whatever logger
	 * SakashoSystem held. With false, null is passed to setLogger.
	 */
	public static void sakashoSystemSetLogger(boolean enabled) {
		SakashoSystem.setLogger(enabled ? new PlatformLoggerImpl() : null);
	}

	// --------------------------------------------------------------------------------
	// Master related methods
	// --------------------------------------------------------------------------------

	public static int sakashoMasterGetMasters(int callbackObjectId, String jsonParams) {
		// The number is taken before parsing, so a call whose JSON later fails still consumes one,
		// and the error report below carries that same number.
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;
		
		try {
			// Parsing failures, including a null argument string, leave the try block here, before
			// MasterRequests is reached.
			JSONObject json = new JSONObject(jsonParams);
			JSONArray names = json.optJSONArray("names");
			String[] nameArray = null;
			// When "names" is absent or holds something other than a JSON array, optJSONArray
			// gives null and nameArray stays null. getMasters then receives null, not an empty
			// array.
			if (names != null) {
				nameArray = new String[names.length()];
				for (int i = 0; i < nameArray.length; ++i) {
					nameArray[i] = names.getString(i);
				}
			}
			// The delegate pairs the caller's callback id with the sequence number. The catch
			// block builds an equal pair, so success and failure reach the same callback.
			MasterRequests.getMasters(nameArray, new PlatformDelegate(callbackObjectId, requestSequenceNumber));
			
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			// One fixed message covers every exception in the try block. A missing key, a wrong
			// value type and a null argument string therefore look the same to the callback.
			ErrorReporter.reportError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}
		
		// Returned on both paths, so the caller learns the number its eventual callback will carry
		// whether the request went out or an error was reported.
		return requestSequenceNumber;
	}

	/**
	 * Reads one master record by name and id and hands both to MasterRequests.getSingleMaster.
	 */
	public static int sakashoMasterGetMasterRecord(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonParams);
			// name falls back to null when absent, but the record id is read with getInt, which
			// throws on a missing or non-numeric value. That failure is reported as invalid JSON,
			// not as a bad argument.
			MasterRequests.getSingleMaster(
					JsonHelper.optStringOr(json, "name", null),
					json.getInt("id"),
					new PlatformDelegate(callbackObjectId, requestSequenceNumber));
			
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}
		
		return requestSequenceNumber;
	}
	
	/**
	 * Fetches distribution schedules. The only input is an optional label.
	 */
	public static int sakashoMasterGetDistributionSchedulesInternal(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;
		
		try {
			JSONObject json = new JSONObject(jsonParams);
			// The label goes through JsonHelper.getIntegerOrNull into a boxed Integer, so
			// getSchedules can be given null. A plain getInt here would make the key mandatory.
			MasterRequests.getSchedules(
					JsonHelper.getIntegerOrNull(json, "label"),
					new PlatformDelegate(callbackObjectId, requestSequenceNumber));
			
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}
		
		return requestSequenceNumber;
	}

	/**
	 * Fetches several master records of one name by their ids.
	 */
	public static int sakashoMasterGetMasterRecords(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonParams);
			String name = JsonHelper.optStringOr(json, "name", null);
			JSONArray ids = json.optJSONArray("ids");
			int[] idArray = null;
			if (ids != null) {
				idArray = new int[ids.length()];
				// Each element is read with getInt inside the loop. One unreadable id, as in
				// ["1","x"], aborts the whole call into the catch, so no partial id list is ever
				// passed on.
				for (int i = 0; i < idArray.length; ++i) {
					idArray[i] = ids.getInt(i);
				}
			}
			// name and idArray may each be null and are passed to getMultipleMasters unchanged.
			MasterRequests.getMultipleMasters(name, idArray, new PlatformDelegate(callbackObjectId, requestSequenceNumber));
			
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}
		
		return requestSequenceNumber;
	}

	/**
	 * Searches masters with a pattern query and a permission filter.
	 */
	public static int sakashoMasterGetMastersWithGlob(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;
		
		try {
			JSONObject json = new JSONObject(jsonParams);
			// query falls back to null, while onlyPermitted must be present and readable as a
			// boolean. Otherwise getBoolean throws and the search is not started.
			MasterRequests.searchMasters(
					JsonHelper.optStringOr(json, "query", null),
					json.getBoolean("onlyPermitted"),
					new PlatformDelegate(callbackObjectId, requestSequenceNumber));
			
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}
		
		return requestSequenceNumber;
	}	

	// --------------------------------------------------------------------------------
	// Information related methods
	// --------------------------------------------------------------------------------

	public static int sakashoInformationGetInformation(int callbackObjectId, String jsonParams) {
		// Information listing builds its own request here instead of calling a feature class.
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonParams);
			// Both paging values are required. For page 2 and ipp 20 the path becomes
			// /v2/information?page=2&ipp=20.
			int page = json.getInt("page");
			int ipp = json.getInt("ipp");
			PlatformDelegate delegate = new PlatformDelegate(callbackObjectId, requestSequenceNumber);
			StringBuilder path = new StringBuilder();
			path.append("/v2/information");
			path.append("?page=").append(page);
			path.append("&ipp=").append(ipp);
			// No httpMethod is assigned, so the request keeps the value a new SakashoRequest
			// starts with. The sibling methods that send a body assign one explicitly.
			SakashoRequest request = new SakashoRequest();
			request.apiPath = path.toString();
			// The response reaches the delegate through CookedResponseDelegate. Because send sits
			// inside the try, an exception thrown while sending is also reported with the
			// invalid-JSON message.
			request.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportError(new PlatformDelegate(callbackObjectId, requestSequenceNumber),
					"System error: Invalid JSON");
		}

		return requestSequenceNumber;
	}

	/**
	 * Fetches a single information record by numeric id.
	 */
	public static int sakashoInformationGetInformationRecord(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonParams);
			// For id 15 the path is /v2/information/15. The id is appended as decimal text, so it
			// needs no encoding.
			int id = json.getInt("id");
			PlatformDelegate delegate = new PlatformDelegate(callbackObjectId, requestSequenceNumber);
			StringBuilder path = new StringBuilder();
			path.append("/v2/information");
			path.append('/').append(id);
			SakashoRequest request = new SakashoRequest();
			request.apiPath = path.toString();
			request.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportError(new PlatformDelegate(callbackObjectId, requestSequenceNumber),
					"System error: Invalid JSON");
		}

		return requestSequenceNumber;
	}

	/**
	 * Fetches information records by their unique keys, with a validation step before any path is
	 * built.
	 */
	public static int sakashoInformationGetInformationRecords(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonParams);
			// Keys stay null when "uniqueKeys" is missing. The null array goes to
			// Validator.validate, whose verdict decides whether a request is sent.
			JSONArray uniqueKeys = json.optJSONArray("uniqueKeys");
			String[] keys = null;
			if (uniqueKeys != null) {
				keys = new String[uniqueKeys.length()];
				for (int i = 0; i < keys.length; ++i) {
					keys[i] = uniqueKeys.getString(i);
				}
			}
			PlatformDelegate delegate = new PlatformDelegate(callbackObjectId, requestSequenceNumber);
			try {
				// A rejection from validate is reported as ErrorCode.INVALID_ARGUMENT. The method
				// then returns the already-allocated number at once, so no path is built and no
				// request leaves.
				Validator.validate(keys);
			} catch (IllegalArgumentException iae) {
				ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
				return requestSequenceNumber;
			}
			StringBuilder path = new StringBuilder();
			path.append("/v2/information");
			// The keys and ',' go to StringCodec.joinUrlEncoded, and its result forms the single
			// path segment after /key/.
			path.append("/key/").append(StringCodec.joinUrlEncoded(keys, ","));
			SakashoRequest request = new SakashoRequest();
			request.apiPath = path.toString();
			request.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportError(new PlatformDelegate(callbackObjectId, requestSequenceNumber),
					"System error: Invalid JSON");
		}

		return requestSequenceNumber;
	}

	// --------------------------------------------------------------------------------
	// Payment related methods
	// --------------------------------------------------------------------------------
	
	public static int sakashoPaymentGetLotBoxMaster(int callbackObjectId, String jsonParams) {
		// Lot box getters and the upgrade pass plain ints to PaymentManager and never touch
		// SakashoRequest directly.
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;
		
		try {
			JSONObject json = new JSONObject(jsonParams);
			// Both the box id and the round are mandatory ints read inline as arguments. A missing
			// round fails the whole call even when id is valid.
			PaymentManager.getBoxMaster(json.getInt("id"), json.getInt("round"), new PlatformDelegate(callbackObjectId, requestSequenceNumber));
			
		 } catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}
		
		return requestSequenceNumber;
	}
	
	public static int sakashoPaymentGetLotBoxForPlayer(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;
		
		try {
			JSONObject json = new JSONObject(jsonParams);
			// Only the box id is read. Any other keys in the JSON are ignored.
			PaymentManager.getPlayerBox(json.getInt("id"), new PlatformDelegate(callbackObjectId, requestSequenceNumber));
			
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}
		
		return requestSequenceNumber;
	}
	
	public static int sakashoPaymentUpgradeLotBoxForPlayer(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;
		
		try {
			JSONObject json = new JSONObject(jsonParams);
			// Takes the same single id as the getter above and passes it to upgradePlayerBox
			// instead.
			PaymentManager.upgradePlayerBox(json.getInt("id"), new PlatformDelegate(
					callbackObjectId, requestSequenceNumber));
	
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}
		
		return requestSequenceNumber;
	}
	
	/**
	 * Lists purchasable products with several filters and paging.
	 */
	public static int sakashoPaymentGetProducts(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonParams);
			// Arguments go to getProducts by position: currencyId, optional label, productType,
			// optional masterGroupName, page, ipp. page and ipp are both int, so swapping them
			// would still compile; keep the order in step with PaymentManager.
			PaymentManager.getProducts(
					json.getInt("currencyId"),
					JsonHelper.getIntegerOrNull(json, "label"),
					json.getInt("productType"),
					JsonHelper.optStringOr(json, "masterGroupName", null),
					json.getInt("page"),
					json.getInt("ipp"),
					new PlatformDelegate(callbackObjectId, requestSequenceNumber));

		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}

		return requestSequenceNumber;
	}
	
	/**
	 * Buys virtual currency through PaymentManager.purchaseVirtualCurrency.
	 */
	public static int sakashoPaymentPurchase(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;
		
		try {
			JSONObject json = new JSONObject(jsonParams);
			// productId, quantity and currencyId are required ints passed in that order.
			// org.json's getInt truncates fractional numbers, so a quantity of 2.9 arrives as 2.
			PaymentManager.purchaseVirtualCurrency(
					json.getInt("productId"),
					json.getInt("quantity"),
					json.getInt("currencyId"),
					new PlatformDelegate(callbackObjectId, requestSequenceNumber));
			
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}
		
		return requestSequenceNumber;
	}
	
	/**
	 * Reads virtual currency balances for a list of currency ids.
	 */
	public static int sakashoPaymentGetRemainingForCurrencyIds(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonParams);
			// ids stays null when the key is absent. Otherwise every element must be readable as
			// an int.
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
			ErrorReporter.reportError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}

		return requestSequenceNumber;
	}
	
	/**
	 * Starts purchase recovery with no inputs.
	 */
	public static int sakashoPaymentRunRecoveryProcess(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;
		
		// jsonParams is ignored and there is no try block. An exception thrown by recoverPurchases
		// is therefore not turned into an error callback here but propagates to the caller.
		PaymentManager.recoverPurchases(new PlatformDelegate(callbackObjectId, requestSequenceNumber));
 		return requestSequenceNumber;
	}

	/**
	 * Buys currency and saves player data in one PaymentManager call.
	 */
	public static int sakashoPaymentPurchaseAndSave(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;
		
		try {
			JSONObject json = new JSONObject(jsonParams);
			// The three ints are read first, then names, playerData and replace. replace must be
			// present, so a call without it fails before any purchase starts.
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
			
			// playerData falls back to null when absent and is passed as a string; it is not
			// parsed here.
			PaymentManager.purchaseVirtualCurrencyWithSavedData(
					productId,
					quantity,
					currencyId,
					nameArray,
					JsonHelper.optStringOr(json, "playerData", null),
					json.getBoolean("replace"),
					new PlatformDelegate(callbackObjectId, requestSequenceNumber));
			
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}
		
		return requestSequenceNumber;
	}

	/**
	 * Counts bought products per group key.
	 */
	public static int sakashoPaymentGetGroupedProductBoughtCount(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;
		
		try {
			JSONObject json = new JSONObject(jsonParams);
			// The group keys are read as ints from "groupKeys". The local name ids is the only
			// place they are renamed.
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
			ErrorReporter.reportError(new PlatformDelegate(callbackObjectId, requestSequenceNumber), "System error: Invalid JSON");
		}
		
		return requestSequenceNumber;
	}
	
	/**
	 * Ignores jsonParams and starts PaymentManager.recoverPurchasesAndSave with this call's
	 * delegate. With no parsing there is no invalid-JSON path.
	 */
	public static int sakashoPaymentGetPurchasingStatus(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;
		
		PaymentManager.recoverPurchasesAndSave(new PlatformDelegate(callbackObjectId, requestSequenceNumber));
		return requestSequenceNumber;
	}
	
	/**
	 * Ignores jsonParams and starts recoverPurchasesAndRetry. Like the two recovery methods above,
	 * it has no try block.
	 */
	public static int sakashoPaymentRecover(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;
		
		PaymentManager.recoverPurchasesAndRetry(new PlatformDelegate(callbackObjectId, requestSequenceNumber));
		return requestSequenceNumber;
	}

	/**
	 * Reads payment history page by page through a cursor.
	 */
	public static int sakashoPaymentGetPayments(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonParams);
			// cursor is optional. When absent, null goes to getPaymentHistory.
			String cursor = JsonHelper.optStringOr(json, "cursor", null);
			PaymentManager.getPaymentHistory(cursor, new PlatformDelegate(callbackObjectId, requestSequenceNumber));

		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportError(new PlatformDelegate(callbackObjectId, requestSequenceNumber),
					"System error: Invalid JSON");
		}
		
		return requestSequenceNumber;
	}

	// --------------------------------------------------------------------------------
	// Campaign related methods
	// --------------------------------------------------------------------------------

	public static int sakashoCampaignGetCampaigns(int callbackObjectId, String jsonParams) {
		// Campaign listing mirrors information listing with a /v1/campaign prefix.
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonParams);
			// Both paging values are required. Page 1 and ipp 10 give /v1/campaign?page=1&ipp=10.
			int page = json.getInt("page");
			int ipp = json.getInt("ipp");
			PlatformDelegate delegate = new PlatformDelegate(callbackObjectId, requestSequenceNumber);
			StringBuilder path = new StringBuilder();
			path.append("/v1/campaign");
			path.append("?page=").append(page);
			path.append("&ipp=").append(ipp);
			SakashoRequest request = new SakashoRequest();
			request.apiPath = path.toString();
			request.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportError(new PlatformDelegate(callbackObjectId, requestSequenceNumber),
					"System error: Invalid JSON");
		}

		return requestSequenceNumber;
	}

	/**
	 * Fetches one campaign by numeric id.
	 */
	public static int sakashoCampaignGetCampaignRecord(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonParams);
			int id = json.getInt("id");
			PlatformDelegate delegate = new PlatformDelegate(callbackObjectId, requestSequenceNumber);
			StringBuilder path = new StringBuilder();
			path.append("/v1/campaign");
			// The id becomes a path segment, so 42 gives /v1/campaign/42.
			path.append('/').append(id);
			SakashoRequest request = new SakashoRequest();
			request.apiPath = path.toString();
			request.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportError(new PlatformDelegate(callbackObjectId, requestSequenceNumber),
					"System error: Invalid JSON");
		}

		return requestSequenceNumber;
	}

	/**
	 * Redeems a serial code for a campaign. This is the first method here that sends a JSON body.
	 */
	public static int sakashoCampaignUseCampaignSerialCode(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonParams);
			int id = json.getInt("id");
			// serialCode may be null, but id and serialCodeGroupId are required ints.
			String serialCode = JsonHelper.optStringOr(json, "serialCode", null);
			int serialCodeGroupId = json.getInt("serialCodeGroupId");
			PlatformDelegate delegate = new PlatformDelegate(callbackObjectId, requestSequenceNumber);
			StringBuilder path = new StringBuilder();
			path.append("/v1/campaign");
			path.append('/').append(id);
			JSONObject body = new JSONObject();
			try {
				// With org.json, put with a null value removes the key. An absent serialCode
				// therefore yields a body holding only serial_code_group_id.
				body.put("serial_code", serialCode);
				body.put("serial_code_group_id", serialCodeGroupId);
			} catch (JSONException je) {
				// The JSONException is rewrapped as a RuntimeException, which the outer
				// catch(Exception) takes. The callback then sees the invalid-JSON message even
				// though the input parsed.
				throw new RuntimeException("System error", je);
			}
			SakashoRequest request = new SakashoRequest();
			request.apiPath = path.toString();
			// Redeeming sends httpMethod 2, with the body, to the same path the record getter
			// reads.
			request.httpMethod = 2;
			request.requestBody = new CookedRequestBody(body.toString());
			request.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportError(new PlatformDelegate(callbackObjectId, requestSequenceNumber),
					"System error: Invalid JSON");
		}

		return requestSequenceNumber;
	}

	/**
	 * Fetches campaigns by name list. It validates the same way as the key-based information
	 * lookup.
	 */
	public static int sakashoCampaignGetCampaignRecordsFromNames(int callbackObjectId, String jsonParams) {
		final int requestSequenceNumber = (callbackObjectId > 0) ? SakashoSystem.nextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonParams);
			JSONArray names = json.optJSONArray("campaignNames");
			String[] nameArray = null;
			if (names != null) {
				nameArray = new String[names.length()];
				for (int i = 0; i < nameArray.length; ++i) {
					nameArray[i] = names.getString(i);
				}
			}
			PlatformDelegate delegate = new PlatformDelegate(callbackObjectId, requestSequenceNumber);
			try {
				// Validation works on the possibly-null name array. A missing "campaignNames" key
				// reaches the validator as null, not as an empty array.
				Validator.validate(nameArray);
			} catch (IllegalArgumentException iae) {
				ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
				return requestSequenceNumber;
			}
			StringBuilder path = new StringBuilder();
			// The names are joined before the prefix is appended. The builder then gets
			// /v1/campaign, /names/ and the joined segment in that order.
			String joinedNames = StringCodec.joinUrlEncoded(nameArray, ",");
			path.append("/v1/campaign");
			path.append("/names/").append(joinedNames);
			SakashoRequest request = new SakashoRequest();
			request.apiPath = path.toString();
			request.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportError(new PlatformDelegate(callbackObjectId, requestSequenceNumber),
					"System error: Invalid JSON");
		}

		return requestSequenceNumber;
	}

    /**
     * sakashoPlayerDataLoadPlayerData
     */
    public static int sakashoPlayerDataLoadPlayerData(int callback_id, String json) {
        // Same allocation rule with snake_case locals: callback_id above 0 gets a fresh number,
        // anything else gets 0.
        final int request_id = callback_id > 0
            ? SakashoSystem.nextRequestId()
            : 0;

        try {
            JSONObject params = new JSONObject(json);

            JSONArray _names = params.optJSONArray("names");
            String[] names = null;
            if (_names != null) {
                names = new String[_names.length()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = _names.getString(i);
                }
            }

            // withToken is mandatory. Leaving it out throws and is reported as invalid JSON rather
            // than defaulting to false.
            boolean with_token = params.getBoolean("withToken");

            PlatformDelegate sakashoDelegate = new PlatformDelegate(callback_id, request_id);

            try {
                Validator.validate(names);
            } catch (IllegalArgumentException e) {
                // Player-data methods report validation failures as ErrorCode.INVALID_PARAMETER,
                // whereas the campaign and information methods above use INVALID_ARGUMENT.
                ErrorReporter.reportError(sakashoDelegate, ErrorCode.INVALID_PARAMETER, null);
                return request_id;
            }

            StringBuilder builder = new StringBuilder();
            // Names are URL-encoded one by one and joined with commas into a single path segment,
            // for example ["a","b c"] becomes "/v1/player/a,b+c" (form encoding).
            builder.append("/v1/player").append("/").append(StringCodec.joinUrlEncoded(names, ","));
            // The query is added only for true. For false the plain path is sent, never
            // with_token=0.
            if (with_token) {
                builder.append("?with_token=1");
            }

            SakashoRequest request = new SakashoRequest();
            request.apiPath = builder.toString();
            request.send(new CookedResponseDelegate(sakashoDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.reportError(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

    /**
     * sakashoPlayerDataSavePlayerData
     */
    public static int sakashoPlayerDataSavePlayerData(int callback_id, String json) {
        // Saving player data builds the path, optional inventory segment, method and token here
        // before sending.
        final int request_id = callback_id > 0
            ? SakashoSystem.nextRequestId()
            : 0;

        try {
            JSONObject params = new JSONObject(json);

            JSONArray _names = params.optJSONArray("names");
            String[] names = null;
            if (_names != null) {
                names = new String[_names.length()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = _names.getString(i);
                }
            }

            // playerData is taken as a raw string and used as the body later. It is not parsed or
            // checked as JSON here.
            String playerData = JsonHelper.optStringOr(params, "playerData", null);
            boolean replace = params.getBoolean("replace");

            JSONArray _inventoryIds = params.optJSONArray("inventoryIds");
            // Inventory ids are longs read with getLong, unlike most id lists in this class, which
            // are ints.
            long[] inventoryIds = null;
            if (_inventoryIds != null) {
                inventoryIds = new long[_inventoryIds.length()];
                for (int i = 0; i < inventoryIds.length; i++) {
                    inventoryIds[i] = _inventoryIds.getLong(i);
                }
            }

            String token = JsonHelper.optStringOr(params, "token", null);

            PlatformDelegate sakashoDelegate = new PlatformDelegate(callback_id, request_id);

            try {
                Validator.validate(names);
            } catch (IllegalArgumentException e) {
                ErrorReporter.reportError(sakashoDelegate, ErrorCode.INVALID_PARAMETER, null);
                return request_id;
            }

            StringBuilder builder = new StringBuilder();
            builder.append("/v1/player").append("/").append(StringCodec.joinUrlEncoded(names, ","));
            // The inventories segment is added only for a non-empty list, so an empty array
            // behaves like an absent key. For names ["save"] and inventoryIds [10, 11], the path
            // is /v1/player/, the joined names, /inventories/, then ByteUtil.join's output for the
            // ids and ','.
            if (inventoryIds != null && inventoryIds.length > 0) {
                builder.append("/").append("inventories")
                        .append("/").append(ByteUtil.join(inventoryIds, ","));
            }
            // dont_delete=true is appended on every save, after all path segments, so it opens the
            // query string.
            builder.append("?dont_delete=true");

            SakashoRequest request = new SakashoRequest();
            request.apiPath = builder.toString();
            // replace selects httpMethod 2, otherwise 4 is used. The same two-way choice appears
            // in sakashoFriendSetFriendsLimitAndSave.
            request.httpMethod = replace ? 2 : 4;
            // Body and send go through the SakashoRequest that setCdrfToken returns. The path and
            // method must therefore be set on request before this call. token may be null when
            // absent.
            SakashoRequest tokenRequest = request.setCdrfToken(token);
            tokenRequest.requestBody = new CookedRequestBody(playerData);
            tokenRequest.send(new CookedResponseDelegate(sakashoDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.reportError(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

    /**
     * sakashoPlayerDataSearchForPlayer
     */
    public static int sakashoPlayerDataSearchForPlayer(int callback_id, String json) {
        // Player search accepts one key plus exactly one kind of condition, and builds the full
        // query string here.
        final int request_id = callback_id > 0
            ? SakashoSystem.nextRequestId()
            : 0;

        try {
            JSONObject params = new JSONObject(json);

            // All inputs are read before any check. A missing required key such as onlyFriends
            // therefore fails as invalid JSON even when the condition set is also invalid.
            String key = JsonHelper.optStringOr(params, "key", null);
            String equalTo = JsonHelper.optStringOr(params, "equalTo", null);

            // numberFrom and numberTo are boxed and may each be null, so the range can be open on
            // either side.
            Integer rangeLower = JsonHelper.getIntegerOrNull(params, "numberFrom");
            Integer rangeUpper = JsonHelper.getIntegerOrNull(params, "numberTo");

            String startsWith = JsonHelper.optStringOr(params, "stringStartsWith", null);

            boolean onlyFriends = params.getBoolean("onlyFriends");
            boolean excludeAccountBan = params.getBoolean("excludeAccountBan");

            JSONArray _names = params.optJSONArray("names");
            String[] names = null;
            if (_names != null) {
                names = new String[_names.length()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = _names.getString(i);
                }
            }

            int order = params.getInt("order");
            int page = params.getInt("page");
            int ipp = params.getInt("ipp");

            PlatformDelegate sakashoDelegate = new PlatformDelegate(callback_id, request_id);

            StringBuilder builder = new StringBuilder();
            builder.append("/v2/player_search");

            // page and ipp open the query string, so every later parameter begins with '&'.
            builder.append("?page=").append(page);
            builder.append("&ipp=").append(ipp);

            int queryKindCount = 0;

            // Each condition kind that is present raises queryKindCount by one and appends its
            // parameter at once. If the count check below fails, the builder is simply dropped.
            if (equalTo != null) {
                queryKindCount += 1;

                builder.append("&query=").append(StringCodec.urlEncode(equalTo));
            }

            // A one-sided range still counts once: numberFrom 5 with no numberTo appends &from=5
            // and adds 1. Giving equalTo as well would make the count 2, and the call would be
            // rejected.
            if (rangeLower != null || rangeUpper != null) {
                queryKindCount += 1;

                if (rangeLower != null) {
                    builder.append("&from=").append(rangeLower);
                }
                if (rangeUpper != null) {
                    builder.append("&to=").append(rangeUpper);
                }
            }

            if (startsWith != null) {
                queryKindCount += 1;

                builder.append("&starts_with=").append(StringCodec.urlEncode(startsWith));
            }

            // A key and exactly one kind of condition are required
            if (key == null || queryKindCount != 1) {
                ErrorReporter.reportError(sakashoDelegate, ErrorCode.INVALID_PARAMETER, null);
                return request_id;
            }

            // The two filters are sent only when true; false leaves the parameter out.
            if (onlyFriends) {
                builder.append("&friend_only=1");
            }
            if (excludeAccountBan) {
                builder.append("&exclude_account_ban=1");
            }

            // The key has passed the null check above, so urlEncode never receives null here.
            builder.append("&key=").append(StringCodec.urlEncode(key));

            // namespaces is optional, and an empty array is treated like an absent one.
            if (names != null && names.length > 0) {
                builder.append("&namespaces=")
                        .append(StringCodec.joinUrlEncoded(names, ","));
            }

            // order is a bit set. Bit 1 wins over bit 2 for key ordering, and bit 4 wins over bit
            // 8 for update-time ordering. order 5 gives &order_by_key=1&order_by_updated_at=1,
            // order 10 gives &order_by_key=2&order_by_updated_at=2, and order 3 gives only
            // &order_by_key=1.
            if ((order & 1) != 0) {
                builder.append("&order_by_key=1");
            } else if ((order & 2) != 0) {
                builder.append("&order_by_key=2");
            }

            if ((order & 4) != 0) {
                builder.append("&order_by_updated_at=1");
            } else if ((order & 8) != 0) {
                builder.append("&order_by_updated_at=2");
            }

            SakashoRequest request = new SakashoRequest();
            request.apiPath = builder.toString();
            request.send(new CookedResponseDelegate(sakashoDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.reportError(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

    /**
     * sakashoPlayerDataGetPlayerData
     */
    public static int sakashoPlayerDataGetPlayerData(int callback_id, String json) {
        // Reads other players' data through PlayerDataApi rather than building a request here.
        final int request_id = callback_id > 0
            ? SakashoSystem.nextRequestId()
            : 0;

        try {
            JSONObject params = new JSONObject(json);

            // ids and names are both optional and may reach getPlayerData as null independently of
            // each other.
            JSONArray _ids = params.optJSONArray("ids");
            int[] ids = null;
            if (_ids != null) {
                ids = new int[_ids.length()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = _ids.getInt(i);
                }
            }

            JSONArray _names = params.optJSONArray("names");
            String[] names = null;
            if (_names != null) {
                names = new String[_names.length()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = _names.getString(i);
                }
            }

            PlayerDataApi.getPlayerData(ids, names, new PlatformDelegate(callback_id, request_id));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.reportError(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

    /**
     * sakashoPlayerDataDeletePlayerData
     */
    public static int sakashoPlayerDataDeletePlayerData(int callback_id, String json) {
        // Deletes the named player-data namespaces after validating the name list.
        final int request_id = callback_id > 0
            ? SakashoSystem.nextRequestId()
            : 0;

        try {
            JSONObject params = new JSONObject(json);

            JSONArray _names = params.optJSONArray("names");
            String[] names = null;
            if (_names != null) {
                names = new String[_names.length()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = _names.getString(i);
                }
            }

            PlatformDelegate sakashoDelegate = new PlatformDelegate(callback_id, request_id);

            try {
                Validator.validate(names);
            } catch (IllegalArgumentException e) {
                ErrorReporter.reportError(sakashoDelegate, ErrorCode.INVALID_PARAMETER, null);
                return request_id;
            }

            StringBuilder builder = new StringBuilder();
            builder.append("/v1/player").append("/").append(StringCodec.joinUrlEncoded(names, ","));

            SakashoRequest request = new SakashoRequest();
            request.apiPath = builder.toString();
            // Deletion uses httpMethod 3 on the same /v1/player path plus joined names that load
            // and save build.
            request.httpMethod = 3;
            request.send(new CookedResponseDelegate(sakashoDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.reportError(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

    /**
     * sakashoPlayerDataLoadPlayerDataWithGlob
     */
    public static int sakashoPlayerDataLoadPlayerDataWithGlob(int callback_id, String json) {
        // Loads player data whose namespace matches a query pattern.
        final int request_id = callback_id > 0
            ? SakashoSystem.nextRequestId()
            : 0;
        try {
            JSONObject params = new JSONObject(json);
            // query may fall back to null. validate is then the only gate before urlEncode
            // receives it.
            String query = JsonHelper.optStringOr(params, "query", null);
            PlatformDelegate sakashoDelegate = new PlatformDelegate(callback_id, request_id);
            try {
                Validator.validate(query);
            } catch (IllegalArgumentException e) {
                ErrorReporter.reportError(sakashoDelegate, ErrorCode.INVALID_PARAMETER, null);
                return request_id;
            }

            StringBuilder builder = new StringBuilder();
            builder.append("/v1/player");
            builder.append("?query=").append(StringCodec.urlEncode(query));
            SakashoRequest request = new SakashoRequest();
            request.apiPath = builder.toString();
            // httpMethod 0 is set explicitly here, whereas several listing methods above leave the
            // field as a new request has it.
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(sakashoDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.reportError(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }
        return request_id;
    }


    /**
     * sakashoInventoryGetInventoryRecords
     */
    public static int sakashoInventoryGetInventoryRecords(int callback_id, String json) {
        // Fetches inventory records by id, validating the id list first.
        final int request_id = callback_id > 0
            ? SakashoSystem.nextRequestId()
            : 0;

        try {
            JSONObject params = new JSONObject(json);

            JSONArray _ids = params.optJSONArray("ids");
            // A missing array stays null and is passed to validate. Elements are read as longs, as
            // in the save method.
            long[] ids = null;
            if (_ids != null) {
                ids = new long[_ids.length()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = _ids.getLong(i);
                }
            }

            PlatformDelegate sakashoDelegate = new PlatformDelegate(callback_id, request_id);

            try {
                Validator.validate(ids);
            } catch (IllegalArgumentException e) {
                ErrorReporter.reportError(sakashoDelegate, ErrorCode.INVALID_PARAMETER, null);
                return request_id;
            }

            StringBuilder builder = new StringBuilder();
            builder.append("/v1/inventories");
            // The path is /v1/inventories/ followed by ByteUtil.join's output for the ids and ','.
            builder.append("/").append(ByteUtil.join(ids, ","));
            SakashoRequest request = new SakashoRequest();
            request.apiPath = builder.toString();
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(sakashoDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.reportError(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

    /**
     * sakashoInventoryReceiveVirtualCurrencyFromInventory
     */
    public static int sakashoInventoryReceiveVirtualCurrencyFromInventory(int callback_id, String json) {
        // Receiving currency from inventories reuses the records path.
        final int request_id = callback_id > 0
            ? SakashoSystem.nextRequestId()
            : 0;

        try {
            JSONObject params = new JSONObject(json);

            JSONArray _ids = params.optJSONArray("ids");
            long[] ids = null;
            if (_ids != null) {
                ids = new long[_ids.length()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = _ids.getLong(i);
                }
            }

            PlatformDelegate sakashoDelegate = new PlatformDelegate(callback_id, request_id);

            try {
                Validator.validate(ids);
            } catch (IllegalArgumentException e) {
                ErrorReporter.reportError(sakashoDelegate, ErrorCode.INVALID_PARAMETER, null);
                return request_id;
            }

            StringBuilder builder = new StringBuilder();
            builder.append("/v1/inventories");
            builder.append("/").append(ByteUtil.join(ids, ","));
            SakashoRequest request = new SakashoRequest();
            request.apiPath = builder.toString();
            // The only difference from the records getter is httpMethod 2.
            request.httpMethod = 2;
            request.send(new CookedResponseDelegate(sakashoDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.reportError(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

    /**
     * sakashoInventoryGetInventories
     */
    public static int sakashoInventoryGetInventories(int callback_id, String json) {
        // Lists inventories with paging, a type filter and a received-state filter.
        final int request_id = callback_id > 0
            ? SakashoSystem.nextRequestId()
            : 0;

        try {
            JSONObject params = new JSONObject(json);

            int page = params.getInt("page");
            int ipp = params.getInt("ipp");
            boolean onlyUnreceived = params.getBoolean("onlyUnreceived");
            // type is read with getInt even when "types" is present, so callers must always send
            // it, for example -1 when only the array matters.
            int type = params.getInt("type");

            JSONArray _types = params.optJSONArray("types");
            int[] types = null;
            if (_types != null) {
                types = new int[_types.length()];
                for (int i = 0; i < types.length; i++) {
                    types[i] = _types.getInt(i);
                }
            }

            PlatformDelegate sakashoDelegate = new PlatformDelegate(callback_id, request_id);

            StringBuilder builder = new StringBuilder();
            builder.append("/v1/inventories");
            builder.append("?page=").append(page);
            builder.append("&ipp=").append(ipp);

            // A non-empty "types" array takes precedence. If IntArrayUtil.isEmpty also reports it
            // non-empty, the joined list is sent as type; otherwise no type parameter is sent at
            // all. Only without an array is the single type used, and only when it is 0 or more:
            // types [2,5] sends a joined list, type 3 sends &type=3, and type -1 sends nothing.
            if (types != null && types.length > 0) {
                if (!IntArrayUtil.isEmpty(types)) {
                    String _types_str = ByteUtil.join(types, ",");
                    builder.append("&type=").append(_types_str);
                }
            } else if (type >= 0) {
                builder.append("&type=").append(type);
            }

            // only_unreceived=false is sent only when the flag is false. true adds nothing to the
            // path.
            if (!onlyUnreceived) {
                builder.append("&only_unreceived=false");
            }

            SakashoRequest request = new SakashoRequest();
            request.apiPath = builder.toString();
            request.send(new CookedResponseDelegate(sakashoDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.reportError(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

    /**
     * sakashoAssetGetAssetList
     */
    public static int sakashoAssetGetAssetList(int callback_id, String json) {
        // Loads an asset list by name through AssetApi.
        final int request_id = callback_id > 0
            ? SakashoSystem.nextRequestId()
            : 0;

        try {
            JSONObject params = new JSONObject(json);
            String name = JsonHelper.optStringOr(params, "name", null);
            PlatformDelegate sakashoDelegate = new PlatformDelegate(callback_id, request_id);
            // Here the delegate is handed to AssetApi.loadAssets directly, not wrapped in
            // CookedResponseDelegate.
            AssetApi.loadAssets(name, sakashoDelegate);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.reportError(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

    /**
     * sakashoAssetGetAssetListDifference
     */
    public static int sakashoAssetGetAssetListDifference(int callback_id, String json) {
        // Computes an asset list difference against a list the caller already has.
        final int request_id = callback_id > 0
            ? SakashoSystem.nextRequestId()
            : 0;

        try {
            JSONObject params = new JSONObject(json);
            String name = JsonHelper.optStringOr(params, "name", null);
            String currentAssetList = JsonHelper.optStringOr(params, "currentAssetList", null);
            PlatformDelegate sakashoDelegate = new PlatformDelegate(callback_id, request_id);
            // The same loader is used, but its result passes through an AssetDiffCallback built
            // from the caller's current list and the delegate. currentAssetList may be null when
            // absent.
            AssetApi.loadAssets(name, new AssetDiffCallback(currentAssetList, sakashoDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.reportError(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

    /**
     * sakashoAssetGetBaseUrl
     */
    public static int sakashoAssetGetBaseUrl(int callback_id, String json) {
        final int request_id = callback_id > 0
            ? SakashoSystem.nextRequestId()
            : 0;

        // There is no parsing and no try block, so json is ignored and an exception from send
        // propagates to the caller.
        PlatformDelegate sakashoDelegate = new PlatformDelegate(callback_id, request_id);
        StringBuilder builder = new StringBuilder();
        builder.append("/v2/assets/url/base");
        SakashoRequest request = new SakashoRequest();
        request.apiPath = builder.toString();
        request.send(new CookedResponseDelegate(sakashoDelegate));

        return request_id;
    }

    /**
     * sakashoLoginBonusGetLoginBonuses
     */
    public static int sakashoLoginBonusGetLoginBonuses(int callback_id, String json) {
        // Lists login bonuses with paging.
        final int request_id = callback_id > 0
            ? SakashoSystem.nextRequestId()
            : 0;

        try {
            JSONObject params = new JSONObject(json);

            int page = params.getInt("page");
            int ipp = params.getInt("ipp");

            PlatformDelegate sakashoDelegate = new PlatformDelegate(callback_id, request_id);

            StringBuilder builder = new StringBuilder();
            // For page 1 and ipp 50 the path is /v1/login_bonuses?page=1&ipp=50.
            builder.append("/v1/login_bonuses");
            builder.append("?page=").append(page);
            builder.append("&ipp=").append(ipp);

            SakashoRequest request = new SakashoRequest();
            request.apiPath = builder.toString();
            request.send(new CookedResponseDelegate(sakashoDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.reportError(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

    /**
     * sakashoLoginBonusIncrementLoginCount
     */
    public static int sakashoLoginBonusIncrementLoginCount(int callback_id, String json) {
        // Increments the login count with no inputs.
        final int request_id = callback_id > 0
            ? SakashoSystem.nextRequestId()
            : 0;

        PlatformDelegate sakashoDelegate = new PlatformDelegate(callback_id, request_id);

        SakashoRequest request = new SakashoRequest();
        // The increment goes to the listing path with httpMethod 1 and no body. json is ignored
        // and there is no try block.
        request.apiPath = "/v1/login_bonuses";
        request.httpMethod = 1;
        request.send(new CookedResponseDelegate(sakashoDelegate));

        return request_id;
    }

    /**
     * sakashoLoginBonusGetLoginBonusStatuses
     */
    public static int sakashoLoginBonusGetLoginBonusStatuses(int callback_id, String json) {
        final int request_id = callback_id > 0
            ? SakashoSystem.nextRequestId()
            : 0;

        try {
            JSONObject params = new JSONObject(json);
            JSONArray _ids = params.optJSONArray("ids");

            // ids may be null when absent and reaches LoginBonusApi.getLoginBonusStatuses
            // unchanged.
            int[] ids = null;
            if (_ids != null) {
                ids = new int[_ids.length()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = _ids.getInt(i);
                }
            }

            PlatformDelegate sakashoDelegate = new PlatformDelegate(callback_id, request_id);
            LoginBonusApi.getLoginBonusStatuses(ids, sakashoDelegate);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.reportError(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

    /**
     * sakashoLoginBonusIncrementLoginCountIntArray
     */
    public static int sakashoLoginBonusIncrementLoginCountIntArray(int callback_id, String json) {
        // This int-array variant goes through LoginBonusApi.incrementLoginCount instead of
        // building a request here as the plain increment above does.
        final int request_id = callback_id > 0
            ? SakashoSystem.nextRequestId()
            : 0;

        try {
            JSONObject params = new JSONObject(json);
            JSONArray _ids = params.optJSONArray("ids");

            int[] ids = null;
            if (_ids != null) {
                ids = new int[_ids.length()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = _ids.getInt(i);
                }
            }

            PlatformDelegate sakashoDelegate = new PlatformDelegate(callback_id, request_id);
            LoginBonusApi.incrementLoginCount(ids, sakashoDelegate);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.reportError(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

    /**
     * sakashoLoginBonusGetLoginBonusRecord
     */
    public static int sakashoLoginBonusGetLoginBonusRecord(int callback_id, String json) {
        // Fetches one login bonus with paging over its prizes.
        final int request_id = callback_id > 0
            ? SakashoSystem.nextRequestId()
            : 0;

        try {
            JSONObject params = new JSONObject(json);

            int id = params.getInt("id");
            boolean allPrizes = params.getBoolean("allPrizes");
            int page = params.getInt("page");
            int ipp = params.getInt("ipp");

            PlatformDelegate sakashoDelegate = new PlatformDelegate(callback_id, request_id);

            StringBuilder builder = new StringBuilder();
            builder.append("/v1/login_bonuses");
            builder.append("/").append(id);
            builder.append("?page=").append(page);
            builder.append("&ipp=").append(ipp);
            // allPrizes adds &start=head after paging. For id 3, page 1, ipp 20 and allPrizes
            // true, the path is /v1/login_bonuses/3?page=1&ipp=20&start=head.
            if (allPrizes) {
                builder.append("&start=head");
            }

            SakashoRequest request = new SakashoRequest();
            request.apiPath = builder.toString();
            request.send(new CookedResponseDelegate(sakashoDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.reportError(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

  /**
   * Friend methods allocate in two steps, starting at 0 and replacing it only for a positive
   * callback. The result matches the ternary form used elsewhere.
   */
  public static int sakashoFriendGetFriends(final int callback, final String jsonArgs) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {

      // A null or malformed jsonArgs throws here and goes straight to the catch block, so no request
      // is sent.
      JSONObject json = new JSONObject(jsonArgs);
      // page and ipp are required. Page 1 and ipp 30 give /v1/friends?page=1&ipp=30.
      int page = json.getInt("page");
      int ipp = json.getInt("ipp");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);
      StringBuilder apiBuilder = new StringBuilder();
      apiBuilder.append("/v1/friends");
      apiBuilder.append("?page=").append(page);
      apiBuilder.append("&ipp=").append(ipp);

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      request.send(new CookedResponseDelegate(delegate));

    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);

      // The catch builds its own delegate, because the one declared in the try block is out of
      // scope here.
      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.reportError(delegate, "System error: Invalid JSON");
    }

    return reqId;
  }

  /**
   * Sends a friend request to a player id, optionally asking for auto acceptance.
   */
  public static int sakashoFriendSendFriendRequest(final int callback, final String jsonArgs) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(jsonArgs);
      int id = json.getInt("id");
      // autoAcception is required even though it only adds a query when true.
      boolean auto_acception = json.getBoolean("autoAcception");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      StringBuilder apiBuilder = new StringBuilder();
      // The id is added by string concatenation. For 7 with autoAcception true, the path is
      // /v1/friend_requests/7?auto_acception=true.
      apiBuilder.append("/v1/friend_requests").append("/" + id);
      if (auto_acception) {
        apiBuilder.append("?auto_acception=true");
      }

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      // A friend request is sent with httpMethod 1 and no body.
      request.httpMethod = 1;
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.reportError(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  /**
   * Lists received friend requests with paging.
   */
  public static int sakashoFriendGetReceivedRequests(final int callback, final String jsonArgs) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(jsonArgs);
      int page = json.getInt("page");
      int ipp = json.getInt("ipp");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);
      StringBuilder apiBuilder = new StringBuilder();
      // The received and sent lists share one paging pattern and differ only in the last path
      // segment.
      apiBuilder.append("/v1/friend_requests/received_request");
      apiBuilder.append("?page=").append(page);
      apiBuilder.append("&ipp=").append(ipp);

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.reportError(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  /**
   * Lists sent friend requests. Apart from the path, it is identical to the received list above.
   */
  public static int sakashoFriendGetSentRequests(final int callback, final String jsonArgs) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(jsonArgs);
      int page = json.getInt("page");
      int ipp = json.getInt("ipp");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);
      StringBuilder apiBuilder = new StringBuilder();
      apiBuilder.append("/v1/friend_requests/sent_request");
      apiBuilder.append("?page=").append(page);
      apiBuilder.append("&ipp=").append(ipp);

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.reportError(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  /**
   * Accepts one friend request by player id.
   */
  public static int sakashoFriendAcceptFriendRequest(final int callback, final String jsonArgs) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(jsonArgs);
      int id = json.getInt("id");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      StringBuilder apiBuilder = new StringBuilder();
      // Accept, refuse, block and unblock all use /v1/friend_requests/ plus id and an action
      // segment, with httpMethod 2 and no body; only the action word differs.
      apiBuilder.append("/v1/friend_requests").append("/" + id).append("/acception");

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      request.httpMethod = 2;
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.reportError(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  /**
   * Refuses one friend request.
   */
  public static int sakashoFriendRefuseFriendRequest(final int callback, final String jsonArgs) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(jsonArgs);
      int id = json.getInt("id");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      StringBuilder apiBuilder = new StringBuilder();
      // Same shape as acceptance, with /refusal as the action segment.
      apiBuilder.append("/v1/friend_requests").append("/" + id).append("/refusal");

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      request.httpMethod = 2;
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.reportError(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  /**
   * Blocks one friend request.
   */
  public static int sakashoFriendBlockFriendRequest(final int callback, final String jsonArgs) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(jsonArgs);
      int id = json.getInt("id");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      StringBuilder apiBuilder = new StringBuilder();
      // Same shape as acceptance, with /block as the action segment.
      apiBuilder.append("/v1/friend_requests").append("/" + id).append("/block");

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      request.httpMethod = 2;
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.reportError(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  /**
   * Unblocks a previously blocked request.
   */
  public static int sakashoFriendUnblockFriendRequest(final int callback, final String jsonArgs) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(jsonArgs);
      int id = json.getInt("id");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      StringBuilder apiBuilder = new StringBuilder();
      // Same shape as acceptance, with /unblock as the action segment.
      apiBuilder.append("/v1/friend_requests").append("/" + id).append("/unblock");

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      request.httpMethod = 2;
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.reportError(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  /**
   * Deletes a friend request by id.
   */
  public static int sakashoFriendDeleteFriendRequest(final int callback, final String jsonArgs) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(jsonArgs);
      int id = json.getInt("id");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      StringBuilder apiBuilder = new StringBuilder();
      // Deleting a request uses httpMethod 3 on /v1/friend_requests/ plus id, with no action
      // segment.
      apiBuilder.append("/v1/friend_requests/").append(id);

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      request.httpMethod = 3;
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.reportError(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  /**
   * Removes a friend by player id.
   */
  public static int sakashoFriendDeleteFriend(final int callback, final String jsonArgs) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(jsonArgs);
      int id = json.getInt("id");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      StringBuilder apiBuilder = new StringBuilder();
      // Removing a friend uses httpMethod 3 on /v1/friends/ plus id.
      apiBuilder.append("/v1/friends/").append(id);

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      request.httpMethod = 3;
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.reportError(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  /**
   * Sets the friend limit with a JSON body.
   */
  public static int sakashoFriendSetFriendsLimit(final int callback, final String jsonArgs) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(jsonArgs);
      // The JSON key read here is friendLimit, while the body field is friend_limit.
      int friend_limit = json.getInt("friendLimit");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      StringBuilder apiBuilder = new StringBuilder();
      apiBuilder.append("/v1/friends/limit");

      JSONObject bodyJson = new JSONObject();
      try {
        bodyJson.put("friend_limit", friend_limit);
      } catch (JSONException e) {
        // A JSONException while building the body is reported with its own message and the method
        // returns. This path does not use the fixed invalid-JSON message.
        ErrorReporter.reportError(delegate, e.getMessage());
        return reqId;
      }

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      request.httpMethod = 2;
      // For friendLimit 50 the body is {"friend_limit":50}, sent with httpMethod 2.
      request.requestBody = new CookedRequestBody(bodyJson.toString());
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.reportError(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  public static int sakashoFriendGetFriendsLimit(final int callback, final String jsonArgs) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    // No parsing is done, so jsonArgs is ignored and this method cannot fail before send.
    final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

    StringBuilder apiBuilder = new StringBuilder();
    apiBuilder.append("/v1/friends/limit");

    SakashoRequest request = new SakashoRequest();
    request.apiPath = apiBuilder.toString();
    request.send(new CookedResponseDelegate(delegate));
    return reqId;
  }

  /**
   * Lists blocked friend requests with paging.
   */
  public static int sakashoFriendGetBlockedRequests(final int callback, final String jsonArgs) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(jsonArgs);
      int page = json.getInt("page");
      int ipp = json.getInt("ipp");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);
      StringBuilder apiBuilder = new StringBuilder();
      // Same paging pattern as the received and sent lists, with blocked_request as the last
      // segment.
      apiBuilder.append("/v1/friend_requests/blocked_request");
      apiBuilder.append("?page=").append(page);
      apiBuilder.append("&ipp=").append(ipp);

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.reportError(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  /**
   * Sets a favorite value on several friends at once.
   */
  public static int sakashoFriendSetFriendsFavoriteValue(final int callback, final String jsonArgs) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(jsonArgs);
      JSONArray playerIdsJson = json.optJSONArray("playerIds");
      int[] playerIds = null;
      if (playerIdsJson != null) {
        playerIds = new int[playerIdsJson.length()];
        for (int i = 0; i < playerIds.length; i++) {
          playerIds[i] = playerIdsJson.getInt(i);
        }
      }
      // favorite is a required int and is written into the body unchanged.
      int favorite = json.getInt("favorite");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      // A missing ids array becomes an empty one before validation, so Validator.validate sees an
      // empty array, not null, in this method.
      if (playerIds == null) playerIds = new int[0];

      StringBuilder apiBuilder = new StringBuilder();
      try {
        Validator.validate(playerIds);
      } catch (IllegalArgumentException e) {
        ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
        return reqId;
      }
      apiBuilder.append("/v1/friends");
      // The ids form one path segment: /v1/friends/, ByteUtil.join's output for the ids and ',',
      // then /favorite.
      apiBuilder.append("/").append(ByteUtil.join(playerIds, ","));
      apiBuilder.append("/favorite");

      JSONObject bodyJson = new JSONObject();
      try {
        bodyJson.put("favorite", favorite);
      } catch (JSONException e) {
        ErrorReporter.reportError(delegate, e.getMessage());
        return reqId;
      }

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      request.httpMethod = 2;
      request.requestBody = new CookedRequestBody(bodyJson.toString());
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.reportError(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  /**
   * Refuses several friend requests in one call.
   */
  public static int sakashoFriendRefuseFriendsRequest(final int callback, final String jsonArgs) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(jsonArgs);
      // Missing ids stay null and are passed to Validator.validate as null.
      JSONArray playerIdsJson = json.optJSONArray("playerIds");
      int[] playerIds = null;
      if (playerIdsJson != null) {
        playerIds = new int[playerIdsJson.length()];
        for (int i = 0; i < playerIds.length; i++) {
          playerIds[i] = playerIdsJson.getInt(i);
        }
      }

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      StringBuilder apiBuilder = new StringBuilder();
      try {
        Validator.validate(playerIds);
      } catch (IllegalArgumentException e) {
        ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
        return reqId;
      }
      apiBuilder.append("/v1/friend_requests");
      // Refusing several requests builds /v1/friend_requests/, the joined ids, then /refusal, with
      // httpMethod 2. Method and suffix match the single-id refusal above.
      apiBuilder.append("/").append(ByteUtil.join(playerIds, ","));
      apiBuilder.append("/refusal");

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      request.httpMethod = 2;
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.reportError(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  /**
   * Sets the friend limit and saves player data in one request, which needs a nested JSON body.
   */
  public static int sakashoFriendSetFriendsLimitAndSave(final int callback, final String jsonArgs) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(jsonArgs);
      JSONArray namesJson = json.optJSONArray("names");
      String[] names = null;
      if (namesJson != null) {
        names = new String[namesJson.length()];
        for (int i = 0; i < names.length; i++) {
          names[i] = namesJson.getString(i);
        }
      }
      // playerData may be absent and stay null. The JSONObject constructor below then throws a
      // NullPointerException, and the outer catch reports it as invalid JSON.
      String playerData = JsonHelper.optStringOr(json, "playerData", null);
      boolean replace = json.getBoolean("replace");
      int friend_limit = json.getInt("limit");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      try {
        Validator.validate(names);
      } catch (IllegalArgumentException e) {
        ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
        return reqId;
      }

      StringBuilder apiBuilder = new StringBuilder();
      // For names ["main"] the path is /v1/player/, the joined names, /friends/limit, then
      // ?dont_delete=true.
      apiBuilder.append("/v1/player/").append(StringCodec.joinUrlEncoded(names, ","));
      apiBuilder.append("/friends/limit").append("?dont_delete=true");

      JSONObject playerSaveData;
      try {
        // playerData must itself be JSON object text. A JSONException here is reported as
        // ErrorCode.INVALID_PLAYER_DATA instead of the invalid-JSON message.
        playerSaveData = new JSONObject(playerData);
      } catch (JSONException e) {
        ErrorReporter.reportError(delegate, ErrorCode.INVALID_PLAYER_DATA, null);
        return reqId;
      }

      JSONObject bodyJson = new JSONObject();
      try {
        bodyJson.put("friend_limit", friend_limit);
        // player_saved_data is put as a nested JSONObject, so it is embedded in the body as an
        // object, not as a quoted string.
        bodyJson.put("player_saved_data", playerSaveData);
      } catch (JSONException e) {
        ErrorReporter.reportError(delegate, e.getMessage());
        return reqId;
      }

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      // replace picks httpMethod 2, otherwise 4, the same choice as in
      // sakashoPlayerDataSavePlayerData.
      request.httpMethod = (replace ? 2 : 4);
      request.requestBody = new CookedRequestBody(bodyJson.toString());
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.reportError(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  public static int sakashoInviteCodeGetInviteCode(final int callback, final String jsonArgs) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    // No parsing is done here either; jsonArgs is ignored and the call always sends a request.
    final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

    SakashoRequest request = new SakashoRequest();
    request.apiPath = "/v1/invite_code";
    request.send(new CookedResponseDelegate(delegate));
    return reqId;
  }

  /**
   * Redeems an invite code with a JSON body.
   */
  public static int sakashoInviteCodeUseInviteCode(final int callback, final String jsonArgs) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(jsonArgs);
      String inviteCode = JsonHelper.optStringOr(json, "inviteCode", null);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      JSONObject bodyJson = new JSONObject();
      try {
        // A null inviteCode removes the key under org.json's put, so the body can be {} when the
        // key is absent.
        bodyJson.put("invite_code", inviteCode);
      } catch (JSONException e) {
        // A failure while building the body reports the plain text "System error", unlike the
        // invalid-JSON text of the outer catch.
        ErrorReporter.reportError(delegate, "System error");
        return reqId;
      }

      SakashoRequest request = new SakashoRequest();
      request.apiPath = "/v1/invite_code";
      // Using a code sends httpMethod 2 to the same path the invite-code getter reads.
      request.httpMethod = 2;
      request.requestBody = new CookedRequestBody(bodyJson.toString());
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.reportError(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  /**
   * Deletes message queue entries by id through MessageQueueApi.
   */
  public static int sakashoMessageQueueDeleteMessageQueues(int callback, String jsonArgs) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(jsonArgs);
      JSONArray ids = json.optJSONArray("ids");
      int[] idArray = null;
      if (ids != null) {
        idArray = new int[ids.length()];
        for (int i = 0; i < idArray.length; i++) {
          idArray[i] = ids.getInt(i);
        }
      }

      PlatformDelegate delegate = new PlatformDelegate(callback, reqId);
      // idArray may be null and is passed to deleteMessageQueues unchanged.
      MessageQueueApi.deleteMessageQueues(idArray, delegate);
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);

      PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.reportError(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  /**
   * Deletes message queue entries and saves player data in one MessageQueueApi call.
   */
  public static int sakashoMessageQueueDeleteMessageQueuesAndSave(
      int callback, String jsonArgs) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(jsonArgs);

      JSONArray ids = json.optJSONArray("ids");
      int[] idArray = null;
      if (ids != null) {
        idArray = new int[ids.length()];
        for (int i = 0; i < idArray.length; i++) {
          idArray[i] = ids.getInt(i);
        }
      }

      JSONArray names = json.optJSONArray("names");
      String[] nameArray = null;
      if (names != null) {
        nameArray = new String[names.length()];
        for (int i = 0; i < nameArray.length; i++) {
          nameArray[i] = names.getString(i);
        }
      }

      // The save data key here is playerSaveData, not playerData as in the payment, friend and
      // achievement methods.
      String playerSaveData = JsonHelper.optStringOr(json, "playerSaveData", null);
      String token = JsonHelper.optStringOr(json, "token", null);

      PlatformDelegate delegate = new PlatformDelegate(callback, reqId);
      // The five values go to deleteMessageQueuesAndSave in order, and any of the arrays and
      // strings may be null.
      MessageQueueApi.deleteMessageQueuesAndSave(idArray, nameArray, playerSaveData, token, delegate);
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);

      PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.reportError(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  /**
   * メッセージボックス用メッセージ一覧取得APIを呼び出す.
   */
  public static int sakashoMessageQueueGetMessageQueues(int callbackId, String json) {
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);
      Integer label = JsonHelper.getIntegerOrNull(request, "label");
      // ipp is required and there is no page parameter. For ipp 20 and label 4 the path is
      // /v1/message_queues?ipp=20&label=4; without a label it is /v1/message_queues?ipp=20.
      int ipp = request.getInt("ipp");
      PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

      final StringBuilder apiPath = new StringBuilder();
      apiPath.append("/v1/message_queues");
      apiPath.append("?ipp=").append(ipp);
      if (label != null) {
        apiPath.append("&label=").append(label);
      }

      SakashoRequest req = new SakashoRequest();
      req.apiPath = apiPath.toString();
      req.send(new CookedResponseDelegate(delegate));

    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(json);
      ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId),
          "System error: Invalid JSON");
    }
    return requestId;
  }

  /**
   * メッセージボックスにメッセージを送信APIを呼び出す.
   */
  public static int sakashoMessageQueueSendMessageQueues(int callbackId, String json) {
    // Sends a message to several players through MessageQueueApi.sendMessageQueues.
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);

      // JSONオブジェクトからパラメータを取り出す
      JSONArray targetArray = request.optJSONArray("playerIds");
      int[] playerIds = null;
      if (targetArray != null) {
        playerIds = new int[targetArray.length()];
        for (int i = 0; i < playerIds.length; i++) {
          playerIds[i] = targetArray.getInt(i);
        }
      }

      // message and expiredAt fall back to null. expiredAt is passed as a string without being
      // parsed as a date here.
      String message = JsonHelper.optStringOr(request, "message", null);

      Integer label = JsonHelper.getIntegerOrNull(request, "label");
      String expiredAt = JsonHelper.optStringOr(request, "expiredAt", null);
      // serverDeleteFlag is mandatory, so a call without it fails as invalid JSON before
      // sendMessageQueues runs.
      boolean serverDeleteFlag = request.getBoolean("serverDeleteFlag");
      MessageQueueApi.sendMessageQueues(playerIds, message, label, expiredAt, serverDeleteFlag,
          new PlatformDelegate(callbackId, requestId));

    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(json);
      ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId),
          "System error: Invalid JSON");
    }
    return requestId;
  }

  /**
   * セーブデータ付きメッセージボックスにメッセージを送信APIを呼び出す.
   */
  public static int sakashoMessageQueueSendMessageQueuesAndSave(int callbackId, String json) {
    // Sending with save data adds names, playerSaveData and token to the plain send above.
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);

      // JSONオブジェクトからパラメータを取り出す
      JSONArray targetArray = request.optJSONArray("playerIds");
      int[] playerIds = null;
      if (targetArray != null) {
        playerIds = new int[targetArray.length()];
        for (int i = 0; i < playerIds.length; i++) {
          playerIds[i] = targetArray.getInt(i);
        }
      }

      String message = JsonHelper.optStringOr(request, "message", null);

      Integer label = JsonHelper.getIntegerOrNull(request, "label");
      String expiredAt = JsonHelper.optStringOr(request, "expiredAt", null);
      boolean serverDeleteFlag = request.getBoolean("serverDeleteFlag");
      JSONArray namesArray = request.optJSONArray("names");
      String[] names = null;
      if (namesArray != null) {
        names = new String[namesArray.length()];
        for (int i = 0; i < names.length; i++) {
          names[i] = namesArray.getString(i);
        }
      }
      // The save data and token use the same keys as the delete-and-save method: playerSaveData
      // and token.
      String playerSaveData = JsonHelper.optStringOr(request, "playerSaveData", null);
      String token = JsonHelper.optStringOr(request, "token", null);
      MessageQueueApi.sendMessageQueuesAndSave(playerIds, message, label, expiredAt,
          serverDeleteFlag, names, playerSaveData, token,
          new PlatformDelegate(callbackId, requestId));

    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(json);
      ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId),
          "System error: Invalid JSON");
    }
    return requestId;
  }

  /**
   * facebook連携解除APIを呼び出す.
   */
  public static int sakashoFacebookUnlinkFacebook(int callbackId, String json) {
    // There is no parsing: json is ignored and the unlink starts at once with this call's
    // delegate.
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    FacebookLinkApi.unlinkFacebook(new PlatformDelegate(callbackId, requestId));
    return requestId;
  }

  /**
   * facebook連携状態取得APIを呼び出す.
   */
  public static int sakashoFacebookGetFacebookLinkageStatus(int callbackId, String json) {
    // Asks FacebookLinkApi for the linkage status. json is ignored.
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    FacebookLinkApi.getLinkageStatus(new PlatformDelegate(callbackId, requestId));

    return requestId;
  }

  /**
   * Facebookアカウントを連携APIを呼び出す.
   */
  public static int sakashoFacebookLinkWithFacebook(int callbackId, String json) {
    // Links a Facebook account given an access token.
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);

      // JSONオブジェクトからパラメータを取り出す
      String accessToken = JsonHelper.optStringOr(request, "accessToken", null);
      // isOverwritable must be readable as a boolean, while the access token may be null.
      boolean isOverwritable = request.getBoolean("isOverwritable");
      FacebookLinkApi.linkWithFacebook(accessToken, isOverwritable,
          new PlatformDelegate(callbackId, requestId));

    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(json);
      ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId),
          "System error: Invalid JSON");
    }
    return requestId;
  }

  /**
   * ランキング一覧取得APIを呼び出す.
   */
  public static int sakashoRankingGetRankings(int callbackId, String json) {
    // The full ranking list needs no arguments, so json is ignored.
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    RankingApi.getRankings(new PlatformDelegate(callbackId, requestId));
    return requestId;
  }

  /**
   * ランキングレコード取得APIを呼び出す.
   */
  public static int sakashoRankingGetRankingRecord(int callbackId, String json) {
    // Fetches one ranking by its required int id.
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);
      int id = request.getInt("id");
      RankingApi.getRankingById(id, new PlatformDelegate(callbackId, requestId));

    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(json);
      ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId),
          "System error: Invalid JSON");
    }
    return requestId;
  }

  /**
   * 上下周辺順位取得APIを呼び出す.
   */
  public static int sakashoRankingGetRanksAroundSelf(int callbackId, String json) {
    // Fetches the ranks around the player for one ranking.
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);
      int id = request.getInt("id");
      int type = request.getInt("type");
      int from = request.getInt("from");
      int to = request.getInt("to");
      // id, type, from and to are required ints passed in that order to getRankingAround. All four
      // are int, so the compiler cannot catch a swap.
      RankingApi.getRankingAround(id, type, from, to, new PlatformDelegate(callbackId, requestId));

    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(json);
      ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId),
          "System error: Invalid JSON");
    }
    return requestId;
  }

  /**
   * 上位スコア取得APIを呼び出す.
   */
  public static int sakashoRankingGetTopRanks(int callbackId, String json) {
    // Fetches the top ranks of one ranking with paging.
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);
      int id = request.getInt("id");
      int type = request.getInt("type");
      int page = request.getInt("page");
      int ipp = request.getInt("ipp");
      // id, type, page and ipp go to getRankingTop in that order, all as ints.
      RankingApi.getRankingTop(id, type, page, ipp, new PlatformDelegate(callbackId, requestId));

    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(json);
      ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId),
          "System error: Invalid JSON");
    }
    return requestId;
  }

  /**
   * スコア更新APIを呼び出す.
   */
  public static int sakashoRankingUpdateRankingScore(int callbackId, String json) {
    // Posts a score to a ranking.
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);
      int id = request.getInt("id");
      // score is read with getDouble, so whole and fractional numbers both work. A string that
      // does not parse as a number throws.
      double score = request.getDouble("score");
      String extra = JsonHelper.optStringOr(request, "extra", null);
      RankingApi.postScore(id, score, extra, new PlatformDelegate(callbackId, requestId));

    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(json);
      ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId),
          "System error: Invalid JSON");
    }
    return requestId;
  }

  /**
   * 報酬取得APIを呼び出す.
   */
  public static int sakashoRankingClaimRankingRewards(int callbackId, String json) {
    // Claims ranking rewards for one ranking id.
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);
      int id = request.getInt("id");
      RankingApi.claimRewards(id, new PlatformDelegate(callbackId, requestId));

    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(json);
      ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId),
          "System error: Invalid JSON");
    }
    return requestId;
  }

  /**
   * ユニークキーを使用してランキングの一覧(ランキングマスタ)を取得APIを呼び出す.
   */
  public static int sakashoRankingGetRankingRecordsByKeys(int callbackId, String json) {
    // Fetches ranking masters by key list.
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);

      // JSONオブジェクトからパラメータを取り出す
      JSONArray targetArray = request.optJSONArray("keys");
      String[] keys = null;
      if (targetArray != null) {
        keys = new String[targetArray.length()];
        for (int i = 0; i < keys.length; i++) {
          keys[i] = targetArray.getString(i);
        }
      }

      // keys may be null when "keys" is absent and goes to getRankingMasters unchanged.
      RankingApi.getRankingMasters(keys, new PlatformDelegate(callbackId, requestId));

    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(json);
      ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId),
          "System error: Invalid JSON");
    }
    return requestId;
  }

  /**
   * ユニークキーを使用してランキングの一覧(自分の順位)を取得APIを呼び出す.
   */
  public static int sakashoRankingGetMyRanks(int callbackId, String json) {
    // Fetches the player's own ranks for several rankings, read from "uniqueKeys".
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);

      // JSONオブジェクトからパラメータを取り出す
      JSONArray targetArray = request.optJSONArray("uniqueKeys");
      String[] keys = null;
      if (targetArray != null) {
        keys = new String[targetArray.length()];
        for (int i = 0; i < keys.length; i++) {
          keys[i] = targetArray.getString(i);
        }
      }

      RankingApi.getMultiRankingSelf(keys, new PlatformDelegate(callbackId, requestId));

    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(json);
      ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId),
          "System error: Invalid JSON");
    }
    return requestId;
  }

  /**
   * 定期ランキングカテゴリ一覧取得APIを呼び出す.
   */
  public static int sakashoRegularRankingGetRegularRankingCategories(int callbackId, String json) {
    // Lists regular ranking categories with paging.
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);

      // JSONオブジェクトからパラメータを取り出す
      int page = request.getInt("page");
      int ipp = request.getInt("ipp");
      RegularRankingApi.getRegularRankingCategories(page, ipp, new PlatformDelegate(callbackId,
          requestId));

    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(json);
      ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId),
          "System error: Invalid JSON");
    }
    return requestId;
  }

  /**
   * 定期ランキングランキング一覧取得APIを呼び出す.
   */
  public static int sakashoRegularRankingGetRegularRankings(int callbackId, String json) {
    // Lists the rankings of one regular ranking category.
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);
      // categoryId is kept as a string and may be null, while sortOrderByTargetId, page and ipp
      // are required.
      String categoryId = JsonHelper.optStringOr(request, "categoryId", null);
      int sortOrderByTargetId = request.getInt("sortOrderByTargetId");
      int page = request.getInt("page");
      int ipp = request.getInt("ipp");
      RegularRankingApi.getRegularRankingCategory(categoryId, sortOrderByTargetId, page, ipp,
          new PlatformDelegate(callbackId, requestId));

    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(json);
      ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId),
          "System error: Invalid JSON");
    }
    return requestId;
  }

  /**
   * 定期ランキングのランキングTOP取得APIを呼び出す.
   */
  public static int sakashoRegularRankingGetRegularRankingTopRanks(int callbackId, String json) {
    // Fetches the top entries of one regular ranking target.
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);
      String categoryId = JsonHelper.optStringOr(request, "categoryId", null);
      String targetId = JsonHelper.optStringOr(request, "targetId", null);
      int page = request.getInt("page");
      int ipp = request.getInt("ipp");
      RegularRankingApi.getRegularRankingEntries(categoryId, targetId, page, ipp,
          new PlatformDelegate(callbackId, requestId));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(json);
      ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId),
          "System error: Invalid JSON");
    }
    return requestId;
  }

  /**
   * 定期ランキングのランキング周辺順位取得APIを呼び出す.
   */
  public static int sakashoRegularRankingGetRegularRankingRanksAroundTarget(int callbackId,
      String json) {
    // Fetches entries around a target in a regular ranking.
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);
      String categoryId = JsonHelper.optStringOr(request, "categoryId", null);
      String targetId = JsonHelper.optStringOr(request, "targetId", null);
      int from = request.getInt("from");
      int to = request.getInt("to");
      // playerId is optional and passed boxed, so null is allowed.
      Integer playerId = JsonHelper.getIntegerOrNull(request, "playerId");
      RegularRankingApi.getRegularRankingAround(categoryId, targetId, from, to, playerId,
          new PlatformDelegate(callbackId, requestId));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(json);
      ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId),
          "System error: Invalid JSON");
    }
    return requestId;
  }

  /**
   * プレイヤートークン生成APIを呼び出す.
   */
  public static int sakashoUserTokenCreatePlayer(int callbackId, String json) {
    // Player token, session and status calls take no arguments and pass only the delegate to
    // SakashoAuthApi.
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    SakashoAuthApi.requestPlayerToken(new PlatformDelegate(callbackId, requestId));
    return requestId;
  }

  /**
   * プレイヤーセッション生成APIを呼び出す.
   */
  public static int sakashoUserTokenCreatePlayerSession(int callbackId, String json) {
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    SakashoAuthApi.authenticateSakashoLogin(new PlatformDelegate(callbackId, requestId));
    return requestId;
  }

  /**
   * プレイヤー状態取得APIを呼び出す.
   */
  public static int sakashoUserTokenGetPlayerStatus(int callbackId, String json) {
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    SakashoAuthApi.checkStatus(new PlatformDelegate(callbackId, requestId));
    return requestId;
  }

  /**
   * ログイン情報消去APIを呼び出す.
   */
  public static int sakashoUserTokenClearDeviceLoginData(int callbackId, String json) {
    // Logout is immediate: no callback id is used, no number is allocated, and 0 is returned.
    SakashoAuthApi.logout();
    return 0;
  }

  /**
   * これはデバック用のAPIです. デバイス名保存APIを呼び出す.
   */
  public static int sakashoUserTokenSetDeviceName(int callbackId, String json) {
    // Only debug builds store the device name. In other builds the call does nothing and still
    // returns 0.
    if (SakashoSystem.isDebugBuild()) {
      try {
        JSONObject request = new JSONObject(json);

        // JSONオブジェクトからパラメータを取り出す
        String deviceName = JsonHelper.optStringOr(request, "deviceName", null);
        String gameId = JsonHelper.optStringOr(request, "gameId", null);
        SakashoAuthApi.saveDeviceName(deviceName, gameId);

      } catch (Exception e) {
        SakashoSystem.getLogger();
        new StringBuilder("System error. Invalid JSON: ").append(json);
        // No number was allocated for this setter, so the error delegate is built with 0.
        ErrorReporter.reportError(new PlatformDelegate(callbackId, 0), "System error: Invalid JSON");
      }
    }
    return 0;
  }

  /**
   * これはデバック用のAPIです. ユーザートークン保存APIを呼び出す.
   */
  public static int sakashoUserTokenSetUserToken(int callbackId, String json) {
    // Stores a user token in debug builds only, following the device-name setter above.
    if (SakashoSystem.isDebugBuild()) {
      try {
        JSONObject request = new JSONObject(json);

        // JSONオブジェクトからパラメータを取り出す
        String userToken = JsonHelper.optStringOr(request, "userToken", null);
        String gameId = JsonHelper.optStringOr(request, "gameId", null);
        SakashoAuthApi.saveUserToken(userToken, gameId);

      } catch (Exception e) {
        SakashoSystem.getLogger();
        new StringBuilder("System error. Invalid JSON: ").append(json);
        ErrorReporter.reportError(new PlatformDelegate(callbackId, 0), "System error: Invalid JSON");
      }
    }
    return 0;
  }

  /**
   * これはデバック用のAPIです. デバイス名取得APIを呼び出す.
   */
  public static int sakashoUserTokenGetDeviceName(int callbackId, String json) {
    // The number is allocated before the debug check. In other builds a positive callback id still
    // yields a non-zero number, yet nothing in this method passes the delegate anywhere.
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    if (SakashoSystem.isDebugBuild()) {
      try {
        JSONObject request = new JSONObject(json);

        // JSONオブジェクトからパラメータを取り出す
        String gameId = JsonHelper.optStringOr(request, "gameId", null);
        SakashoAuthApi.sendDeviceName(gameId, new PlatformDelegate(callbackId, requestId));

      } catch (Exception e) {
        SakashoSystem.getLogger();
        new StringBuilder("System error. Invalid JSON: ").append(json);
        ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId),
            "System error: Invalid JSON");
      }
    }
    return requestId;
  }

  /**
   * これはデバック用のAPIです. ユーザートークン取得APIを呼び出す.
   */
  public static int sakashoUserTokenGetUserToken(int callbackId, String json) {
    // Same shape as the device-name getter above, calling sendUserToken instead.
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    if (SakashoSystem.isDebugBuild()) {
      try {
        JSONObject request = new JSONObject(json);

        // JSONオブジェクトからパラメータを取り出す
        String gameId = JsonHelper.optStringOr(request, "gameId", null);
        SakashoAuthApi.sendUserToken(gameId, new PlatformDelegate(callbackId, requestId));

      } catch (Exception e) {
        SakashoSystem.getLogger();
        new StringBuilder("System error. Invalid JSON: ").append(json);
        ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId),
            "System error: Invalid JSON");
      }
    }
    return requestId;
  }

  /**
   * Facebook認証連携APIを呼び出す.
   */
  public static int sakashoUserTokenCreatePlayerFromFacebookToken(int callbackId, String json) {
    // Logs in with a Facebook access token.
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);

      // JSONオブジェクトからパラメータを取り出す
      String accessToken = JsonHelper.optStringOr(request, "accessToken", null);
      // keepOtherPlayerDevices is required and read after the token, while accessToken may be
      // null.
      boolean keepOtherPlayerDevices = request.getBoolean("keepOtherPlayerDevices");

      SakashoAuthApi.loginWithFacebookToken(accessToken, keepOtherPlayerDevices,
          new PlatformDelegate(callbackId, requestId));

    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(json);
      ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId),
          "System error: Invalid JSON");
    }
    return requestId;
  }

  /**
   * 合言葉認証連携APIを呼び出す.
   */
  public static int sakashoUserTokenCreatePlayerFromPassphraseWithPlayerId(int callbackId,
      String json) {
    // Logs in with a passphrase tied to an original player id.
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);

      // JSONオブジェクトからパラメータを取り出す
      int originalPlayerId = request.getInt("originalPlayerId");
      // originalPlayerId is a required int, while the passphrase may be null.
      String passphrase = JsonHelper.optStringOr(request, "passphrase", null);
      boolean keepOtherPlayerDevices = request.getBoolean("keepOtherPlayerDevices");

      SakashoAuthApi.loginWithPassphrase(originalPlayerId, passphrase, keepOtherPlayerDevices,
          new PlatformDelegate(callbackId, requestId));

    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(json);
      ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId),
          "System error: Invalid JSON");
    }
    return requestId;
  }

  /**
   * The Twitter, LINE and Facebook linkage logins read only keepOtherPlayerDevices. The rest of
   * each flow lives in SakashoAuthApi.
   */
  public static int sakashoUserTokenCreatePlayerFromTwitter(int callbackId, String json) {
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);

      // JSONオブジェクトからパラメータを取り出す
      boolean keepOtherPlayerDevices = request.getBoolean("keepOtherPlayerDevices");

      SakashoAuthApi.loginWithTwitterLinkage(keepOtherPlayerDevices,
          new PlatformDelegate(callbackId, requestId));

    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(json);
      ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId),
          "System error: Invalid JSON");
    }
    return requestId;
  }

  /**
   * Same shape as the Twitter login above, calling loginWithLineLinkage.
   */
  public static int sakashoUserTokenCreatePlayerFromLine(int callbackId, String json) {
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);

      // JSONオブジェクトからパラメータを取り出す
      boolean keepOtherPlayerDevices = request.getBoolean("keepOtherPlayerDevices");

      SakashoAuthApi.loginWithLineLinkage(keepOtherPlayerDevices,
          new PlatformDelegate(callbackId, requestId));

    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(json);
      ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId),
          "System error: Invalid JSON");
    }
    return requestId;
  }

  /**
   * Same shape again, calling loginWithFacebookLinkage.
   */
  public static int sakashoUserTokenCreatePlayerFromFacebook(int callbackId, String json) {
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);

      // JSONオブジェクトからパラメータを取り出す
      boolean keepOtherPlayerDevices = request.getBoolean("keepOtherPlayerDevices");

      SakashoAuthApi.loginWithFacebookLinkage(keepOtherPlayerDevices,
          new PlatformDelegate(callbackId, requestId));

    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(json);
      ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId),
          "System error: Invalid JSON");
    }
    return requestId;
  }

  /**
   * デバイス有効化APIを呼び出す.
   */
  public static int sakashoUserTokenActivateDevice(int callbackId, String json) {
    // Device activation and the passphrase getter take no arguments.
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    SakashoAuthApi.activateDevice(new PlatformDelegate(callbackId, requestId));
    return requestId;
  }

  /**
   * 合言葉取得APIを呼び出す.
   */
  public static int sakashoPassphraseGetPassphrase(int callbackId, String json) {
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    PassphraseApi.getPassphrase(new PlatformDelegate(callbackId, requestId));
    return requestId;
  }

  /**
   * 内部用のアクセスログ送信APIを呼び出す.
   */
  public static int sakashoLogSendLogInternal(int callbackId, String json) {
    // Sends log entries built from the "logData" array.
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);

      // JSONオブジェクトからパラメータを取り出す
      JSONArray targetArray = request.optJSONArray("logData");
      // logData stays null when the array is absent. Each element must be a JSON object, or
      // getJSONObject throws and the whole batch is reported as invalid.
      LogEntry[] logData = null;
      if (targetArray != null) {
        logData = new LogEntry[targetArray.length()];
        for (int i = 0; i < logData.length; i++) {
          // Each entry gets a new LogEntry whose label and jsonData may each be null.
          LogEntry entry = new LogEntry();
          JSONObject entryJson = targetArray.getJSONObject(i);
          entry.label = JsonHelper.optStringOr(entryJson, "label", null);
          entry.jsonData = JsonHelper.optStringOr(entryJson, "jsonData", null);
          logData[i] = entry;
        }
      }
      // useNewEndpoint is mandatory and read after the entries, so a missing flag discards the
      // array already built.
      boolean useNewEndpoint = request.getBoolean("useNewEndpoint");

      LogSender.sendLogs(logData, useNewEndpoint, new PlatformDelegate(callbackId, requestId));

    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(json);
      ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId),
          "System error: Invalid JSON");
    }
    return requestId;
  }

    // [Template API]
    // Get Common Template API
    public static int sakashoCommonTemplateGetCommonTemplate(final int targetCallback, String jsonStr) {
        // temporaryCallback holds the sequence number, not a callback; targetCallback is the
        // caller's callback id.
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            String name = JsonHelper.optStringOr(jsonobj, "name", null);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            TemplateRequests.renderTemplate(name, delegate);
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            ErrorReporter.reportError(delegate, "System error: Invalid JSON");
        }
        return temporaryCallback;
    }
    // [Push Notification API]
    // Block Push Notifications API
    public static int sakashoPushNotificationBlockPushNotifications(final int targetCallback, String jsonStr) {
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        PlatformDelegate delegate = new PlatformDelegate(targetCallback, temporaryCallback);

        // Block, accept and status need no arguments. jsonStr is ignored and each call goes
        // straight to PushApi.
        PushApi.disablePushNotification(delegate);
        return temporaryCallback;
    }
    // Accept Push Notifications API
    public static int sakashoPushNotificationAcceptPushNotifications(final int targetCallback, String jsonStr) {
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        PlatformDelegate delegate = new PlatformDelegate(targetCallback, temporaryCallback);

        PushApi.enablePushNotification(delegate);
        return temporaryCallback;
    }
    // Get Push Notification Status API
    public static int sakashoPushNotificationGetPushNotificationStatus(final int targetCallback, String jsonStr) {
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        PlatformDelegate delegate = new PlatformDelegate(targetCallback, temporaryCallback);

        PushApi.checkPushStatus(delegate);
        return temporaryCallback;
    }
    // Set Push Notification Device Token Internal
    public static int sakashoPushNotificationSetPushNotificationDeviceTokenInternal(final int targetCallback, String jsonStr) {
        // No number is allocated: the method returns 0, and its error delegate uses 0 as well.
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            // The token is stored as the registration id that accepting push notifications sends.
            PushRegistration.storeRegistrationId(SakashoSystem.getActivity(), JsonHelper.optStringOr(jsonobj, "deviceToken", null));
            // PushApi.onResume is called only after the token was read and stored without an
            // exception.
            PushApi.onResume();
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, 0);
            ErrorReporter.reportError(delegate, "System error: Invalid JSON");
        }
        return 0;
    }
    // Send Push Notification API
    public static int sakashoPushNotificationSendPushNotification(final int targetCallback, String jsonStr) {
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            int [] recipientIds;
            // recipientIds is null when absent; otherwise every element must be readable as an
            // int.
            JSONArray recipientIdsArray = jsonobj.optJSONArray("recipientIds");
            if (recipientIdsArray != null) {
                recipientIds = new int[recipientIdsArray.length()];
                for (int i = 0; i < recipientIds.length; i++) {
                    recipientIds[i] = recipientIdsArray.getInt(i);
                }
            } else {
                recipientIds = null;
            }
            // Every text field falls back to null and the two optional numbers are boxed, so
            // PushApi receives null for anything the caller left out.
            String message = JsonHelper.optStringOr(jsonobj, "message", null);
            Integer timeToLive = JsonHelper.getIntegerOrNull(jsonobj, "timeToLive");
            String iOSCategory = JsonHelper.optStringOr(jsonobj, "iOSCategory", null);
            Integer iOSBadgeNumber = JsonHelper.getIntegerOrNull(jsonobj, "iOSBadgeNumber");
            String iOSSoundPath = JsonHelper.optStringOr(jsonobj, "iOSSoundPath", null);
            String androidMessageTitle = JsonHelper.optStringOr(jsonobj, "androidMessageTitle", null);
            String androidCollapseKey = JsonHelper.optStringOr(jsonobj, "androidCollapseKey", null);
            String androidLargeIconName = JsonHelper.optStringOr(jsonobj, "androidLargeIconName", null);
            String androidLargeIconUrl = JsonHelper.optStringOr(jsonobj, "androidLargeIconUrl", null);
            String androidSmallIconName = JsonHelper.optStringOr(jsonobj, "androidSmallIconName", null);
            String extras = JsonHelper.optStringOr(jsonobj, "extras", null);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            // Thirteen values go to sendNotificationToUserIds by position. The friends and
            // all-users variants below take the same list without recipientIds.
            PushApi.sendNotificationToUserIds(recipientIds, message, timeToLive, iOSCategory, iOSBadgeNumber, iOSSoundPath, androidMessageTitle, androidCollapseKey, androidLargeIconName, androidLargeIconUrl, androidSmallIconName, extras, delegate);
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            ErrorReporter.reportError(delegate, "System error: Invalid JSON");
        }
        return temporaryCallback;
    }
    // Send Push Notification to Friends API
    public static int sakashoPushNotificationSendPushNotificationToFriends(final int targetCallback, String jsonStr) {
        // Sends a notification to the player's friends, reading the same fields as the targeted
        // send minus recipients.
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            String message = JsonHelper.optStringOr(jsonobj, "message", null);
            Integer timeToLive = JsonHelper.getIntegerOrNull(jsonobj, "timeToLive");
            String iOSCategory = JsonHelper.optStringOr(jsonobj, "iOSCategory", null);
            Integer iOSBadgeNumber = JsonHelper.getIntegerOrNull(jsonobj, "iOSBadgeNumber");
            String iOSSoundPath = JsonHelper.optStringOr(jsonobj, "iOSSoundPath", null);
            String androidMessageTitle = JsonHelper.optStringOr(jsonobj, "androidMessageTitle", null);
            String androidCollapseKey = JsonHelper.optStringOr(jsonobj, "androidCollapseKey", null);
            String androidLargeIconName = JsonHelper.optStringOr(jsonobj, "androidLargeIconName", null);
            String androidLargeIconUrl = JsonHelper.optStringOr(jsonobj, "androidLargeIconUrl", null);
            String androidSmallIconName = JsonHelper.optStringOr(jsonobj, "androidSmallIconName", null);
            String extras = JsonHelper.optStringOr(jsonobj, "extras", null);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            PushApi.sendNotificationToFriends(message, timeToLive, iOSCategory, iOSBadgeNumber, iOSSoundPath, androidMessageTitle, androidCollapseKey, androidLargeIconName, androidLargeIconUrl, androidSmallIconName, extras, delegate);
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            ErrorReporter.reportError(delegate, "System error: Invalid JSON");
        }
        return temporaryCallback;
    }
    // Send Push Notification to All Users API
    public static int sakashoPushNotificationSendPushNotificationToAllUsers(final int targetCallback, String jsonStr) {
        // Sends a notification to every user, with the same field set as the friends variant.
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            String message = JsonHelper.optStringOr(jsonobj, "message", null);
            Integer timeToLive = JsonHelper.getIntegerOrNull(jsonobj, "timeToLive");
            String iOSCategory = JsonHelper.optStringOr(jsonobj, "iOSCategory", null);
            Integer iOSBadgeNumber = JsonHelper.getIntegerOrNull(jsonobj, "iOSBadgeNumber");
            String iOSSoundPath = JsonHelper.optStringOr(jsonobj, "iOSSoundPath", null);
            String androidMessageTitle = JsonHelper.optStringOr(jsonobj, "androidMessageTitle", null);
            String androidCollapseKey = JsonHelper.optStringOr(jsonobj, "androidCollapseKey", null);
            String androidLargeIconName = JsonHelper.optStringOr(jsonobj, "androidLargeIconName", null);
            String androidLargeIconUrl = JsonHelper.optStringOr(jsonobj, "androidLargeIconUrl", null);
            String androidSmallIconName = JsonHelper.optStringOr(jsonobj, "androidSmallIconName", null);
            String extras = JsonHelper.optStringOr(jsonobj, "extras", null);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            PushApi.sendNotificationToAll(message, timeToLive, iOSCategory, iOSBadgeNumber, iOSSoundPath, androidMessageTitle, androidCollapseKey, androidLargeIconName, androidLargeIconUrl, androidSmallIconName, extras, delegate);
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            ErrorReporter.reportError(delegate, "System error: Invalid JSON");
        }
        return temporaryCallback;
    }
    // Register Push Notification Settings API
    public static int sakashoPushNotificationRegisterPushNotificationSettings(final int targetCallback, String jsonStr) {
        // Register settings reads no arguments, calls PushApi.onPause and returns 0 with no
        // callback.
        PushApi.onPause();
        return 0;
    }
    // Create Notification Channel API
    public static int sakashoPushNotificationCreateNotificationChannel(final int targetCallback, String jsonStr) {
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            String channelId = JsonHelper.optStringOr(jsonobj, "id", null);
            String channelName = JsonHelper.optStringOr(jsonobj, "name", null);
            // importance must be an int, while id and name may be null. Errors are reported with
            // sequence number 0.
            int importance = jsonobj.getInt("importance");
            PushApi.createNotificationChannel(channelId, channelName, importance);
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, 0);
            ErrorReporter.reportError(delegate, "System error: Invalid JSON");
        }
        return 0;
    }
    // [Inquiry API]
    // Get Inquiry Responses
    public static int sakashoInquiryGetInquiryResponses(final int targetCallback, String jsonStr) {
        // Lists inquiry responses with paging.
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            int page = jsonobj.getInt("page");
            int ipp = jsonobj.getInt("ipp");
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            InquiryRequests.getInquiryPage(page, ipp, delegate);
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            ErrorReporter.reportError(delegate, "System error: Invalid JSON");
        }
        return temporaryCallback;
    }
    // Get Inquiry Response
    public static int sakashoInquiryGetInquiryResponse(final int targetCallback, String jsonStr) {
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            // uid is a required int naming one inquiry.
            int uid = jsonobj.getInt("uid");
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            InquiryRequests.getInquiry(uid, delegate);
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            ErrorReporter.reportError(delegate, "System error: Invalid JSON");
        }
        return temporaryCallback;
    }
    // Set Inquiry Response Status
    public static int sakashoInquirySetInquiryResponseStatus(final int targetCallback, String jsonStr) {
        // Sets the state of one inquiry response.
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            int uid = jsonobj.getInt("uid");
            // state is passed as an int to updateInquiryFlag along with uid.
            int state = jsonobj.getInt("state");
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            InquiryRequests.updateInquiryFlag(uid, state, delegate);
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            ErrorReporter.reportError(delegate, "System error: Invalid JSON");
        }
        return temporaryCallback;
    }
    // Delete Inquiry Response
    public static int sakashoInquiryDeleteInquiryResponse(final int targetCallback, String jsonStr) {
        // Deletes one inquiry response by uid.
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            int uid = jsonobj.getInt("uid");
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            InquiryRequests.deleteInquiry(uid, delegate);
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            ErrorReporter.reportError(delegate, "System error: Invalid JSON");
        }
        return temporaryCallback;
    }
    // Send Inquiry API
    public static int sakashoInquirySendInquiry(final int targetCallback, String jsonStr) {
        // Posts an inquiry with subject, body and an optional reply target.
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            String subject = JsonHelper.optStringOr(jsonobj, "subject", null);
            String body = JsonHelper.optStringOr(jsonobj, "body", null);
            // inReplyToUid is boxed and may be null. subject and body may be null too.
            Integer inReplyToUid = JsonHelper.getIntegerOrNull(jsonobj, "inReplyToUid");
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            InquiryRequests.postInquiry(subject, body, inReplyToUid, delegate);
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            ErrorReporter.reportError(delegate, "System error: Invalid JSON");
        }
        return temporaryCallback;
    }
    // Get Inquiry Responses Number API
    public static int sakashoInquiryGetInquiryResponsesNumber(final int targetCallback, String jsonStr) {
        // Counts inquiry responses matching an optional search query.
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            String searchQuery = JsonHelper.optStringOr(jsonobj, "searchQuery", null);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            InquiryRequests.getInquiryReplyCount(searchQuery, delegate);
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            ErrorReporter.reportError(delegate, "System error: Invalid JSON");
        }
        return temporaryCallback;
    }
    // [NgWords System API]
    // Get NgWords API
    public static int sakashoNgWordsGetNgWords(final int targetCallback, String jsonStr) {
        // Fetches the NG word list with no inputs.
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        PlatformDelegate delegate = new PlatformDelegate(targetCallback, temporaryCallback);
        SakashoNgWords.fetchNgWords(delegate);
        return temporaryCallback;
    }
    // NgWords API
    public static int sakashoNgWordsValidate(final int targetCallback, String jsonStr) {
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            Map<String, String> targets = null;
            // targets stays null when the key is absent or not an object, and validateTargets then
            // receives null.
            JSONObject targetsTable = jsonobj.optJSONObject("targets");
            if (targetsTable != null) {
                targets = new HashMap<String, String>();
                // Every key of the targets object is visited. A value for which optStringOr
                // returns null is skipped, so the map can end up smaller than the object.
                for (final Iterator<String> keys = targetsTable.keys(); keys.hasNext();) {
                    final String key = keys.next();
                    String value = JsonHelper.optStringOr(targetsTable, key, null);
                    if (value != null) {
                        targets.put(key, value);
                    }
                }
            }
            final PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            SakashoNgWords.validateTargets(targets, delegate);
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            final PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            ErrorReporter.reportError(delegate, "System error: Invalid JSON");
        }
        return temporaryCallback;
    }
    // Initialize Morph Engine API
    public static int sakashoNgWordsInitializeMorphEngine(final int targetCallback, String jsonStr) {
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            // The dictionary paths and the NG word list are strings that may each be null.
            String systemDicPath = JsonHelper.optStringOr(jsonobj, "systemDicPath", null);
            String userDicPath = JsonHelper.optStringOr(jsonobj, "userDicPath", null);
            String ngWords = JsonHelper.optStringOr(jsonobj, "ngWords", null);
            PlatformDelegate delegate = new PlatformDelegate(targetCallback, temporaryCallback);
            SakashoNgWords.initialize(systemDicPath, userDicPath, ngWords, delegate);
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            ErrorReporter.reportError(delegate, "System error: Invalid JSON");
        }
        return temporaryCallback;
    }
    // Morph Engine Based NgWords API
    public static int sakashoNgWordsValidateAtClientSide(final int targetCallback, String jsonStr) {
        // Checks one text against the local engine through SakashoNgWords.validate.
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            String text = JsonHelper.optStringOr(jsonobj, "text", null);
            PlatformDelegate delegate = new PlatformDelegate(targetCallback, temporaryCallback);
            SakashoNgWords.validate(text, delegate);
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            ErrorReporter.reportError(delegate, "System error: Invalid JSON");
        }
        return temporaryCallback;
    }
    // Finish Morph Engine API
    public static int sakashoNgWordsFinishMorphEngine(final int targetCallback, String jsonStr) {
        // Shutdown and status calls take no arguments and only pass the delegate.
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        PlatformDelegate delegate = new PlatformDelegate(targetCallback, temporaryCallback);
        SakashoNgWords.shutdownWithResponse(delegate);
        return temporaryCallback;
    }
    // Get Morph Engine Status API
    public static int sakashoNgWordsGetMorphEngineStatus(final int targetCallback, String jsonStr) {
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        PlatformDelegate delegate = new PlatformDelegate(targetCallback, temporaryCallback);
        SakashoNgWords.reportInitialized(delegate);
        return temporaryCallback;
    }
    // [Hadoop Log System API]
    // Send Log To Hadoop API
    public static int sakashoHadoopLogSendLogToHadoop(final int targetCallback, String jsonStr) {
        // Sends log entries built from "logData" through HadoopLogSender.
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            HadoopLogEntry [] logData;
            JSONArray logDataArray = jsonobj.optJSONArray("logData");
            if (logDataArray != null) {
                logData = new HadoopLogEntry[logDataArray.length()];
                for (int i = 0; i < logData.length; i++) {
                    HadoopLogEntry entry = new HadoopLogEntry();
                    // Each element must be a JSON object, which HadoopLogEntry.setData takes
                    // whole.
                    entry.setData(logDataArray.getJSONObject(i));
                    logData[i] = entry;
                }
            } else {
                logData = null;
            }
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            HadoopLogSender.send(logData, delegate);
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            ErrorReporter.reportError(delegate, "System error: Invalid JSON");
        }
        return temporaryCallback;
    }
    // [Birthday API]
    // Set Birthday API
    public static int sakashoBirthdaySetBirthday(final int targetCallback, String jsonStr) {
        // Sets the birthday from year and month.
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            // year and month are both required ints, and no range check is made here.
            int year = jsonobj.getInt("year");
            int month = jsonobj.getInt("month");
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            BirthdayApi.setBirthday(year, month, delegate);
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            ErrorReporter.reportError(delegate, "System error: Invalid JSON");
        }
        return temporaryCallback;
    }
    // Get Age Zone API
    public static int sakashoBirthdayGetAgeZone(final int targetCallback, String jsonStr) {
        // Asks BirthdayApi for the age zone with no inputs.
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        PlatformDelegate delegate = new PlatformDelegate(targetCallback, temporaryCallback);
        BirthdayApi.getAgeZone(delegate);
        return temporaryCallback;
    }
    // Judge Age Matching API
    public static int sakashoBirthdayJudgeAgeMatching(final int targetCallback, String jsonStr) {
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            int[] playerIds;
            // playerIds stays null when absent.
            JSONArray playerIdsArray = jsonobj.optJSONArray("playerIds");
            if (playerIdsArray != null) {
                playerIds = new int[playerIdsArray.length()];
                for (int i = 0; i < playerIds.length; i++) {
                    playerIds[i] = playerIdsArray.getInt(i);
                }
            } else {
                playerIds = null;
            }
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            BirthdayApi.judgeAgeMatching(playerIds, delegate);
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            ErrorReporter.reportError(delegate, "System error: Invalid JSON");
        }
        return temporaryCallback;
    }
    // [Achievement API]
    // Get Achievements API
    public static int sakashoAchievementGetAchievements(final int targetCallback, String jsonStr) {
        // Achievement getters without arguments pass only the delegate.
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        PlatformDelegate delegate = new PlatformDelegate(targetCallback, temporaryCallback);
        AchievementApi.getAchievements(delegate);
        return temporaryCallback;
    }
    // Get Achievement Records API
    public static int sakashoAchievementGetAchievementRecords(final int targetCallback, String jsonStr) {
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            String[] keys;
            // keys stays null when absent, and each element is read with getString.
            JSONArray keysArray = jsonobj.optJSONArray("keys");
            if (keysArray != null) {
                keys = new String[keysArray.length()];
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = keysArray.getString(i);
                }
            } else {
                keys = null;
            }
            PlatformDelegate delegate = new PlatformDelegate(targetCallback, temporaryCallback);
            AchievementApi.getAchievementRecords(keys, delegate);
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            ErrorReporter.reportError(delegate, "System error: Invalid JSON");
        }
        return temporaryCallback;
    }
    // Claim Achievement Prizes API
    public static int sakashoAchievementClaimAchievementPrizes(final int targetCallback, String jsonStr) {
        // Claims achievement prizes for the given keys.
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            String[] keys;
            JSONArray keysArray = jsonobj.optJSONArray("keys");
            if (keysArray != null) {
                keys = new String[keysArray.length()];
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = keysArray.getString(i);
                }
            } else {
                keys = null;
            }
            PlatformDelegate delegate = new PlatformDelegate(targetCallback, temporaryCallback);
            AchievementApi.claimAchievementPrizes(keys, delegate);
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            ErrorReporter.reportError(delegate, "System error: Invalid JSON");
        }
        return temporaryCallback;
    }
    // Claim Achievement Prizes And Save API
    public static int sakashoAchievementClaimAchievementPrizesAndSave(final int targetCallback, String jsonStr) {
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            // The keys array comes first, then the names array, stored in the local values.
            String[] keys;
            JSONArray keysArray = jsonobj.optJSONArray("keys");
            if (keysArray != null) {
                keys = new String[keysArray.length()];
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = keysArray.getString(i);
                }
            } else {
                keys = null;
            }
            String[] values;
            // The "names" list ends up in values, which is passed where the save namespaces are
            // expected.
            JSONArray namesArray = jsonobj.optJSONArray("names");
            if (namesArray != null) {
                values = new String[namesArray.length()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = namesArray.getString(i);
                }
            } else {
                values = null;
            }
            String playerData = JsonHelper.optStringOr(jsonobj, "playerData", null);
            // asReceived and replace are both required booleans, while playerData may be null.
            boolean asReceived = jsonobj.getBoolean("asReceived");
            boolean replace = jsonobj.getBoolean("replace");
            final PlatformDelegate delegate = new PlatformDelegate(targetCallback, temporaryCallback);
            // The argument order is keys, names, playerData, asReceived, replace, delegate.
            AchievementApi.claimAchievementPrizesAndSave(keys, values, playerData, asReceived, replace, delegate);
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            ErrorReporter.reportError(delegate, "System error: Invalid JSON");
        }
        return temporaryCallback;
    }
    // [Repeated Achievement API]
    // Get Achievements API
    public static int sakashoRepeatedAchievementGetAchievements(final int targetCallback, String jsonStr) {
        // The repeated achievement methods mirror the achievement ones above and call
        // RepeatedAchievementApi instead.
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        PlatformDelegate delegate = new PlatformDelegate(targetCallback, temporaryCallback);
        RepeatedAchievementApi.getAchievements(delegate);
        return temporaryCallback;
    }
    // Get Achievement Records API
    public static int sakashoRepeatedAchievementGetAchievementRecords(final int targetCallback, String jsonStr) {
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            String[] keys;
            JSONArray keysArray = jsonobj.optJSONArray("keys");
            if (keysArray != null) {
                keys = new String[keysArray.length()];
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = keysArray.getString(i);
                }
            } else {
                keys = null;
            }
            PlatformDelegate delegate = new PlatformDelegate(targetCallback, temporaryCallback);
            RepeatedAchievementApi.getAchievementRecords(keys, delegate);
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            ErrorReporter.reportError(delegate, "System error: Invalid JSON");
        }
        return temporaryCallback;
    }
    // Claim Achievement Prizes API
    public static int sakashoRepeatedAchievementClaimAchievementPrizes(final int targetCallback, String jsonStr) {
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            String[] keys;
            JSONArray keysArray = jsonobj.optJSONArray("keys");
            if (keysArray != null) {
                keys = new String[keysArray.length()];
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = keysArray.getString(i);
                }
            } else {
                keys = null;
            }
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            RepeatedAchievementApi.claimAchievementPrizes(keys, delegate);
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            ErrorReporter.reportError(delegate, "System error: Invalid JSON");
        }
        return temporaryCallback;
    }

	public static int sakashoRepeatedAchievementClaimAchievementPrizesAndSave(int resultId, String jsonData) {
		// The two arrays are declared before the try and assigned on every path inside it, null
		// when their key is absent.
		String[] nameStrings;
		String[] keyStrings;
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			JSONArray keysArray = jsonObj.optJSONArray("keys");
			if (keysArray != null) {
				keyStrings = new String[keysArray.length()];
				for (int i = 0; i < keyStrings.length; i++) {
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
			// Every argument is read inline, so a missing asReceived or replace fails after both
			// arrays are built, and nothing is passed on.
			RepeatedAchievementApi.claimAchievementPrizesAndSave(keyStrings, nameStrings, JsonHelper.optStringOr(jsonObj, "playerData", null), jsonObj.getBoolean("asReceived"), jsonObj.getBoolean("replace"), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}

	public static int sakashoItemSetGetItemSetRecord(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			// The item set name may be null. Both display-digit values are required ints and are
			// passed on with no range check in this method.
			ItemSetApi.getItemSetItems(JsonHelper.optStringOr(jsonObj, "itemSetName", null), jsonObj.getInt("itemProbabilityDisplayDigit"), jsonObj.getInt("groupKeyProbabilityDisplayDigit"), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}

	/**
	 * Support-site getters without arguments share one shape: allocate, pass the delegate to an
	 * SssApi method, return the number. jsonData is ignored and no try block surrounds the call.
	 */
	public static int sakashoSupportSiteGetToken(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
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
			// The JSONObject is built inside the argument list, so a parse failure is caught
			// before SssApi.getTemplate runs.
			SssApi.getTemplate(JsonHelper.optStringOr(new JSONObject(jsonData), "name", null), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}

	/**
	 * Reads balances for the support site, with the same id parsing as the payment balance method.
	 */
	public static int sakashoSupportSiteGetRemainingForCurrencyIdsURL(int resultId, String jsonData) {
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			JSONArray idsArray = jsonObj.optJSONArray("ids");
			int[] ids;
			if (idsArray != null) {
				ids = new int[idsArray.length()];
				for (int i = 0; i < ids.length; i++) {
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
			// label may be null when absent.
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
			// offenderPlayerId is required, while the name and the extra text may be null.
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
			// locale and timeZone are both optional strings passed in that order.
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
			// uniqueKey may be null and is passed straight to getQuestionnaire.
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
			// keyName may be null and is passed straight to getInformationDetail.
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
			// path and lang may be null, and requestWithSessionParams receives them unchanged.
			SssApi.requestWithSessionParams(JsonHelper.optStringOr(jsonObj, "path", null), JsonHelper.optStringOr(jsonObj, "lang", null), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}

	/**
	 * Lists opinion categories with no inputs.
	 */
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
			// categoryId is a boxed Integer, so an absent category is sent as null. message may be
			// null too.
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
			// threadId and commentIndex select one comment, and both are required ints.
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
			// Six values go to getComments in order: threadId, writerId, excludeDeleted,
			// sortOrder, page, ipp. All of them are required.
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
			// threadId, commentIndex, markType, page and ipp are all required ints passed in that
			// order.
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
			// Eight values feed getThreads. Only threadGroup may be null; every other key is
			// required.
			BbsApi.getThreads(jsonObj.getInt("op"), jsonObj.getInt("threadOwnerId"), JsonHelper.optStringOr(jsonObj, "threadGroup", null), jsonObj.getBoolean("excludeBlockedThreads"), jsonObj.getInt("sortKey"), jsonObj.getInt("sortOrder"), jsonObj.getInt("page"), jsonObj.getInt("ipp"), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}

	public static int sakashoBbsCreateThread(int resultId, String jsonData) {
		// The three id arrays are declared before the try, and each gets null when its key is
		// absent.
		int[] updatePlayerIds;
		int[] writePlayerIds;
		int[] readPlayerIds;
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
			// The comment size limits, comment count, expiry days and score are required ints, and
			// none is range-checked here.
			int minCommentBytes = jsonObj.getInt("minCommentBytes");
			int maxCommentBytes = jsonObj.getInt("maxCommentBytes");
			int maxComments = jsonObj.getInt("maxComments");
			int expireDays = jsonObj.getInt("expireDays");
			int threadScore = jsonObj.getInt("threadScore");
			JSONArray readPlayerIdsJsonArray = jsonObj.optJSONArray("readPlayerIds");
			if (readPlayerIdsJsonArray != null) {
				readPlayerIds = new int[readPlayerIdsJsonArray.length()];
				for (int i = 0; i < readPlayerIds.length; i++) {
					readPlayerIds[i] = readPlayerIdsJsonArray.getInt(i);
				}
			} else {
				readPlayerIds = null;
			}
			JSONArray writePlayerIdsJsonArray = jsonObj.optJSONArray("writePlayerIds");
			if (writePlayerIdsJsonArray != null) {
				writePlayerIds = new int[writePlayerIdsJsonArray.length()];
				for (int i = 0; i < writePlayerIds.length; i++) {
					writePlayerIds[i] = writePlayerIdsJsonArray.getInt(i);
				}
			} else {
				writePlayerIds = null;
			}
			JSONArray updatePlayerIdsJsonArray = jsonObj.optJSONArray("updatePlayerIds");
			if (updatePlayerIdsJsonArray != null) {
				updatePlayerIds = new int[updatePlayerIdsJsonArray.length()];
				for (int i = 0; i < updatePlayerIds.length; i++) {
					updatePlayerIds[i] = updatePlayerIdsJsonArray.getInt(i);
				}
			} else {
				updatePlayerIds = null;
			}
			// applyOwnerBlacklist is read last, inline. If it is missing, the exception comes
			// after every array was built and createThread is never called.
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
			BbsApi.createComment(jsonObj.getInt("threadId"), JsonHelper.optStringOr(jsonObj, "content", null), JsonHelper.optStringOr(jsonObj, "nickname", null), JsonHelper.optStringOr(jsonObj, "extra", null), jsonObj.getInt("replyTo"), jsonObj.getBoolean("sage"), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}

	public static int sakashoBbsUpdateThread(int resultId, String jsonData) {
		int[] updatePlayerIds;
		int[] writePlayerIds;
		int[] readPlayerIds;
		int id = 0;
		if (resultId > 0) {
			id = SakashoSystem.nextRequestId();
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			// Update reads threadId first and then the same fields as thread creation, passing
			// them in the same order.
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
				for (int i = 0; i < readPlayerIds.length; i++) {
					readPlayerIds[i] = readPlayerIdsJsonArray.getInt(i);
				}
			} else {
				readPlayerIds = null;
			}
			JSONArray writePlayerIdsJsonArray = jsonObj.optJSONArray("writePlayerIds");
			if (writePlayerIdsJsonArray != null) {
				writePlayerIds = new int[writePlayerIdsJsonArray.length()];
				for (int i = 0; i < writePlayerIds.length; i++) {
					writePlayerIds[i] = writePlayerIdsJsonArray.getInt(i);
				}
			} else {
				writePlayerIds = null;
			}
			JSONArray updatePlayerIdsJsonArray = jsonObj.optJSONArray("updatePlayerIds");
			if (updatePlayerIdsJsonArray != null) {
				updatePlayerIds = new int[updatePlayerIdsJsonArray.length()];
				for (int i = 0; i < updatePlayerIds.length; i++) {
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
			// updateComment takes the comment's position plus the same content fields as
			// createComment.
			BbsApi.updateComment(jsonObj.getInt("threadId"), jsonObj.getInt("commentIndex"), JsonHelper.optStringOr(jsonObj, "content", null), JsonHelper.optStringOr(jsonObj, "nickname", null), JsonHelper.optStringOr(jsonObj, "extra", null), jsonObj.getInt("replyTo"), jsonObj.getBoolean("sage"), new PlatformDelegate(resultId, id));
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonData);
			ErrorReporter.reportError(new PlatformDelegate(resultId, id), "System error: Invalid JSON");
		}
		return id;
	}

    public static int sakashoBbsMarkThreadComment(int senderId, String jsonStr) {
        // The BBS mark methods compute the number with a parenthesised ternary, which gives the
        // same result as the other forms.
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            BbsApi.addMark(jsonObj.getInt("threadId"), jsonObj.getInt("commentIndex"), jsonObj.getInt("markType"), new PlatformDelegate(senderId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsUnmarkThreadComment(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Unmarking takes the same three ints as marking and calls removeMark instead of
            // addMark.
            BbsApi.removeMark(jsonObj.getInt("threadId"), jsonObj.getInt("commentIndex"), jsonObj.getInt("markType"), new PlatformDelegate(senderId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsDeleteThread(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            // The JSON object is parsed and read in one expression, and only threadId is used.
            BbsApi.deleteThread(new JSONObject(jsonStr).getInt("threadId"), new PlatformDelegate(senderId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsDeleteThreadComment(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            BbsApi.deleteComment(jsonObj.getInt("threadId"), jsonObj.getInt("commentIndex"), new PlatformDelegate(senderId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGameServerLinkageGetLinkagePlayerToken(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        // No arguments; the token request goes to GameServerLinkage.
        GameServerLinkage.requestPlayerToken(new PlatformDelegate(senderId, requestId));
        return requestId;
    }

    public static int sakashoNormalLotProductGetNormalLotItems(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // productId and quantity are required ints.
            NormalLotApi.getNormalLotItems(jsonObj.getInt("productId"), jsonObj.getInt("quantity"), new PlatformDelegate(senderId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerCounterGetPlayerCounterMasters(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // label may be null, while page and ipp are required.
            PlayerCounters.getPlayerCounterMasters(
                    JsonHelper.getIntegerOrNull(jsonObj, "label"),
                    jsonObj.getInt("page"),
                    jsonObj.getInt("ipp"),
                    new PlatformDelegate(senderId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerCounterGetPlayerCounters(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            String playerCounterMasterName = JsonHelper.optStringOr(jsonObj, "playerCounterMasterName", null);

            JSONArray playerIdsJsonArray = jsonObj.optJSONArray("playerIds");
            int[] playerIds = null;
            if (playerIdsJsonArray != null){
                playerIds = new int[playerIdsJsonArray.length()];
                for (int i=0; i<playerIds.length; i++){
                    playerIds[i] = playerIdsJsonArray.getInt(i);
                }
            }


            // playerCounterMasterName and playerIds may each be null.
            PlayerCounters.getPlayerCounters(playerCounterMasterName, playerIds, new PlatformDelegate(senderId, requestId));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;

    }

    public static int sakashoPlayerCounterUpdatePlayerCounter(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            String playerCounterMasterName = JsonHelper.optStringOr(jsonObj, "playerCounterMasterName", null);

            // playerId and countDelta are required ints, and countDelta is passed as read,
            // negative values included.
            PlayerCounters.updatePlayerCounter(playerCounterMasterName,
                    jsonObj.getInt("playerId"),
                    jsonObj.getInt("countDelta"), new PlatformDelegate(senderId, requestId));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;

    }

    public static int sakashoPlayerCounterGetPlayersCounters(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            JSONArray criteriaJsonArray = jsonObj.optJSONArray("criteria");
            PlayerCounterCriteria[] criterias = null;
            if (criteriaJsonArray != null){
                criterias = new PlayerCounterCriteria[criteriaJsonArray.length()];
                for (int i=0; i<criterias.length; i++){
                    PlayerCounterCriteria criteria = new PlayerCounterCriteria();
                    // Each criteria object is parsed by PlayerCounterCriteria.parseJson. An
                    // element that is not an object makes getJSONObject throw, and the whole call
                    // is reported as invalid.
                    criteria.parseJson(criteriaJsonArray.getJSONObject(i));
                    criterias[i] = criteria;
                }
            }


            PlayerCounters.getPlayersCounters(criterias, new PlatformDelegate(senderId, requestId));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;

    }

    public static int sakashoPlayerCounterUpdatePlayerCounters(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            JSONArray playerCounterInfoJsonArray = jsonObj.optJSONArray("playerCounterInfo");
            PlayerCounterUpdate[] playerCounters = null;
            if (playerCounterInfoJsonArray != null){
                playerCounters = new PlayerCounterUpdate[playerCounterInfoJsonArray.length()];
                for (int i=0; i<playerCounters.length; i++){
                    PlayerCounterUpdate counterUpdate = new PlayerCounterUpdate();
                    JSONObject json = playerCounterInfoJsonArray.getJSONObject(i);
                    // Each update needs playerId and countDelta, while the master name may be
                    // null. The array keeps the input order.
                    counterUpdate.playerId = json.getInt("playerId");
                    counterUpdate.playerCounterMasterName = JsonHelper.optStringOr(json, "playerCounterMasterName", null);
                    counterUpdate.countDelta = json.getInt("countDelta");

                    playerCounters[i] = counterUpdate;
                }
            }


            PlayerCounters.updatePlayerCounters(playerCounters, new PlatformDelegate(senderId, requestId));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;

    }

    public static int sakashoMasterGroupGetMasterGroups(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        // Lists master groups with no inputs.
        MasterGroupRequests.getMasterGroups(new PlatformDelegate(senderId, requestId));
        return requestId;
    }

    public static int sakashoMasterGroupGetMasterGroupRecords(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray masterGroupNamesJsonArray = jsonObj.optJSONArray("masterGroupNames");
            String[] masterGroupNames = null;
			if (masterGroupNamesJsonArray != null){
				masterGroupNames = new String[masterGroupNamesJsonArray.length()];
				for (int i=0; i<masterGroupNames.length; i++){
					masterGroupNames[i] = masterGroupNamesJsonArray.getString(i);
				}
			}
            // masterGroupNames may be null when absent.
            MasterGroupRequests.getMasterGroupsByNames(masterGroupNames, new PlatformDelegate(senderId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerBlacklistGetBlacklist(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // page and ipp are required.
            PlayerBlacklist.getBlacklist(jsonObj.getInt("page"), jsonObj.getInt("ipp"), new PlatformDelegate(senderId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerBlacklistIsBlacklisted(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            // isBlacklisted and isOnBlacklistOf each take one playerId, parsed and read inline.
            PlayerBlacklist.isBlacklisted(new JSONObject(jsonStr).getInt("playerId"), new PlatformDelegate(senderId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerBlacklistIsOnBlacklistOf(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            PlayerBlacklist.isOnBlacklistOf(new JSONObject(jsonStr).getInt("playerId"), new PlatformDelegate(senderId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerBlacklistAddToBlacklist(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray playerIdsJsonArray = jsonObj.optJSONArray("playerIds");
            int[] playerIds = null;
			if (playerIdsJsonArray != null){
				playerIds = new int[playerIdsJsonArray.length()];
				for (int i=0; i<playerIds.length; i++){
					playerIds[i] = playerIdsJsonArray.getInt(i);
				}
			}
            // playerIds may be null when absent, and the same applies to removal below.
            PlayerBlacklist.addToBlacklist(playerIds, new PlatformDelegate(senderId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerBlacklistRemoveFromBlacklist(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray playerIdsJsonArray = jsonObj.optJSONArray("playerIds");
            int[] playerIds = null;
			if (playerIdsJsonArray != null){
				playerIds = new int[playerIdsJsonArray.length()];
				for (int i=0; i<playerIds.length; i++){
					playerIds[i] = playerIdsJsonArray.getInt(i);
				}
			}
            PlayerBlacklist.removeFromBlacklist(playerIds, new PlatformDelegate(senderId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoVotingGetActiveSchedules(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        // Lists active voting schedules with no inputs.
        VotingApi.getVotingSchedules(new PlatformDelegate(senderId, requestId));
        return requestId;
    }

    public static int sakashoVotingGetActiveSchedulesByKeys(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray uniqueKeysJsonArray = jsonObj.optJSONArray("uniqueKeys");
            String[] uniqueKeys = null;
			if (uniqueKeysJsonArray != null){
				uniqueKeys = new String[uniqueKeysJsonArray.length()];
				for (int i=0; i<uniqueKeys.length; i++){
					uniqueKeys[i] = uniqueKeysJsonArray.getString(i);
				}
			}
            // uniqueKeys may be null when absent.
            VotingApi.getVotingSchedulesByKeys(uniqueKeys, new PlatformDelegate(senderId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoVotingGetVoteCounts(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            String uniqueKey = JsonHelper.optStringOr(jsonObj, "uniqueKey", null);
            // The time bounds are read as ints, so they must fit in 32 bits, and getInt truncates
            // fractional values.
            int fromDatetimeUnixtime = jsonObj.getInt("fromDatetimeUnixtime");
            int toDatetimeUnixtime = jsonObj.getInt("toDatetimeUnixtime");

            VotingApi.getVoteCounts(uniqueKey, fromDatetimeUnixtime, toDatetimeUnixtime, new PlatformDelegate(senderId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoVotingVote(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            String uniqueKey = JsonHelper.optStringOr(jsonObj, "uniqueKey", null);
            String boxKey = JsonHelper.optStringOr(jsonObj, "boxKey", null);
            int currencyId = jsonObj.getInt("currencyId");
            int numOfVotes = jsonObj.getInt("numOfVotes");

            // uniqueKey and boxKey may be null, while currencyId and numOfVotes are required ints.
            VotingApi.vote(uniqueKey, boxKey, currencyId, numOfVotes, new PlatformDelegate(senderId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoVotingGetMyVoteCounts(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            String uniqueKey = JsonHelper.optStringOr(jsonObj, "uniqueKey", null);

            VotingApi.getMyVoteCounts(uniqueKey, new PlatformDelegate(senderId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGuildGetGuildRecord(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // This method reads "guildId", while the send-request and join methods below read
            // "guild_id".
            int guild_id = jsonObj.getInt("guildId");
            PlatformDelegate delegate = new PlatformDelegate(senderId, requestId);
            SakashoRequest request = new SakashoRequest();
            // For guild 12 the path is /v1/guild/12, sent with httpMethod 0.
            request.apiPath = "/v1/guild" + "/" + guild_id;
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGuildSendGuildRequest(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            int guild_id = jsonObj.getInt("guild_id");
            PlatformDelegate delegate = new PlatformDelegate(senderId, requestId);
            SakashoRequest request = new SakashoRequest();
            // The join request goes to /v1/guild/request/ plus id, with httpMethod 1 and no body.
            request.apiPath = "/v1/guild/request" + "/" + guild_id;
            request.httpMethod = 1;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGuildDeleteGuildRequest(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        // Withdrawing the pending request needs no id: httpMethod 3 on /v1/guild/request, with
        // jsonStr ignored.
        PlatformDelegate delegate = new PlatformDelegate(senderId, requestId);
        SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v1/guild/request";
        request.httpMethod = 3;
        request.send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoGuildCreateGuild(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            String guild_name = JsonHelper.optStringOr(jsonObj, "name", null);
            String guild_description = JsonHelper.optStringOr(jsonObj, "description", null);
            int guild_policy_id = jsonObj.getInt("policyId");
            boolean guild_auto_accept = jsonObj.getBoolean("autoAccept");
            PlatformDelegate delegate = new PlatformDelegate(senderId, requestId);
            try {
                // Both name and description must pass validate. A rejection is reported as
                // INVALID_ARGUMENT before the body is built.
                Validator.validate(guild_name);
                Validator.validate(guild_description);
            }catch (IllegalArgumentException iae){
                ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            JSONObject jsonRequest = new JSONObject();
            try {
                // The body uses snake_case keys. For name "A", description "B", policyId 1 and
                // autoAccept true it holds name, description, policy_id 1 and auto_accept true.
                jsonRequest.put("name", guild_name);
                jsonRequest.put("description", guild_description);
                jsonRequest.put("policy_id", guild_policy_id);
                jsonRequest.put("auto_accept", guild_auto_accept);
            } catch (JSONException e) {
                // A body-building failure reports "Can't make JSON." and returns without sending.
                ErrorReporter.reportError(delegate, "Can't make JSON.");
                return requestId;
            }

            SakashoRequest request = new SakashoRequest();
            request.apiPath = "/v1/guild";
            // Creation uses httpMethod 1, while the update method further down sends to the same
            // /v1/guild path with httpMethod 2.
            request.httpMethod = 1;
            request.requestBody = new CookedRequestBody(jsonRequest.toString());
            request.send(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoGuildClaimGuildPoint(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        PlatformDelegate delegate = new PlatformDelegate(senderId, requestId);
        SakashoRequest request = new SakashoRequest();
        // Claiming points needs no arguments: httpMethod 1 to /v1/guild/claim_point with no body.
        request.apiPath = "/v1/guild/claim_point";
        request.httpMethod = 1;
        request.send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoGuildGetMyGuildStatus(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        PlatformDelegate delegate = new PlatformDelegate(senderId, requestId);
        SakashoRequest request = new SakashoRequest();
        // Status and policy getters need no arguments and use httpMethod 0.
        request.apiPath = "/v1/guild/me/status";
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoGuildGetGuildPolicyRecords(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        PlatformDelegate delegate = new PlatformDelegate(senderId, requestId);
        SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v1/guild/policies";
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoGuildGetGuildMembers(int callbackId, String parameterJson) {
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            final JSONObject json = new JSONObject(parameterJson);
            // guildId is required. For 12 the path becomes /v1/guild/12/members.
            final int guildId = json.getInt("guildId");

            final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            // make uri
            final String idPath = "/" + guildId;

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = "/v1/guild" + idPath + "/members";
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(parameterJson);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoGuildDonateGuildPoint(int callbackId, String parameterJson) {
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            final JSONObject json;
            final PlatformDelegate delegate;
            final StringBuilder uri;

            json = new JSONObject(parameterJson);
            // point is required. For 100 the body is {"point":100}, sent to /v1/guild/donate_point
            // with httpMethod 1.
            final int point = json.getInt("point");
            delegate = new PlatformDelegate(callbackId, requestId);
            uri = new StringBuilder();
            uri.append("/v1/guild" + "/donate_point");
            final JSONObject entity = new JSONObject();
            try {
                entity.put("point", point);
            } catch (JSONException e) {
                ErrorReporter.reportError(delegate, "Can't make JSON.");
                return requestId;
            }

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = uri.toString();
            request.httpMethod = 1;
            request.requestBody = new CookedRequestBody(entity.toString());
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(parameterJson);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoGuildLeaveGuild(int callbackId, String parameterJson) {
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        // Leaving needs no arguments: httpMethod 1 to /v1/guild/leave.
        final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

        // make uri
        final StringBuilder uri = new StringBuilder();
        uri.append("/v1/guild" + "/leave");

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = uri.toString();
        request.httpMethod = 1;
        request.send(new CookedResponseDelegate(delegate));

        return requestId;
    }

    public static int sakashoGuildSetDenyGuildMasterFlag(int callbackId, String parameterJson) {
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            final JSONObject json;
            final PlatformDelegate delegate;
            final StringBuilder uri;

            json = new JSONObject(parameterJson);
            // denyFlag is a required boolean, sent as deny_flag.
            final boolean denyFlag = json.getBoolean("denyFlag");
            delegate = new PlatformDelegate(callbackId, requestId);
            uri = new StringBuilder();
            uri.append("/v1/guild" + "/deny_guild_master_flag");
            final JSONObject entity = new JSONObject();
            try {
                entity.put("deny_flag", denyFlag);
            } catch (JSONException e) {
                ErrorReporter.reportError(delegate, "Can't make JSON.");
                return requestId;
            }

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = uri.toString();
            request.httpMethod = 1;
            request.requestBody = new CookedRequestBody(entity.toString());
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(parameterJson);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoGuildAcceptGuildRequest(int callbackId, String parameterJson) {
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            final JSONObject json = new JSONObject(parameterJson);
            // This method reads "player_id", while member deletion below reads "playerId".
            final int playerId = json.getInt("player_id");

            final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            // make uri
            final String idPath = "/" + playerId;

            final SakashoRequest request = new SakashoRequest();
            // For player 8 the path is /v1/guild/request/8/acceptance, sent with httpMethod 1.
            request.apiPath = "/v1/guild/request" + idPath + "/acceptance";
            request.httpMethod = 1;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(parameterJson);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoGuildRejectGuildRequest(int callbackId, String parameterJson) {
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            final JSONObject json = new JSONObject(parameterJson);
            final int playerId = json.getInt("player_id");

            final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            // make uri
            final String idPath = "/" + playerId;

            final SakashoRequest request = new SakashoRequest();
            // The rejection path differs from acceptance only in its last segment, /rejection.
            request.apiPath = "/v1/guild/request" + idPath + "/rejection";
            request.httpMethod = 1;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(parameterJson);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoGuildDeleteGuildMember(int callbackId, String parameterJson) {
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            final JSONObject json = new JSONObject(parameterJson);
            final int playerId = json.getInt("playerId");

            final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            // make uri
            final String idPath = "/" + playerId;

            final SakashoRequest request = new SakashoRequest();
            // Removing a member uses httpMethod 3 on /v1/guild/member/ plus id.
            request.apiPath = "/v1/guild/member" + idPath;
            request.httpMethod = 3;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(parameterJson);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoGuildArrangeGuildMemberOrder(int callbackId, String parameterJson) {
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            final JSONObject json = new JSONObject(parameterJson);
            // memberPlayerIds may be null, while index is a required int. Both go to
            // GuildMemberOrderApi.
            final JSONArray memberPlayerIdsJson = json.optJSONArray("memberPlayerIds");
            int[] memberPlayerIds = null;
            if (memberPlayerIdsJson != null) {
                memberPlayerIds = new int[memberPlayerIdsJson.length()];
                for (int i = 0; i < memberPlayerIds.length; ++i) {
                    memberPlayerIds[i] = memberPlayerIdsJson.getInt(i);
                }
            }
            final int index = json.getInt("index");

            final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            GuildMemberOrderApi.updateMemberOrder(memberPlayerIds, index, delegate);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(parameterJson);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoGuildUpdateGuild(int callbackId, String parameterJson) {
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            final JSONObject json;
            final PlatformDelegate delegate;
            final StringBuilder uri;

            json = new JSONObject(parameterJson);
            final String name = JsonHelper.optStringOr(json, "name", null);
            final String description = JsonHelper.optStringOr(json, "description", null);
            final int policyId = json.getInt("policyId");
            final boolean autoAccept = json.getBoolean("autoAccept");
            // isRecruiting is required here, though creation has no such field.
            final boolean isRecruiting = json.getBoolean("isRecruiting");
            delegate = new PlatformDelegate(callbackId, requestId);

            try {
                Validator.validate(name);
                Validator.validate(description);
            } catch (IllegalArgumentException e) {
                ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            uri = new StringBuilder();
            uri.append("/v1/guild");
            final JSONObject entity = new JSONObject();
            try {
                entity.put("name", name);
                entity.put("description", description);
                entity.put("policy_id", policyId);
                entity.put("auto_accept", autoAccept);
                entity.put("is_recruiting", isRecruiting);
            } catch (JSONException e) {
                ErrorReporter.reportError(delegate, "Can't make JSON.");
                return requestId;
            }

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = uri.toString();
            // Updating sends the full body with httpMethod 2 to /v1/guild.
            request.httpMethod = 2;
            request.requestBody = new CookedRequestBody(entity.toString());
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(parameterJson);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoGuildResignGuildMaster(int callbackId, String parameterJson) {
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

        // make uri
        final StringBuilder uri = new StringBuilder();
        // Resigning uses httpMethod 1 on /v1/guild/resign/master with no body.
        uri.append("/v1/guild" + "/resign/master");

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = uri.toString();
        request.httpMethod = 1;
        request.send(new CookedResponseDelegate(delegate));

        return requestId;
    }

    public static int sakashoGuildDeleteGuild(int callbackId, String parameterJson) {
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

        // make uri
        final StringBuilder uri = new StringBuilder();
        // Deleting the guild uses httpMethod 1 on /v1/guild/delete, not httpMethod 3.
        uri.append("/v1/guild" + "/delete");

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = uri.toString();
        request.httpMethod = 1;
        request.send(new CookedResponseDelegate(delegate));

        return requestId;
    }

    public static int sakashoGuildSearchGuilds(int callbackId, String parameterJson) {
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            final JSONObject json;
            final PlatformDelegate delegate;
            final StringBuilder uri;

            json = new JSONObject(parameterJson);
            final String name = JsonHelper.optStringOr(json, "name", null);
            // Every search filter is boxed and optional; only page and ipp are required.
            final Integer pointFrom = JsonHelper.getIntegerOrNull(json, "pointFrom");
            final Integer pointTo = JsonHelper.getIntegerOrNull(json, "pointTo");
            final Integer policyId = JsonHelper.getIntegerOrNull(json, "guildPolicyId");
            final Integer masterPlayerId = JsonHelper.getIntegerOrNull(json, "masterPlayerId");
            final Integer autoAccept = JsonHelper.getIntegerOrNull(json, "autoAccept");
            final Integer sortKey = JsonHelper.getIntegerOrNull(json, "sortKey");
            final Integer sortOrder = JsonHelper.getIntegerOrNull(json, "sortOrder");
            final int page = json.getInt("page");
            final int ipp = json.getInt("ipp");
            delegate = new PlatformDelegate(callbackId, requestId);
            uri = new StringBuilder();
            uri.append("/v1/guild" + "/search");
            // Filters are appended only when present. For page 1, ipp 10 and pointFrom 100, the
            // path is /v1/guild/search?page=1&ipp=10&point_from=100.
            uri.append("?page=" + page);
            uri.append("&ipp=" + ipp);
            if (name != null) {
                // Only the name is URL-encoded. The other filters are Integer values appended as
                // decimal text.
                uri.append("&name=" + StringCodec.urlEncode(name));
            }
            if (pointFrom != null) {
                uri.append("&point_from=" + pointFrom);
            }
            if (pointTo != null) {
                uri.append("&point_to=" + pointTo);
            }
            if (policyId != null) {
                uri.append("&guild_policy_id=" + policyId);
            }
            if (masterPlayerId != null) {
                uri.append("&master_player_id=" + masterPlayerId);
            }
            if (autoAccept != null) {
                uri.append("&auto_accept=" + autoAccept);
            }
            if (sortKey != null) {
                uri.append("&sort_key=" + sortKey);
            }
            if (sortOrder != null) {
                uri.append("&sort_order=" + sortOrder);
            }

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = uri.toString();
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(parameterJson);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoGuildGetMyGuildMembers(int callbackId, String parameterJson) {
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

        // make uri
        final StringBuilder uri = new StringBuilder();
        uri.append("/v1/guild" + "/me" + "/members");

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = uri.toString();
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(delegate));

        return requestId;
    }

    public static int sakashoGuildGetMyGuildRecord(int callbackId, String parameterJson) {
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

        // make uri
        final StringBuilder uri = new StringBuilder();
        uri.append("/v1/guild" + "/me");

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = uri.toString();
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(delegate));

        return requestId;
    }

    public static int sakashoGuildGetPlayerGuildRecords(int callbackId, String parameterJson) {
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            final JSONObject json;
            final PlatformDelegate delegate;
            final StringBuilder uri;

            json = new JSONObject(parameterJson);
            final JSONArray playerIdsJson = json.optJSONArray("playerIds");
            int[] playerIds = null;
            if (playerIdsJson != null) {
                playerIds = new int[playerIdsJson.length()];
                for (int i = 0; i < playerIds.length; ++i) {
                    playerIds[i] = playerIdsJson.getInt(i);
                }
            }
            delegate = new PlatformDelegate(callbackId, requestId);

            try {
                // An absent "playerIds" leaves the array null before this check. Whatever
                // validate rejects is reported as INVALID_ARGUMENT before any path is built.
                Validator.validate(playerIds);
            } catch (IllegalArgumentException e) {
                ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            uri = new StringBuilder();
            uri.append("/v1/guild" + "/players");
            uri.append("/" + ByteUtil.join(playerIds, ","));

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = uri.toString();
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(parameterJson);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoGuildGetGuildRequests(int callbackId, String parameterJson) {
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            final JSONObject json;
            final PlatformDelegate delegate;
            final StringBuilder uri;

            json = new JSONObject(parameterJson);
            final int page = json.getInt("page");
            final int ipp = json.getInt("ipp");
            // sortOrder is required. For page 1, ipp 10 and sortOrder 0 the path is
            // /v1/guild/requests?page=1&ipp=10&sort_order=0.
            final int sortOrder = json.getInt("sortOrder");
            delegate = new PlatformDelegate(callbackId, requestId);
            uri = new StringBuilder();
            uri.append("/v1/guild" + "/requests");
            uri.append("?page=" + page);
            uri.append("&ipp=" + ipp);
            uri.append("&sort_order=" + sortOrder);

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = uri.toString();
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(parameterJson);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoGuildSaveGuildData(int callbackId, String parameterJson) {
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            final JSONObject json;
            final PlatformDelegate delegate;
            final StringBuilder uri;

            json = new JSONObject(parameterJson);
            final String name = JsonHelper.optStringOr(json, "name", null);
            final String guildData = JsonHelper.optStringOr(json, "guildData", null);
            delegate = new PlatformDelegate(callbackId, requestId);

            try {
                // name and guildData are both validated before use, and either rejection gives
                // INVALID_ARGUMENT.
                Validator.validate(name);
                Validator.validate(guildData);
            } catch (IllegalArgumentException e) {
                ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            uri = new StringBuilder();
            uri.append("/v1/guild" + "/me");
            // The name is URL-encoded into the path after /v1/guild/me/data/.
            uri.append("/data" + "/" + StringCodec.urlEncode(name));
            final JSONObject entity = new JSONObject();
            try {
                // An absent guildData would be null here, and with org.json that drops the key
                // from the body; validate has already rejected a null.
                entity.put("guild_data", guildData);
            } catch (JSONException e) {
                ErrorReporter.reportError(delegate, "Can't make JSON.");
                return requestId;
            }

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = uri.toString();
            // Saving uses httpMethod 2 with the guild_data body.
            request.httpMethod = 2;
            request.requestBody = new CookedRequestBody(entity.toString());
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(parameterJson);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoGuildGetGuildData(int callbackId, String parameterJson) {
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            final JSONObject json;
            final PlatformDelegate delegate;
            final StringBuilder uri;

            json = new JSONObject(parameterJson);
            final int guildId = json.getInt("guildId");
            final JSONArray namesJson = json.optJSONArray("names");
            String[] names = null;
            if (namesJson != null) {
                names = new String[namesJson.length()];
                for (int i = 0; i < names.length; ++i) {
                    names[i] = namesJson.getString(i);
                }
            }
            delegate = new PlatformDelegate(callbackId, requestId);

            try {
                Validator.validate(names);
            } catch (IllegalArgumentException e) {
                ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            uri = new StringBuilder();
            // For guild 3 the path is /v1/guild/3/data/ followed by the joined, encoded names.
            uri.append("/v1/guild" + "/" + guildId);
            uri.append("/data");
            uri.append("/" + StringCodec.joinUrlEncoded(names, ","));

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = uri.toString();
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(parameterJson);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoGuildSaveGuildMemberData(int callbackId, String parameterJson) {
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            final JSONObject json;
            final PlatformDelegate delegate;
            final StringBuilder uri;

            json = new JSONObject(parameterJson);
            final String name = JsonHelper.optStringOr(json, "name", null);
            final String guildMemberData = JsonHelper.optStringOr(json, "guildMemberData", null);
            delegate = new PlatformDelegate(callbackId, requestId);

            try {
                Validator.validate(name);
                Validator.validate(guildMemberData);
            } catch (IllegalArgumentException e) {
                ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            uri = new StringBuilder();
            uri.append("/v1/guild" + "/me");
            // Member data lives under /v1/guild/me/member_data/ plus the encoded name, saved with
            // httpMethod 2.
            uri.append("/member_data" + "/" + StringCodec.urlEncode(name));
            final JSONObject entity = new JSONObject();
            try {
                entity.put("guild_member_data", guildMemberData);
            } catch (JSONException e) {
                ErrorReporter.reportError(delegate, "Can't make JSON.");
                return requestId;
            }

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = uri.toString();
            request.httpMethod = 2;
            request.requestBody = new CookedRequestBody(entity.toString());
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(parameterJson);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoGuildGetGuildMemberData(int callbackId, String parameterJson) {
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            final JSONObject json = new JSONObject(parameterJson);
            final int guildId = json.getInt("guildId");
            final String name = JsonHelper.optStringOr(json, "name", null);

            final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            try {
                Validator.validate(name);
            } catch (IllegalArgumentException e) {
                ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            // make uri
            final String idPath = "/" + guildId;
            // For guild 3 the path is /v1/guild/3/member_data/ followed by the encoded name,
            // fetched with httpMethod 0.
            final String namePath = "/" + StringCodec.urlEncode(name);

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = "/v1/guild" + idPath + "/member_data" + namePath;
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(parameterJson);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoGuildGetGuildRecords(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ?
                SakashoSystem.nextRequestId() : 0;
        try {
            final JSONObject rootObject = new JSONObject(jsonArgs);
            final JSONArray guildIdsObject = rootObject.optJSONArray("guildIds");
            int[] guildIds = null;
            if (guildIdsObject != null) {
                guildIds = new int[guildIdsObject.length()];
                for (int i = 0; i < guildIds.length; ++i) {
                    guildIds[i] = guildIdsObject.getInt(i);
                }
            }
            final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            try {
                // guildIds may be null here. validate decides, and a rejection returns
                // INVALID_ARGUMENT.
                Validator.validate(guildIds);
            } catch (IllegalArgumentException e) {
                ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }
            final StringBuilder apiPathBuilder = new StringBuilder();
            apiPathBuilder.append("/v1/guild/multiple");
            apiPathBuilder.append("/").append(ByteUtil.join(guildIds, ","));
            final SakashoRequest request = new SakashoRequest();
            request.apiPath = apiPathBuilder.toString();
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGuildRejectGuildRequests(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ?
                SakashoSystem.nextRequestId() : 0;
        try {
            final JSONObject rootObject = new JSONObject(jsonArgs);
            final JSONArray playerIdsObject = rootObject.optJSONArray("playerIds");
            int[] playerIds = null;
            if (playerIdsObject != null) {
                playerIds = new int[playerIdsObject.length()];
                for (int i = 0; i < playerIds.length; ++i) {
                    playerIds[i] = playerIdsObject.getInt(i);
                }
            }
            final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            try {
                Validator.validate(playerIds);
            } catch (IllegalArgumentException e) {
                ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }
            final StringBuilder apiPathBuilder = new StringBuilder();
            apiPathBuilder.append("/v1/guild/request/multiple");
            // The path is /v1/guild/request/multiple/, the joined ids, then /rejection, with
            // httpMethod 1.
            apiPathBuilder.append("/").append(ByteUtil.join(playerIds, ","));
            apiPathBuilder.append("/rejection");
            final SakashoRequest request = new SakashoRequest();
            request.apiPath = apiPathBuilder.toString();
            request.httpMethod = 1;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGuildJoinGuild(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ?
                SakashoSystem.nextRequestId() : 0;
        try {
            final JSONObject rootObject = new JSONObject(jsonArgs);
            // Joining posts to /v1/guild/join/ plus id with httpMethod 1.
            final int guildId = rootObject.getInt("guild_id");
            final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            final StringBuilder apiPathBuilder = new StringBuilder();
            apiPathBuilder.append("/v1/guild/join");
            apiPathBuilder.append("/").append(guildId);
            final SakashoRequest request = new SakashoRequest();
            request.apiPath = apiPathBuilder.toString();
            request.httpMethod = 1;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoRaidbossAttackRaidbossAndSave(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ?
                SakashoSystem.nextRequestId() : 0;
        try {
            final JSONObject root = new JSONObject(jsonArgs);
            final int entityId = root.getInt("entityId");
            final int damage = root.getInt("damage");
            // The JSON keys do not all match the local names: "attackPlayerCount", "effectId",
            // "numberOfTimes" and "durationSeconds" feed the variables below. Keep this
            // key-to-argument mapping when renaming either side.
            final int attackPlayerCount = root.getInt("attackPlayerCount");
            final int attackEffectId = root.getInt("effectId");
            final int attackRepeatCount = root.getInt("numberOfTimes");
            final int attackDurationSeconds = root.getInt("durationSeconds");
            String[] addNamespacesForResponses = null;
            // The response namespaces come from "namespacesForResponse" and the save namespaces
            // from "namespacesForSave". Either may be null.
            final JSONArray namespacesForResponsesValue = root.optJSONArray("namespacesForResponse");
            if (namespacesForResponsesValue != null) {
                addNamespacesForResponses = new String[namespacesForResponsesValue.length()];
                for (int i = 0; i < addNamespacesForResponses.length; ++i) {
                    addNamespacesForResponses[i] = namespacesForResponsesValue.getString(i);
                }
            }
            String[] saveNamespaces = null;
            final JSONArray saveNamespacesValue = root.optJSONArray("namespacesForSave");
            if (saveNamespacesValue != null) {
                saveNamespaces = new String[saveNamespacesValue.length()];
                for (int i = 0; i < saveNamespaces.length; ++i) {
                    saveNamespaces[i] = saveNamespacesValue.getString(i);
                }
            }
            final String playerData = JsonHelper.optStringOr(root, "playerData", null);
            // replace is required, while playerData may be null.
            final boolean replaceAllNamespace = root.getBoolean("replace");
            final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            // Eleven arguments go to attackEntity by position, six of them ints. Keep the order
            // matched with RaidbossApi.
            RaidbossApi.attackEntity(entityId, damage, attackPlayerCount,
                                     attackEffectId, attackRepeatCount, attackDurationSeconds,
                                     addNamespacesForResponses,
                                     saveNamespaces, playerData, replaceAllNamespace,
                                     delegate);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoRaidbossEncounterRaidboss(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ?
                SakashoSystem.nextRequestId() : 0;
        try {
            final JSONObject root = new JSONObject(jsonArgs);
            final String uniqueKey = JsonHelper.optStringOr(root, "uniqueKey", null);
            final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            try {
                Validator.validate(uniqueKey);
            } catch (IllegalArgumentException e) {
                ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }
            final StringBuilder apiPath = new StringBuilder();
            apiPath.append("/v1/raidboss");
            // For unique key "k" the body is {"unique_key":"k"}, sent to /v1/raidboss with
            // httpMethod 1.
            final JSONObject body = new JSONObject();
            try {
                body.put("unique_key", uniqueKey);
            } catch (JSONException e) {
                ErrorReporter.reportError(delegate, "Can't make JSON.");
                return requestId;
            }
            final SakashoRequest request = new SakashoRequest();
            request.apiPath = apiPath.toString();
            request.httpMethod = 1;
            request.requestBody = new CookedRequestBody(body.toString());
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoRaidbossGetMyRaidbossCounts(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ?
                SakashoSystem.nextRequestId() : 0;
        final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        final StringBuilder apiPath = new StringBuilder();
        // Count and list getters need no arguments and use httpMethod 0.
        apiPath.append("/v1/raidboss/me/counts");
        final SakashoRequest request = new SakashoRequest();
        request.apiPath = apiPath.toString();
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoRaidbossGetMyRaidbosses(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ?
                SakashoSystem.nextRequestId() : 0;
        final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        final StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v1/raidboss/me");
        final SakashoRequest request = new SakashoRequest();
        request.apiPath = apiPath.toString();
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(delegate));
        return requestId;
    }


    public static int sakashoRaidbossSetRaidbossRewardsReceivedAndSave(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            final JSONObject root = new JSONObject(jsonArgs);

            final int entityId = root.getInt("entityId");

            final JSONArray namesJson = root.optJSONArray("names");
            String[] names = null;
            if (namesJson != null) {
                names = new String[namesJson.length()];
                for (int i = 0; i < names.length; ++i) {
                    names[i] = namesJson.getString(i);
                }
            }

            final String playerData = JsonHelper.optStringOr(root, "playerData", null);
            final boolean replaceAllNamespace = root.getBoolean("replace");
            // names and playerData may be null, while entityId and replace are required.
            RaidbossApi.notifyEntityReceived(entityId, names, playerData, replaceAllNamespace, new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoRaidbossGetRaidboss(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            final JSONObject root = new JSONObject(jsonArgs);

            final int entityId = root.getInt("entityId");
            // playerCount is required, and a negative value leaves out the player_count parameter.
            final int helperPlayers = root.getInt("playerCount");

            String[] namespaces = null;
            final JSONArray namespacesJson = root.optJSONArray("namespaces");

            if (namespacesJson != null) {
                namespaces = new String[namespacesJson.length()];
                for (int i = 0; i < namespaces.length; ++i) {
                    namespaces[i] = namespacesJson.getString(i);
                }
            }

            final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            try {
                // joinUrlEncoded is reached only after validate accepts the namespaces.
                Validator.validate(namespaces);
            } catch (IllegalArgumentException e) {
                ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            final StringBuilder apiPathBuilder = new StringBuilder();
            apiPathBuilder.append("/v1/raidboss");
            apiPathBuilder.append("/" + entityId);

            // For entity 7 and playerCount 2 the path starts /v1/raidboss/7?player_count=2 and
            // then takes &namespaces=. With playerCount -1 it starts /v1/raidboss/7?namespaces=.
            if (helperPlayers >= 0) {
                apiPathBuilder.append("?player_count=").append(helperPlayers);
            }

            // The query string starts here when no player count was given
            apiPathBuilder.append(helperPlayers >= 0 ? "&namespaces=" : "?namespaces=")
                    .append(StringCodec.joinUrlEncoded(namespaces, ","));

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = apiPathBuilder.toString();
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoRaidbossRequestRaidbossHelp(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            final JSONObject root = new JSONObject(jsonArgs);

            final int entityId = root.getInt("entityId");
            // The friend and other helper counts are required, as are searchNumberFrom and
            // searchNumberTo. searchKey and namespaces may be null.
            final int requestFriendPlayers = root.getInt("friendPlayerCount");
            final int requestOtherPlayers = root.getInt("otherPlayerCount");
            String[] namespaces = null;
            final JSONArray namespacesJson = root.optJSONArray("namespaces");
            if (namespacesJson != null) {
                namespaces = new String[namespacesJson.length()];
                for (int i = 0; i < namespaces.length; ++i) {
                    namespaces[i] = namespacesJson.getString(i);
                }
            }
            final String searchKey = JsonHelper.optStringOr(root, "searchKey", null);
            final int searchNumberFrom = root.getInt("searchNumberFrom");
            final int searchNumberTo = root.getInt("searchNumberTo");
            RaidbossApi.getEntityHelp(entityId, requestFriendPlayers, requestOtherPlayers,
                                      namespaces,
                                      searchKey, searchNumberFrom, searchNumberTo,
                                      new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoStepUpLotGetStepUpLotRecords(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ?
                SakashoSystem.nextRequestId() : 0;
        final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        final StringBuilder apiPath = new StringBuilder();
        // Lists step-up lots with no inputs, using httpMethod 0.
        apiPath.append("/v1/step_up_lot");
        final SakashoRequest request = new SakashoRequest();
        request.apiPath = apiPath.toString();
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoStepUpLotGetStepUpLotDetail(int callbackId, String jsonArgs)
    {
        int requestId = 0;
        if(callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            final JSONObject rootObject = new JSONObject(jsonArgs);
            final String key = JsonHelper.optStringOr(rootObject, "key", null);
            final int itemProbabilityDisplayDigit = rootObject.getInt("itemProbabilityDisplayDigit");
            final int groupKeyProbabilityDisplayDigit = rootObject.getInt("groupKeyProbabilityDisplayDigit");

            final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            try {
                Validator.validate(key);
            } catch (IllegalArgumentException e) {
                ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }
            // Both display digits must lie in 0 to 8 inclusive. 8 passes, while 9 or -1 is
            // reported as INVALID_ARGUMENT and no request is sent.
            if (itemProbabilityDisplayDigit < 0 || itemProbabilityDisplayDigit > 8
                || groupKeyProbabilityDisplayDigit < 0 || groupKeyProbabilityDisplayDigit > 8) {
                ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }
            final StringBuilder apiPathBuilder = new StringBuilder();
            apiPathBuilder.append("/v3/step_up_lot");
            // key is URL-encoded into the path. For key k and digits 2 and 3, the path ends
            // /detail?item_probability_display_digit=2&group_key_probability_display_digit=3.
            apiPathBuilder.append("/" + StringCodec.urlEncode(key));
            apiPathBuilder.append("/detail?item_probability_display_digit=");
            apiPathBuilder.append(itemProbabilityDisplayDigit);
            apiPathBuilder.append("&group_key_probability_display_digit=");
            apiPathBuilder.append(groupKeyProbabilityDisplayDigit);
            final SakashoRequest request = new SakashoRequest();
            request.apiPath = apiPathBuilder.toString();
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoStepUpLotPurchase(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ?
                SakashoSystem.nextRequestId() : 0;
        try {
            final JSONObject rootObject = new JSONObject(jsonArgs);
            final String key = JsonHelper.optStringOr(rootObject, "key", null);
            final String hash = JsonHelper.optStringOr(rootObject, "hash", null);

            final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            try {
                Validator.validate(key);
                Validator.validate(hash);
            } catch (IllegalArgumentException e) {
                ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            final StringBuilder apiPathBuilder = new StringBuilder();
            apiPathBuilder.append("/v1/step_up_lot");
            apiPathBuilder.append("/" + StringCodec.urlEncode(key));
            // key and hash each become an encoded path segment after /v1/step_up_lot, sent with
            // httpMethod 2.
            apiPathBuilder.append("/" + StringCodec.urlEncode(hash));

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = apiPathBuilder.toString();
            request.httpMethod = 2;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoAdSendLaunchEvent(int callbackId, String jsonArgs)
    {
        // Ad calls without a delegate allocate no number and return 0. Parse failures are reported
        // to the given callback id with sequence number 0.
        try {
            final JSONObject rootObject = new JSONObject(jsonArgs);
            final String payloadJson = JsonHelper.optStringOr(rootObject, "payloadJson", null);
            AdSdkCalls.sendLaunchEvent(payloadJson);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, 0), "System error: Invalid JSON");
        }

        return 0;
    }

    public static int sakashoAdSendResumeEvent(int callbackId, String jsonArgs)
    {
        // Same shape as the launch event, calling sendResumeEvent.
        try {
            final JSONObject rootObject = new JSONObject(jsonArgs);
            final String payloadJson = JsonHelper.optStringOr(rootObject, "payloadJson", null);
            AdSdkCalls.sendResumeEvent(payloadJson);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, 0), "System error: Invalid JSON");
        }

        return 0;
    }

    public static int sakashoAdSendAnalyticsEvent(int callbackId, String jsonArgs)
    {
        try {
            final JSONObject rootObject = new JSONObject(jsonArgs);
            final String eventId = JsonHelper.optStringOr(rootObject, "eventId", null);
            final String payloadJson = JsonHelper.optStringOr(rootObject, "payloadJson", null);
            // eventId and payloadJson may be null, and payloadJson is passed as a string.
            AdSdkCalls.sendAnalyticsEvent(eventId, payloadJson);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, 0), "System error: Invalid JSON");
        }

        return 0;
    }

    public static int sakashoAdSetLaunchURL(int callbackId, String jsonArgs)
    {
        // url may be null and is passed to setLaunchUrl unchanged.
        try {
            final JSONObject rootObject = new JSONObject(jsonArgs);
            final String url = JsonHelper.optStringOr(rootObject, "url", null);
            AdSdkCalls.setLaunchUrl(url);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, 0), "System error: Invalid JSON");
        }

        return 0;
    }

    public static int sakashoAdSendLaunchEventWithoutBrowserTracking(int callbackId, String jsonArgs)
    {
        // Same shape as the launch event, calling the variant without browser tracking.
        try {
            final JSONObject rootObject = new JSONObject(jsonArgs);
            final String payloadJson = JsonHelper.optStringOr(rootObject, "payloadJson", null);
            AdSdkCalls.sendLaunchEventWithoutBrowserTracking(payloadJson);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, 0), "System error: Invalid JSON");
        }

        return 0;
    }

    public static int sakashoAdSendLaunchEventWithFOX(int callbackId, String jsonArgs)
    {
        // Same shape again, calling sendLaunchEventWithFOX.
        try {
            final JSONObject rootObject = new JSONObject(jsonArgs);
            final String payloadJson = JsonHelper.optStringOr(rootObject, "payloadJson", null);
            AdSdkCalls.sendLaunchEventWithFOX(payloadJson);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, 0), "System error: Invalid JSON");
        }

        return 0;
    }

    public static int sakashoAdGetDUID(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ?
                SakashoSystem.nextRequestId() : 0;
        // getDuid is the one ad call here that allocates a number and passes a real delegate.
        AdSdkCalls.getDuid(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoAdSetLaunchURLWithFOX(int callbackId, String jsonArgs)
    {
        // Same shape as the plain launch URL setter, calling setLaunchUrlWithFOX.
        try {
            final JSONObject rootObject = new JSONObject(jsonArgs);
            final String url = JsonHelper.optStringOr(rootObject, "url", null);
            AdSdkCalls.setLaunchUrlWithFOX(url);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, 0), "System error: Invalid JSON");
        }

        return 0;
    }

    public static int sakashoAdSendResumeEventWithFOX(int callbackId, String jsonArgs)
    {
        // Same shape as the resume event, calling sendResumeEventWithFOX.
        try {
            final JSONObject rootObject = new JSONObject(jsonArgs);
            final String payloadJson = JsonHelper.optStringOr(rootObject, "payloadJson", null);
            AdSdkCalls.sendResumeEventWithFOX(payloadJson);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, 0), "System error: Invalid JSON");
        }

        return 0;
    }

    public static int sakashoQuestionnaireGetQuestionnaireList(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ?
                SakashoSystem.nextRequestId() : 0;
        final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        final StringBuilder apiPath = new StringBuilder();
        // The questionnaire list needs no arguments and uses httpMethod 0.
        apiPath.append("/v1/questionnaire");
        final SakashoRequest request = new SakashoRequest();
        request.apiPath = apiPath.toString();
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoTwitterCallCreatePlayerFromTwitterAfterOAuth(int callbackId, String jsonArgs)
    {
        // Takes no arguments; callbackId and jsonArgs are unused, and 0 is returned.
        TwitterLinkage.createPlayerFromTwitter();
        return 0;
    }

    public static int sakashoTwitterCallLinkWithTwitterAfterOAuth(int callbackId, String jsonArgs)
    {
        TwitterLinkage.linkWithTwitter();
        return 0;
    }

    public static int sakashoTwitterGetTwitterLinkageStatus(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ?
                SakashoSystem.nextRequestId() : 0;
        // Only the status getter and unlink allocate a number among the calls that take no JSON.
        TwitterLinkage.getTwitterLinkageStatus(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoTwitterLinkWithTwitter(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ?
                SakashoSystem.nextRequestId() : 0;
        try {
            final JSONObject rootObject = new JSONObject(jsonArgs);
            final boolean isOverwritable = rootObject.getBoolean("isOverwritable");
            // isOverwritable must be readable as a boolean.
            TwitterLinkage.requestLinkAuthentication(isOverwritable, new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoTwitterUnlinkTwitter(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ?
                SakashoSystem.nextRequestId() : 0;
        TwitterLinkage.unlinkTwitter(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoTwitterClearCallback(int callbackId, String jsonArgs)
    {
        // Clears the stored Twitter callback with no callback id and no number.
        TwitterLinkage.clearCallback();
        return 0;
    }

    public static int sakashoLineCallCreatePlayerFromLineAfterOAuth(
        int callbackId,
        String jsonArgs)
    {
        // The LINE post-OAuth calls mirror the Twitter ones: no arguments and a return of 0.
        LineLinkage.createPlayerFromLine();
        return 0;
    }

    public static int sakashoLineCallLinkWithLineAfterOAuth(int callbackId, String jsonArgs)
    {
        LineLinkage.linkWithLine();
        return 0;
    }

    public static int sakashoLineGetLineLinkageStatus(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ?
                SakashoSystem.nextRequestId() : 0;
        // The status getter allocates a number and passes the delegate to LineLinkage.
        LineLinkage.getLineLinkageStatus(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

	public static int sakashoLineLinkWithLine(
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
				// isOverwritable and the delegate are passed to startLineLinkage.
				LineLinkage.startLineLinkage(
						isOverwritable,
						new PlatformDelegate(
								callbackNumber,
								thisRequestNumber));
			}
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportError(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
		}

		return thisRequestNumber;
	}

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
			// Unlinking reads no JSON and has no try block.
			LineLinkage.unlinkLine(
					new PlatformDelegate(
							callbackNumber,
							thisRequestNumber));
		}

		return thisRequestNumber;

	}

	public static int sakashoLineClearCallback(
			int callbackNumber,
			String jsonParams) {

		// Call API.
		{
			// Clears the stored LINE callback and returns 0.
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
			// type and effectiveSeconds are required ints, and resourceValue must pass validate.
			String resourceValue = JsonHelper.optStringOr(root, "resourceValue", null);
			int effectiveSeconds = root.getInt("effectiveSeconds");

			// Parameter Validation
			PlatformDelegate platformDelegate = new PlatformDelegate(callbackNumber, thisRequestNumber);
			try {
				Validator.validate(resourceValue);
			} catch (IllegalArgumentException e) {
				// Shared-resource methods report rejected input as INVALID_PARAMETER.
				ErrorReporter.reportError(platformDelegate, ErrorCode.INVALID_PARAMETER, null);
				return thisRequestNumber;
			}

			// Construct URI.
			StringBuilder apiUri = new StringBuilder();
			apiUri.append("/v1/shared_resources");

			// Construct request body.
			JSONObject body = new JSONObject();
			try {
				// For type 1, value v and 60 seconds the body holds type 1, resource_value v and
				// effective_seconds 60, sent with httpMethod 1.
				body.put("type", type);
				body.put("resource_value", resourceValue);
				body.put("effective_seconds", effectiveSeconds);
			} catch (JSONException e) {
				ErrorReporter.reportError(platformDelegate, "Can't make JSON.");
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
			ErrorReporter.reportError(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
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
				Validator.validate(messageValue);
			} catch (IllegalArgumentException e) {
				ErrorReporter.reportError(platformDelegate, ErrorCode.INVALID_PARAMETER, null);
				return thisRequestNumber;
			}

			// Construct URI.
			StringBuilder apiUri = new StringBuilder();
			apiUri.append("/v1/shared_resources");
			// For resource 5 the messages path is /v1/shared_resources/5/messages.
			apiUri.append("/" + resourceId);
			apiUri.append("/messages");

			// Construct request body.
			JSONObject body = new JSONObject();
			try {
				body.put("message_value", messageValue);
			} catch (JSONException e) {
				ErrorReporter.reportError(platformDelegate, "Can't make JSON.");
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
			ErrorReporter.reportError(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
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
			// For resource 5, order 1, page 1 and ipp 20 the path is
			// /v1/shared_resources/5/messages?search_order=1&page=1&ipp=20.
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
			ErrorReporter.reportError(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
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
				Validator.validate(resourceValue);
			} catch (IllegalArgumentException e) {
				ErrorReporter.reportError(platformDelegate, ErrorCode.INVALID_PARAMETER, null);
				return thisRequestNumber;
			}

			// Construct URI.
			StringBuilder apiUri = new StringBuilder();
			apiUri.append("/v1/shared_resources/search");
			apiUri.append("?type=").append(type);
			// Only resource_value is URL-encoded; the other query values are ints.
			apiUri.append("&resource_value=").append(StringCodec.urlEncode(resourceValue));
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
			ErrorReporter.reportError(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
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
				// validate. Each element must be readable as an int, or getInt throws and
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
				Validator.validate(resourceIds);
			} catch (IllegalArgumentException e) {
				ErrorReporter.reportError(platformDelegate, ErrorCode.INVALID_PARAMETER, null);
				return thisRequestNumber;
			}

			// Construct URI.
			StringBuilder apiUri = new StringBuilder();
			apiUri.append("/v1/shared_resources");
			// The path is /v1/shared_resources/ followed by ByteUtil.join's output for the ids and
			// ','.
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
			ErrorReporter.reportError(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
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
				Validator.validate(playerIds);
			} catch (IllegalArgumentException e) {
				ErrorReporter.reportError(platformDelegate, ErrorCode.INVALID_PARAMETER, null);
				return thisRequestNumber;
			}

			// Construct URI.
			StringBuilder apiUri = new StringBuilder();
			apiUri.append("/v1/shared_resources/player_ids");
			// Same join as the id lookup, under /v1/shared_resources/player_ids.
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
			ErrorReporter.reportError(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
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
				Validator.validate(uniqueKey);
				Validator.validate(resourceValue);
			} catch (IllegalArgumentException e) {
				ErrorReporter.reportError(platformDelegate, ErrorCode.INVALID_PARAMETER, null);
				return thisRequestNumber;
			}

			// Construct URI.
			StringBuilder apiUri = new StringBuilder();
			// Both uniqueKey and resourceValue passed validate before this body is built.
			apiUri.append("/v1/shared_resources/with_unique_key");

			// Construct request body.
			JSONObject body = new JSONObject();
			try {
				body.put("type", type);
				body.put("unique_key", uniqueKey);
				body.put("resource_value", resourceValue);
				body.put("effective_seconds", effectiveSeconds);
			} catch (JSONException e) {
				ErrorReporter.reportError(platformDelegate, "Can't make JSON.");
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
			ErrorReporter.reportError(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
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
						uniqueKeys[i] = src.getString(i);
					}
				} else {
					uniqueKeys = null;
				}
			}

			// Parameter Validation
			PlatformDelegate platformDelegate = new PlatformDelegate(callbackNumber, thisRequestNumber);
			try {
				Validator.validate(uniqueKeys);
			} catch (IllegalArgumentException e) {
				ErrorReporter.reportError(platformDelegate, ErrorCode.INVALID_PARAMETER, null);
				return thisRequestNumber;
			}

			// Construct URI.
			StringBuilder apiUri = new StringBuilder();
			apiUri.append("/v1/shared_resources/unique_keys");
			// type becomes its own path segment before the keys:
			// /v1/shared_resources/unique_keys/, the type, then the joined keys.
			apiUri.append("/" + type);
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
			ErrorReporter.reportError(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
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
				// Sending and saving together is delegated to SharedResourceApi.postSharedMessage.
				// names and playerData may be null.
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
			ErrorReporter.reportError(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
		}

		return thisRequestNumber;

	}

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
				// codeHash may be null. createPlayerFromFacebook takes no delegate, so only parse
				// failures reach the callback, and they carry number 0.
				FacebookLinkage.createPlayerFromFacebook(codeHash);
			}
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportError(new PlatformDelegate(callbackNumber, 0), "System error: Invalid JSON");
		}

		return 0;

	}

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
				// Same shape as the create call above, calling linkWithFacebook.
				FacebookLinkage.linkWithFacebook(codeHash);
			}
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportError(new PlatformDelegate(callbackNumber, 0), "System error: Invalid JSON");
		}

		return 0;

	}

	public static int sakashoFacebookWithBrowserClearCallback(
			int callbackNumber,
			String jsonParams) {

		// Call API.
		{
			// Clears the stored browser-login callback and returns 0.
			FacebookLinkage.clearCallback();
		}

		return 0;

	}

	/**
	 * jsonParams is ignored. The status comes from getFacebookLinkageStatus, whereas the unlink
	 * method below calls unlinkFacebook.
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
			FacebookLinkage.getFacebookLinkageStatus(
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
				// isOverwritable must be readable as a boolean.
				FacebookLinkage.startFacebookLink(
						isOverwritable,
						new PlatformDelegate(
								callbackNumber,
								thisRequestNumber));
			}
		} catch (Exception e) {
			SakashoSystem.getLogger();
			new StringBuilder("System error. Invalid JSON: ").append(jsonParams);
			ErrorReporter.reportError(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
		}

		return thisRequestNumber;

	}

	/**
	 * The call made here is unlinkFacebook with this request's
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
			FacebookLinkage.unlinkFacebook(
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
			// The two digits are required ints, and key must pass validate.
			int itemProbabilityDisplayDigit = root.getInt("itemProbabilityDisplayDigit");
			int groupKeyProbabilityDisplayDigit = root.getInt("groupKeyProbabilityDisplayDigit");

			// Parameter Validation
			PlatformDelegate platformDelegate = new PlatformDelegate(callbackNumber, thisRequestNumber);
			try {
				Validator.validate(key);
			} catch (IllegalArgumentException e) {
				ErrorReporter.reportError(platformDelegate, ErrorCode.INVALID_PARAMETER, null);
				return thisRequestNumber;
			}

			// Construct URI.
			StringBuilder apiUri = new StringBuilder();
			apiUri.append("/v1/multi_vc_step_up_lot");
			// The path is /v1/multi_vc_step_up_lot, the key, then /detail followed by the two
			// digit parameters.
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
			ErrorReporter.reportError(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
		}

		return thisRequestNumber;

	}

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
			// The currency id key is the snake_case "virtual_currency_id", and it becomes the last
			// path segment.
			int virtualCurrencyId = root.getInt("virtual_currency_id");

			// Parameter Validation
			PlatformDelegate platformDelegate = new PlatformDelegate(callbackNumber, thisRequestNumber);
			try {
				Validator.validate(key);
				Validator.validate(hash);
			} catch (IllegalArgumentException e) {
				ErrorReporter.reportError(platformDelegate, ErrorCode.INVALID_PARAMETER, null);
				return thisRequestNumber;
			}

			// Construct URI.
			StringBuilder apiUri = new StringBuilder();
			apiUri.append("/v1/multi_vc_step_up_lot");
			apiUri.append("/" + key);
			apiUri.append("/" + hash);
			// For key k, hash h and currency 2 the path is /v1/multi_vc_step_up_lot/k/h/2, sent
			// with httpMethod 2.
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
			ErrorReporter.reportError(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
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
				// country and language must both pass validate.
				Validator.validate(country);
				Validator.validate(language);
			} catch (IllegalArgumentException e) {
				ErrorReporter.reportError(platformDelegate, ErrorCode.INVALID_PARAMETER, null);
				return thisRequestNumber;
			}

			// Construct URI.
			StringBuilder apiUri = new StringBuilder();
			// Setting and getting share /v1/players/@me/player_locale. Setting uses httpMethod 1
			// with a body, and getting uses 0 without one.
			apiUri.append("/v1/players/@me/player_locale");

			// Construct request body.
			JSONObject body = new JSONObject();
			try {
				body.put("country", country);
				body.put("language", language);
			} catch (JSONException e) {
				ErrorReporter.reportError(platformDelegate, "Can't make JSON.");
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
			ErrorReporter.reportError(new PlatformDelegate(callbackNumber, thisRequestNumber), "System error: Invalid JSON");
		}

		return thisRequestNumber;

	}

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
