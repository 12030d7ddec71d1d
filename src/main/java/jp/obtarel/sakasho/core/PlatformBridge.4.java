package jp.obtarel.sakasho.core;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import unnamed.ErrorReporter;
import unnamed.FacebookLinkApi;
import unnamed.JsonHelper;
import unnamed.LogEntry;
import unnamed.LogSender;
import unnamed.MessageQueueApi;
import unnamed.PassphraseApi;
import unnamed.RankingApi;
import unnamed.RegularRankingApi;
import unnamed.SakashoAuthApi;

/**
 * 各種Platform API呼出しコードを集約したcore専用のクラス.
 */
class PlatformBridge {

  /**
   * メッセージボックス用メッセージ一覧取得APIを呼び出す.
   */
  public static int sakashoMessageQueueGetMessageQueues(int callbackId, String json) {
    // A request id is drawn only when the caller supplied a positive callbackId; with 0 or less it
    // stays 0, so a caller that wants no callback gets 0 back and no counter value is used up.
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);
      // "label" is optional and stays null when absent, while "ipp" is required and getInt throws
      // if it is missing or not numeric.
      Integer label = JsonHelper.getIntegerOrNull(request, "label");
      int ipp = request.getInt("ipp");
      PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

      // The query is assembled by hand because this call goes straight to SakashoRequest rather
      // than through an Api helper; for ipp 20 and label 3 the path is
      // "/v1/message_queues?ipp=20&label=3".
      final StringBuilder apiPath = new StringBuilder();
      apiPath.append("/v1/message_queues");
      apiPath.append("?ipp=").append(ipp);
      // The label parameter is omitted entirely when it is absent, rather than being sent empty.
      if (label != null) {
        apiPath.append("&label=").append(label);
      }

