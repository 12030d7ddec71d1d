package jp.obtarel.sakasho.core;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.MessageQueueApi;
import unnamed.StringCodec;
import unnamed.JsonHelper;
import unnamed.Validator;
import unnamed.ErrorReporter;
import unnamed.ByteUtil;
import unnamed.ErrorCode2;

/**
 * Static entry points that each take a callback handle and a JSON options string, send one HTTP
 * request through SakashoRequest and return a request id. A callback of 0 or less gives id 0.
 * Parse errors anywhere in the outer try are reported to the delegate as "System error: Invalid
 * JSON" instead of being thrown.
 */
class PlatformBridge {
  public static int sakashoFriendGetFriends(final int callback, final String optUrl) {
    int reqId = 0;
    // The id is drawn before parsing, so a call with malformed JSON still consumes an id and the
    // failure is reported under that id.
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {

      // A null or malformed optUrl throws here and goes straight to the catch block, so no request
      // is sent.
      JSONObject json = new JSONObject(optUrl);
      // getInt throws when "page" or "ipp" is absent or not numeric, so both keys are required.
      // Their values are not range-checked here; for example page=2, ipp=20 yields
      // "/v1/friends?page=2&ipp=20".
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
      // These two statements build nothing that is used; the only observable effect of the catch
      // block is the failure callback below.
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(optUrl);

      // The delegate made in the try block is out of scope here, so a second one is built with the
      // same callback and id, and the failure reaches the same listener.
      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.failWithMessage(delegate, "System error: Invalid JSON");
    }

    return reqId;
  }

