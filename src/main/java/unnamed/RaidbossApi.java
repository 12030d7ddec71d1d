/*
 * Sends raid-boss entity requests, each with a JSON body, through SakashoRequest and a
 * CookedResponseDelegate. Each method first runs Validator on its string inputs and reports
 * INVALID_PARAMETER if an IllegalArgumentException is thrown. Player saved data must parse as a
 * JSON object, or INVALID_JSON_PARAMETER is reported. A failure while building the body reports
 * "Can't make JSON.". Every error path returns before a request is created, so a caller sees
 * either one reported error or the server reply, never both.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RaidbossApi {
	/**
	 * Namespaces for the response and for saving are validated separately and sent as two arrays;
	 * usePut picks between the two method codes used in this class.
	 */
	public static void attackEntity(int entityId, int damage, int attackPlayerCount, int effectId, int numberOfTimes, int durationSeconds, String[] namespacesForResponse, String[] namespacesForSave, String playerSavedData, boolean usePut, ResponseCallback callback) {
		try {
			Validator.validate(namespacesForResponse);
			Validator.validate(namespacesForSave);
		} catch (IllegalArgumentException e) {
			ErrorReporter.reportError(callback, ErrorCode.INVALID_PARAMETER, null);
			return;
		}
		StringBuilder url = new StringBuilder();
		// A negative damage is rejected before the saved data is parsed, so no request goes out.
		if (damage < 0) {
			ErrorReporter.reportError(callback, ErrorCode.INVALID_PARAMETER, null);
		} else {
			JSONObject playerSavedJson;
			url.append("/v1/raidboss/entity");
			try {
				// The text must be a JSON object; for example, "{}" is accepted but "[]" is
				// reported as INVALID_JSON_PARAMETER.
				playerSavedJson = new JSONObject(playerSavedData);
			} catch (JSONException e) {
				ErrorReporter.reportError(callback, ErrorCode.INVALID_JSON_PARAMETER, null);
				return;
			}
			JSONObject jsonBody = new JSONObject();
			try {
				jsonBody.put("entity_id", entityId);
				if (damage >= 0) {
					jsonBody.put("damage", damage);
				}
				jsonBody.put("attack_player_count", attackPlayerCount);
				jsonBody.put("effect_id", effectId);
				jsonBody.put("number_of_times", numberOfTimes);
				jsonBody.put("duration_seconds", durationSeconds);

				JSONArray namespacesForResponseJson = new JSONArray();
				// Array order is kept, so the server sees the namespaces in the order the caller
				// gave them.
				for (int i = 0; i < namespacesForResponse.length; i++) {
					namespacesForResponseJson.put(namespacesForResponse[i]);
				}
				jsonBody.put("namespaces_for_response", namespacesForResponseJson);

				JSONArray namespacesForSaveJson = new JSONArray();
				for (int i = 0; i < namespacesForSave.length; i++) {
					namespacesForSaveJson.put(namespacesForSave[i]);
				}
				jsonBody.put("namespaces_for_save", namespacesForSaveJson);
				jsonBody.put("player_saved_data", playerSavedJson);
			} catch (JSONException e) {
				ErrorReporter.reportError(callback, "Can't make JSON.");
				return;
			}
			SakashoRequest request = new SakashoRequest();
            request.apiPath = url.toString();
			// The same choice between method codes is used by notifyEntityReceived.
			request.httpMethod = usePut ? 2 : 4;
			request.requestBody = new CookedRequestBody(jsonBody.toString());
			CookedResponseDelegate delegate = new CookedResponseDelegate(callback);
			request.send(delegate);
		}
	}

	/**
	 * The namespaces are sent under the key "names", unlike the other methods here.
	 */
	public static void notifyEntityReceived(int entityId, String[] namespaces, String playerSavedData, boolean usePut, ResponseCallback callback) {
		try {
			Validator.validate(namespaces);
		} catch (IllegalArgumentException e) {
			ErrorReporter.reportError(callback, ErrorCode.INVALID_PARAMETER, null);
			return;
		}
		StringBuilder urlPath = new StringBuilder();
		urlPath.append("/v1/raidboss/entity/received");

		JSONObject playerSavedJson;
		try {
			playerSavedJson = new JSONObject(playerSavedData);
		} catch (JSONException e) {
			ErrorReporter.reportError(callback, ErrorCode.INVALID_JSON_PARAMETER, null);
			return;
		}

		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("entity_id", entityId);
			
			JSONArray namespacesJson = new JSONArray();
			for (int i = 0; i < namespaces.length; i++) {
				namespacesJson.put(namespaces[i]);
			}
			jsonBody.put("names", namespacesJson);
			jsonBody.put("player_saved_data", playerSavedJson);
		} catch (JSONException e) {
			ErrorReporter.reportError(callback, "Can't make JSON.");
			return;
		}

		SakashoRequest request = new SakashoRequest();
        request.apiPath = urlPath.toString();
		request.httpMethod = usePut ? 2 : 4;
		request.requestBody = new CookedRequestBody(jsonBody.toString());
		CookedResponseDelegate delegate = new CookedResponseDelegate(callback);
		request.send(delegate);
	}

	/**
	 * searchKey is validated like the namespaces, and a validation failure of either sends no
	 * request.
	 */
	public static void getEntityHelp(int entityId, int friendPlayerCount, int otherPlayerCount, String[] namespaces, String searchKey, int searchNumberFrom, int searchNumberTo, ResponseCallback callback) {
		try {
			Validator.validate(namespaces);
			Validator.validate(searchKey);
		} catch (IllegalArgumentException e) {
			ErrorReporter.reportError(callback, ErrorCode.INVALID_PARAMETER, null);
			return;
		}
		StringBuilder urlPath = new StringBuilder();
		urlPath.append("/v2/raidboss/entity/help");
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("entity_id", entityId);
			// A negative count leaves the key out of the body entirely.
			if (friendPlayerCount >= 0) {
				jsonBody.put("friend_player_count", friendPlayerCount);
			}
			if (otherPlayerCount >= 0) {
				jsonBody.put("other_player_count", otherPlayerCount);
			}
			JSONArray namespacesJson = new JSONArray();
			for (int i = 0; i < namespaces.length; i++) {
				namespacesJson.put(namespaces[i]);
			}
			jsonBody.put("namespaces", namespacesJson);
			// The search range is sent as given, with no check that from is at most to.
			jsonBody.put("search_key", searchKey);
			jsonBody.put("search_number_from", searchNumberFrom);
			jsonBody.put("search_number_to", searchNumberTo);
		} catch (JSONException e) {
			ErrorReporter.reportError(callback, "Can't make JSON.");
			return;
		}
		SakashoRequest request = new SakashoRequest();
        request.apiPath = urlPath.toString();
        request.httpMethod = 1;
		request.requestBody = new CookedRequestBody(jsonBody.toString());
		CookedResponseDelegate delegate = new CookedResponseDelegate(callback);
		request.send(delegate);
	}
}