      SakashoRequest req = new SakashoRequest();
      req.apiPath = apiPath.toString();
      // The plain PlatformDelegate is wrapped in a CookedResponseDelegate before being given to
      // the request.
      req.send(new CookedResponseDelegate(delegate));

    } catch (Exception e) {
      // The logger is fetched and the message is built, but neither is passed anywhere, so nothing
      // is logged from here; the report below is the only visible effect of a parse failure.
      SakashoSystem.getLogger();
      new StringBuilder("System error. Invalid JSON: ").append(json);
      // Any exception in the try block lands here, including a missing "ipp" or a non-numeric
      // value, not only malformed JSON, and every such case is reported to the caller as "Invalid
      // JSON" under the same requestId that is returned.
      ErrorReporter.reportError(new PlatformDelegate(callbackId, requestId),
          "System error: Invalid JSON");
    }
    // The id is returned even after a failure, so the caller can match the error callback to this
    // call.
    return requestId;
  }

  /**
   * メッセージボックスにメッセージを送信APIを呼び出す.
   */
  public static int sakashoMessageQueueSendMessageQueues(int callbackId, String json) {
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);

      // JSONオブジェクトからパラメータを取り出す
      JSONArray targetArray = request.optJSONArray("playerIds");
      // A missing "playerIds" array is passed on as null, while an empty array becomes a
      // zero-length int array, so the two cases stay distinct for MessageQueueApi.
      int[] playerIds = null;
      if (targetArray != null) {
        playerIds = new int[targetArray.length()];
        for (int i = 0; i < playerIds.length; i++) {
          // getInt throws on a non-numeric element, which sends the whole call to the catch block;
          // no partial array is ever sent.
          playerIds[i] = targetArray.getInt(i);
        }
      }

      String message = JsonHelper.optStringOr(request, "message", null);

      Integer label = JsonHelper.getIntegerOrNull(request, "label");
      String expiredAt = JsonHelper.optStringOr(request, "expiredAt", null);
      // "serverDeleteFlag" is required; getBoolean throws if it is absent, unlike the optional
      // string fields above.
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
      // As with playerIds, a missing "names" array stays null and an empty one becomes a
      // zero-length array.
      String[] names = null;
      if (namesArray != null) {
        names = new String[namesArray.length()];
        for (int i = 0; i < names.length; i++) {
          names[i] = namesArray.getString(i);
        }
      }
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
    // The json argument is ignored here, so this call cannot fail on bad input and never reaches
    // ErrorReporter.
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    FacebookLinkApi.unlinkFacebook(new PlatformDelegate(callbackId, requestId));
    return requestId;
  }

  /**
   * facebook連携状態取得APIを呼び出す.
   */
  public static int sakashoFacebookGetFacebookLinkageStatus(int callbackId, String json) {
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    FacebookLinkApi.getLinkageStatus(new PlatformDelegate(callbackId, requestId));

    return requestId;
  }

  /**
   * Facebookアカウントを連携APIを呼び出す.
   */
  public static int sakashoFacebookLinkWithFacebook(int callbackId, String json) {
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);

      // JSONオブジェクトからパラメータを取り出す
      String accessToken = JsonHelper.optStringOr(request, "accessToken", null);
      // "accessToken" may be null, but "isOverwritable" must be present or the call ends in the
      // catch block.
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
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    // No parameters are read from json, so no parse error can occur for this call.
    RankingApi.getRankings(new PlatformDelegate(callbackId, requestId));
    return requestId;
  }

  /**
   * ランキングレコード取得APIを呼び出す.
   */
  public static int sakashoRankingGetRankingRecord(int callbackId, String json) {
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
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);
      int id = request.getInt("id");
      // All four values are required integers; a missing one aborts the call before RankingApi is
      // reached.
      int type = request.getInt("type");
      int from = request.getInt("from");
      int to = request.getInt("to");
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
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);
      int id = request.getInt("id");
      int type = request.getInt("type");
      int page = request.getInt("page");
      int ipp = request.getInt("ipp");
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
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);
      int id = request.getInt("id");
      // The score is read as a double, so both integer and fractional JSON numbers are accepted.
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
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);
      int id = request.getInt("id");
      RankingApi.getRewards(id, new PlatformDelegate(callbackId, requestId));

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
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);

      // JSONオブジェクトからパラメータを取り出す
      JSONArray targetArray = request.optJSONArray("keys");
      // A missing "keys" array is forwarded as null; an empty array is forwarded as a zero-length
      // array.
      String[] keys = null;
      if (targetArray != null) {
        keys = new String[targetArray.length()];
        for (int i = 0; i < keys.length; i++) {
          keys[i] = targetArray.getString(i);
        }
      }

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
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);
      String categoryId = JsonHelper.optStringOr(request, "categoryId", null);
      // The sort order is a required integer, while "categoryId" may be null.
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
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);
      String categoryId = JsonHelper.optStringOr(request, "categoryId", null);
      String targetId = JsonHelper.optStringOr(request, "targetId", null);
      int from = request.getInt("from");
      int to = request.getInt("to");
      // "playerId" is optional and is passed as a null Integer when absent, unlike "from" and
      // "to", which are required.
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
    // Logout takes no callback and draws no request id, so this always returns 0 and the caller
    // gets no completion notice.
    SakashoAuthApi.logout();
    return 0;
  }

  /**
   * これはデバック用のAPIです. デバイス名保存APIを呼び出す.
   */
  public static int sakashoUserTokenSetDeviceName(int callbackId, String json) {
    // Outside a debug build this does nothing at all and still returns 0.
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
        // No request id is drawn in this method, so the error is reported with requestId 0.
        ErrorReporter.reportError(new PlatformDelegate(callbackId, 0), "System error: Invalid JSON");
      }
    }
    return 0;
  }

  /**
   * これはデバック用のAPIです. ユーザートークン保存APIを呼び出す.
   */
  public static int sakashoUserTokenSetUserToken(int callbackId, String json) {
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
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    // The request id is drawn before the debug check, so a non-debug build still returns a nonzero
    // id when callbackId is positive, even though no request is sent and no callback follows.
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
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);

      // JSONオブジェクトからパラメータを取り出す
      String accessToken = JsonHelper.optStringOr(request, "accessToken", null);
      // "keepOtherPlayerDevices" is required in every login variant; only the token or passphrase
      // strings may be null.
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
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);

      // JSONオブジェクトからパラメータを取り出す
      int originalPlayerId = request.getInt("originalPlayerId");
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
   * Only "keepOtherPlayerDevices" is read from json; it is required, and a missing value is
   * reported as an error.
   */
  public static int sakashoUserTokenCreatePlayerFromTwitter(int callbackId, String json) {
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);

      // JSONオブジェクトからパラメータを取り出す
      boolean keepOtherPlayerDevices = request.getBoolean("keepOtherPlayerDevices");

      SakashoAuthApi.loginWithTwitter(keepOtherPlayerDevices,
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
   * This reads the same single required flag as the Twitter login and hands it to the Line login.
   */
  public static int sakashoUserTokenCreatePlayerFromLine(int callbackId, String json) {
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);

      // JSONオブジェクトからパラメータを取り出す
      boolean keepOtherPlayerDevices = request.getBoolean("keepOtherPlayerDevices");

      SakashoAuthApi.loginWithLine(keepOtherPlayerDevices,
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
   * This is the Facebook login that takes no access token, unlike
   * sakashoUserTokenCreatePlayerFromFacebookToken.
   */
  public static int sakashoUserTokenCreatePlayerFromFacebook(int callbackId, String json) {
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);

      // JSONオブジェクトからパラメータを取り出す
      boolean keepOtherPlayerDevices = request.getBoolean("keepOtherPlayerDevices");

      SakashoAuthApi.loginWithFacebook(keepOtherPlayerDevices,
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
    int requestId = callbackId > 0 ? SakashoSystem.nextRequestId() : 0;
    try {
      JSONObject request = new JSONObject(json);

      // JSONオブジェクトからパラメータを取り出す
      JSONArray targetArray = request.optJSONArray("logData");
      LogEntry[] logData = null;
      // A missing "logData" array is forwarded as null.
      if (targetArray != null) {
        logData = new LogEntry[targetArray.length()];
        for (int i = 0; i < logData.length; i++) {
          LogEntry entry = new LogEntry();
          // Each element must be a JSON object; a number or string element throws, and then the
          // whole batch is dropped and reported as an error.
          JSONObject entryJson = targetArray.getJSONObject(i);
          // "label" and "jsonData" are optional in each entry and stay null when absent.
          entry.label = JsonHelper.optStringOr(entryJson, "label", null);
          entry.jsonData = JsonHelper.optStringOr(entryJson, "jsonData", null);
          logData[i] = entry;
        }
      }
      // "useNewEndpoint" is read after the entries, so a bad entry is reported before a missing
      // flag would be.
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
}