  public static int sakashoFriendSendFriendRequest(final int callback, final String optUrl) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(optUrl);
      int id = json.getInt("id");
      // getBoolean requires "autoAcception" to be present, so a missing flag fails as invalid JSON
      // rather than defaulting to false.
      boolean auto_acception = json.getBoolean("autoAcception");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      StringBuilder apiBuilder = new StringBuilder();
      // For id 42 with autoAcception true the path is
      // "/v1/friend_requests/42?auto_acception=true"; with false the query string is omitted
      // entirely.
      apiBuilder.append("/v1/friend_requests").append("/" + id);
      if (auto_acception) {
        apiBuilder.append("?auto_acception=true");
      }

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      // Method codes are plain ints read by SakashoRequest: this method uses 1, the
      // accept/refuse/block/unblock and set calls use 2, the delete calls use 3, and the
      // limit-and-save call picks between 2 and 4.
      request.httpMethod = 1;
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(optUrl);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.failWithMessage(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  public static int sakashoFriendGetReceivedRequests(final int callback, final String optUrl) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(optUrl);
      int page = json.getInt("page");
      int ipp = json.getInt("ipp");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);
      StringBuilder apiBuilder = new StringBuilder();
      apiBuilder.append("/v1/friend_requests/received_request");
      apiBuilder.append("?page=").append(page);
      apiBuilder.append("&ipp=").append(ipp);

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(optUrl);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.failWithMessage(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  public static int sakashoFriendGetSentRequests(final int callback, final String optUrl) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(optUrl);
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
      new StringBuilder("System error. Invalid JSON: ").append(optUrl);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.failWithMessage(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  public static int sakashoFriendAcceptFriendRequest(final int callback, final String optUrl) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(optUrl);
      int id = json.getInt("id");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      StringBuilder apiBuilder = new StringBuilder();
      // The id is inserted without validation, so a negative id from the JSON still produces a
      // path such as "/v1/friend_requests/-5/acception".
      apiBuilder.append("/v1/friend_requests").append("/" + id).append("/acception");

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      request.httpMethod = 2;
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(optUrl);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.failWithMessage(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  public static int sakashoFriendRefuseFriendRequest(final int callback, final String optUrl) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(optUrl);
      int id = json.getInt("id");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      StringBuilder apiBuilder = new StringBuilder();
      apiBuilder.append("/v1/friend_requests").append("/" + id).append("/refusal");

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      request.httpMethod = 2;
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(optUrl);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.failWithMessage(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  public static int sakashoFriendBlockFriendRequest(final int callback, final String optUrl) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(optUrl);
      int id = json.getInt("id");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      StringBuilder apiBuilder = new StringBuilder();
      apiBuilder.append("/v1/friend_requests").append("/" + id).append("/block");

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      request.httpMethod = 2;
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(optUrl);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.failWithMessage(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  public static int sakashoFriendUnblockFriendRequest(final int callback, final String optUrl) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(optUrl);
      int id = json.getInt("id");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      StringBuilder apiBuilder = new StringBuilder();
      apiBuilder.append("/v1/friend_requests").append("/" + id).append("/unblock");

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      request.httpMethod = 2;
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(optUrl);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.failWithMessage(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  public static int sakashoFriendDeleteFriendRequest(final int callback, final String optUrl) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(optUrl);
      int id = json.getInt("id");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      StringBuilder apiBuilder = new StringBuilder();
      // The delete calls append the id after a trailing slash instead of concatenating "/" + id;
      // both forms give the same path, for example "/v1/friend_requests/7".
      apiBuilder.append("/v1/friend_requests/").append(id);

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      request.httpMethod = 3;
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(optUrl);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.failWithMessage(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  public static int sakashoFriendDeleteFriend(final int callback, final String optUrl) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(optUrl);
      int id = json.getInt("id");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      StringBuilder apiBuilder = new StringBuilder();
      apiBuilder.append("/v1/friends/").append(id);

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      request.httpMethod = 3;
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(optUrl);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.failWithMessage(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  public static int sakashoFriendSetFriendsLimit(final int callback, final String optUrl) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(optUrl);
      int friend_limit = json.getInt("friendLimit");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      StringBuilder apiBuilder = new StringBuilder();
      apiBuilder.append("/v1/friends/limit");

      JSONObject bodyJson = new JSONObject();
      // This inner catch returns early with the exception message, so the outer generic "Invalid
      // JSON" message is not used for body-building errors.
      try {
        bodyJson.put("friend_limit", friend_limit);
      } catch (JSONException e) {
        ErrorReporter.failWithMessage(delegate, e.getMessage());
        return reqId;
      }

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      request.httpMethod = 2;
      request.requestBody = new CookedRequestBody(bodyJson.toString());
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(optUrl);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.failWithMessage(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  public static int sakashoFriendGetFriendsLimit(final int callback, final String optUrl) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    // No parsing is done, so optUrl is ignored and this method cannot fail before send.
    final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

    StringBuilder apiBuilder = new StringBuilder();
    apiBuilder.append("/v1/friends/limit");

    SakashoRequest request = new SakashoRequest();
    request.apiPath = apiBuilder.toString();
    request.send(new CookedResponseDelegate(delegate));
    return reqId;
  }

  public static int sakashoFriendGetBlockedRequests(final int callback, final String optUrl) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(optUrl);
      int page = json.getInt("page");
      int ipp = json.getInt("ipp");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);
      StringBuilder apiBuilder = new StringBuilder();
      apiBuilder.append("/v1/friend_requests/blocked_request");
      apiBuilder.append("?page=").append(page);
      apiBuilder.append("&ipp=").append(ipp);

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(optUrl);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.failWithMessage(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  public static int sakashoFriendSetFriendsFavoriteValue(final int callback, final String optUrl) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(optUrl);
      // optJSONArray returns null when "playerIds" is absent or not an array; in that case the ids
      // fall back to an empty array below instead of failing.
      JSONArray playerIdsJson = json.optJSONArray("playerIds");
      int[] playerIds = null;
      if (playerIdsJson != null) {
        playerIds = new int[playerIdsJson.length()];
        for (int i = 0; i < playerIds.length; i++) {
          // getInt throws for a non-numeric element, which lands in the outer catch as invalid
          // JSON.
          playerIds[i] = playerIdsJson.getInt(i);
        }
      }
      // "favorite" is read after the ids, so a missing favorite fails even when the ids parsed
      // correctly.
      int favorite = json.getInt("favorite");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      // A missing ids array becomes an empty one before validation, so Validator.checkIds sees an
      // empty array, not null, in this method.
      if (playerIds == null) playerIds = new int[0];

      StringBuilder apiBuilder = new StringBuilder();
      try {
        // Validation runs before any path text is appended, and a rejected list returns
        // INVALID_ARGUMENT without sending a request.
        Validator.checkIds(playerIds);
      } catch (IllegalArgumentException e) {
        ErrorReporter.failWithCode(delegate, ErrorCode2.INVALID_ARGUMENT, null);
        return reqId;
      }
      apiBuilder.append("/v1/friends");
      // Ids are comma-joined into one path segment; for example ids {3, 8} with favorite 1 give
      // "/v1/friends/3,8/favorite" and body {"favorite":1}.
      apiBuilder.append("/").append(ByteUtil.join(playerIds, ","));
      apiBuilder.append("/favorite");

      JSONObject bodyJson = new JSONObject();
      try {
        bodyJson.put("favorite", favorite);
      } catch (JSONException e) {
        ErrorReporter.failWithMessage(delegate, e.getMessage());
        return reqId;
      }

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      request.httpMethod = 2;
      request.requestBody = new CookedRequestBody(bodyJson.toString());
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(optUrl);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.failWithMessage(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  public static int sakashoFriendRefuseFriendsRequest(final int callback, final String optUrl) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(optUrl);
      // The key here is "player_ids" (snake case), unlike "playerIds" in the favorite call.
      // Missing ids stay null and are passed to checkIds as null.
      JSONArray playerIdsJson = json.optJSONArray("player_ids");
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
        Validator.checkIds(playerIds);
      } catch (IllegalArgumentException e) {
        ErrorReporter.failWithCode(delegate, ErrorCode2.INVALID_ARGUMENT, null);
        return reqId;
      }
      apiBuilder.append("/v1/friend_requests");
      // The comma-joined ids form one segment, for example {4, 9} gives
      // "/v1/friend_requests/4,9/refusal". This call sends no request body.
      apiBuilder.append("/").append(ByteUtil.join(playerIds, ","));
      apiBuilder.append("/refusal");

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      request.httpMethod = 2;
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(optUrl);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.failWithMessage(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  public static int sakashoFriendSetFriendsLimitAndSave(final int callback, final String optUrl) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(optUrl);
      JSONArray namesJson = json.optJSONArray("names");
      String[] names = null;
      if (namesJson != null) {
        names = new String[namesJson.length()];
        for (int i = 0; i < names.length; i++) {
          names[i] = namesJson.getString(i);
        }
      }
      // playerData may be absent and stay null. The JSONObject constructor below then fails, and
      // that failure is reported as INVALID_PLAYER_DATA, not as invalid JSON.
      String playerData = JsonHelper.optStringOr(json, "playerData", null);
      // "replace" selects the HTTP method at the send step: true uses code 2, false uses code 4.
      boolean set = json.getBoolean("replace");
      int friend_limit = json.getInt("limit");

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      try {
        // Names are checked before the path is built, and a rejection returns INVALID_ARGUMENT
        // with no request sent.
        Validator.checkNames(names);
      } catch (IllegalArgumentException e) {
        ErrorReporter.failWithCode(delegate, ErrorCode2.INVALID_ARGUMENT, null);
        return reqId;
      }

      StringBuilder apiBuilder = new StringBuilder();
      // Each name is URL-encoded, then joined with commas, so names containing reserved characters
      // cannot split the path.
      apiBuilder.append("/v1/player/").append(StringCodec.joinUrlEncoded(names, ","));
      // The query flag dont_delete=true is always appended, whatever the value of "replace" is.
      apiBuilder.append("/friends/limit").append("?dont_delete=true");

      JSONObject playerSaveData;
      try {
        // The player data must be a JSON object in string form. It is embedded as a nested object,
        // not as a string, under "player_saved_data".
        playerSaveData = new JSONObject(playerData);
      } catch (JSONException e) {
        ErrorReporter.failWithCode(delegate, ErrorCode2.INVALID_PLAYER_DATA, null);
        return reqId;
      }

      JSONObject bodyJson = new JSONObject();
      try {
        // For limit 50 the body becomes {"friend_limit":50,"player_saved_data":{...}}.
        bodyJson.put("friend_limit", friend_limit);
        bodyJson.put("player_saved_data", playerSaveData);
      } catch (JSONException e) {
        ErrorReporter.failWithMessage(delegate, e.getMessage());
        return reqId;
      }

      SakashoRequest request = new SakashoRequest();
      request.apiPath = apiBuilder.toString();
      request.httpMethod = (set ? 2 : 4);
      request.requestBody = new CookedRequestBody(bodyJson.toString());
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(optUrl);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.failWithMessage(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  public static int sakashoInviteCodeGetInviteCode(final int callback, final String optUrl) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    // No parsing is done here either; optUrl is ignored and the call always sends a request.
    final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

    SakashoRequest request = new SakashoRequest();
    request.apiPath = "/v1/invite_code";
    request.send(new CookedResponseDelegate(delegate));
    return reqId;
  }

  public static int sakashoInviteCodeUseInviteCode(final int callback, final String optUrl) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(optUrl);
      // A missing inviteCode leaves the value null. With org.json, putting null removes the key,
      // so the body is then "{}".
      String inviteCode = JsonHelper.optStringOr(json, "inviteCode", null);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      JSONObject bodyJson = new JSONObject();
      try {
        bodyJson.put("invite_code", inviteCode);
      } catch (JSONException e) {
        // This path reports the fixed text "System error" rather than the exception message,
        // unlike the other body-building catches.
        ErrorReporter.failWithMessage(delegate, "System error");
        return reqId;
      }

      SakashoRequest request = new SakashoRequest();
      request.apiPath = "/v1/invite_code";
      request.httpMethod = 2;
      request.requestBody = new CookedRequestBody(bodyJson.toString());
      request.send(new CookedResponseDelegate(delegate));
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(optUrl);

      final PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.failWithMessage(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  public static int sakashoMessageQueueDeleteMessageQueues(int callback, String optUrl) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(optUrl);
      // A missing "ids" array is passed on as null. Validation and path building are left to
      // MessageQueueApi.
      JSONArray ids = json.optJSONArray("ids");
      int[] ids2 = null;
      if (ids != null) {
        ids2 = new int[ids.length()];
        for (int i = 0; i < ids2.length; i++) {
          ids2[i] = ids.getInt(i);
        }
      }

      PlatformDelegate delegate = new PlatformDelegate(callback, reqId);
      MessageQueueApi.deleteMessageQueues(ids2, delegate);
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(optUrl);

      PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.failWithMessage(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }

  public static int sakashoMessageQueueDeleteMessageQueuesAndSave(
      int callback, String optUrl) {
    int reqId = 0;
    if (callback > 0) {
      reqId = SakashoSystem.nextRequestId();
    }

    try {
      JSONObject json = new JSONObject(optUrl);

      // Each list is optional and independently stays null when absent; only a malformed element
      // throws.
      JSONArray ids = json.optJSONArray("ids");
      int[] ids2 = null;
      if (ids != null) {
        ids2 = new int[ids.length()];
        for (int i = 0; i < ids2.length; i++) {
          ids2[i] = ids.getInt(i);
        }
      }

      JSONArray names = json.optJSONArray("names");
      String[] names2 = null;
      if (names != null) {
        names2 = new String[names.length()];
        for (int i = 0; i < names2.length; i++) {
          names2[i] = names.getString(i);
        }
      }

      // The save data and token are forwarded as raw strings, possibly null, without being parsed
      // here.
      String playerSaveData = JsonHelper.optStringOr(json, "playerSaveData", null);
      String token = JsonHelper.optStringOr(json, "token", null);

      PlatformDelegate delegate = new PlatformDelegate(callback, reqId);
      MessageQueueApi.deleteMessageQueuesAndSave(ids2, names2, playerSaveData, token, delegate);
    } catch (Exception e) {
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(optUrl);

      PlatformDelegate delegate = new PlatformDelegate(callback, reqId);

      ErrorReporter.failWithMessage(delegate, "System error: Invalid JSON");
    }
    return reqId;
  }
}
