package jp.obtarel.sakasho.core;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.PlayerBlacklist;
import unnamed.PlayerCounters;
import unnamed.PlayerCounterCriteria;
import unnamed.PlayerCounterUpdate;
import unnamed.NormalLotApi;
import unnamed.VotingApi;
import unnamed.GameServerLinkage;
import unnamed.MasterGroupRequests;
import unnamed.BbsApi;
import unnamed.JsonHelper;
import unnamed.Validator;
import unnamed.ErrorReporter;
import unnamed.ErrorCode2;

// Entry points for BBS threads and comments, game server linkage,
// normal lot products, player counters, master groups, player blacklists,
// voting and guilds.
class PlatformBridge {
    /**
     * Every entry point follows one pattern: a fresh request id is taken only when senderId is
     * positive, otherwise 0 is returned, and that same id is handed to the delegate so the caller
     * can match the later callback to this call.
     */
    public static int sakashoBbsMarkThreadComment(int senderId, String jsonStr) {
        // The id is drawn before parsing, so a call whose JSON fails still uses up one id and
        // reports its error under it.
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // All three keys are required; getInt also accepts a numeric string such as "7", but a
            // missing key or a non-numeric value throws and nothing is sent.
            BbsApi.addMark(jsonObj.getInt("threadId"), jsonObj.getInt("commentIndex"), jsonObj.getInt("markType"), new PlatformDelegate(senderId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            // A new delegate is built with the same senderId and requestId, so the error reaches
            // the caller under the id this method returns.
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoBbsUnmarkThreadComment(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Takes the same three required keys as marking a comment.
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
            // Only "threadId" is read; any other keys in the JSON are ignored.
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
            // Needs both "threadId" and "commentIndex".
            BbsApi.deleteComment(jsonObj.getInt("threadId"), jsonObj.getInt("commentIndex"), new PlatformDelegate(senderId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * jsonStr is never read here, so this call cannot fail on bad JSON and needs no error path.
     */
    public static int sakashoGameServerLinkageGetLinkagePlayerToken(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        GameServerLinkage.requestPlayerToken(new PlatformDelegate(senderId, requestId));
        return requestId;
    }

    public static int sakashoNormalLotProductGetNormalLotItems(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Both "productId" and "quantity" are required ints.
            NormalLotApi.getNormalLotItems(jsonObj.getInt("productId"), jsonObj.getInt("quantity"), new PlatformDelegate(senderId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * "label" is optional and passes null when absent, while "page" and "ipp" are required.
     */
    public static int sakashoPlayerCounterGetPlayerCounterMasters(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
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

            // An absent name becomes null rather than failing the call.
            String playerCounterMasterName = JsonHelper.optStringOr(jsonObj, "playerCounterMasterName", null);

            // optJSONArray gives null both when the key is missing and when its value is not an
            // array, so null is passed on in either case.
            JSONArray playerIdsJsonArray = jsonObj.optJSONArray("playerIds");
            int[] playerIds = null;
            if (playerIdsJsonArray != null){
                playerIds = new int[playerIdsJsonArray.length()];
                // If any element is not an int, the exception stops the whole call and no request
                // is made, even when the other ids are valid; an empty array passes on as a
                // zero-length array.
                for (int i=0; i<playerIds.length; i++){
                    playerIds[i] = playerIdsJsonArray.getInt(i);
                }
            }


            PlayerCounters.getPlayerCounters(playerCounterMasterName, playerIds, new PlatformDelegate(senderId, requestId));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;

    }

    /**
     * "playerId" and "countDelta" are required, and the master name is optional.
     */
    public static int sakashoPlayerCounterUpdatePlayerCounter(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            String playerCounterMasterName = JsonHelper.optStringOr(jsonObj, "playerCounterMasterName", null);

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

            // A missing or non-array "criteria" passes null on to getPlayersCounters.
            JSONArray criteriaJsonArray = jsonObj.optJSONArray("criteria");
            PlayerCounterCriteria[] criterias = null;
            if (criteriaJsonArray != null){
                criterias = new PlayerCounterCriteria[criteriaJsonArray.length()];
                for (int i=0; i<criterias.length; i++){
                    PlayerCounterCriteria criteria = new PlayerCounterCriteria();
                    // Each element has to be a JSON object; one bad element aborts the whole batch
                    // through the outer catch.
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

            // A missing or non-array "playerCounterInfo" passes null on.
            JSONArray playerCounterInfoJsonArray = jsonObj.optJSONArray("playerCounterInfo");
            PlayerCounterUpdate[] playerCounters = null;
            if (playerCounterInfoJsonArray != null){
                playerCounters = new PlayerCounterUpdate[playerCounterInfoJsonArray.length()];
                for (int i=0; i<playerCounters.length; i++){
                    // Each entry needs "playerId" and "countDelta" as ints, while its master name
                    // may be absent and becomes null.
                    PlayerCounterUpdate criteria = new PlayerCounterUpdate();
                    JSONObject json = playerCounterInfoJsonArray.getJSONObject(i);
                    criteria.playerId = json.getInt("playerId");
                    criteria.playerCounterMasterName = JsonHelper.optStringOr(json, "playerCounterMasterName", null);
                    criteria.countDelta = json.getInt("countDelta");

                    playerCounters[i] = criteria;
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

    /**
     * jsonStr is not read, so this call has no error path.
     */
    public static int sakashoMasterGroupGetMasterGroups(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        MasterGroupRequests.getMasterGroups(new PlatformDelegate(senderId, requestId));
        return requestId;
    }

    public static int sakashoMasterGroupGetMasterGroupRecords(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // A missing or non-array "masterGroupNames" passes null on. getString on an element
            // that is not a string throws, which aborts the call.
            JSONArray masterGroupNamesJsonArray = jsonObj.optJSONArray("masterGroupNames");
            String[] masterGroupNames = null;
			if (masterGroupNamesJsonArray != null){
				masterGroupNames = new String[masterGroupNamesJsonArray.length()];
				for (int i=0; i<masterGroupNames.length; i++){
					masterGroupNames[i] = masterGroupNamesJsonArray.getString(i);
				}
			}
            MasterGroupRequests.getMasterGroupsByIds(masterGroupNames, new PlatformDelegate(senderId, requestId));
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
            // Paging values "page" and "ipp" are both required.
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
            // Only "playerId" is read.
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
            // This checks the reverse direction of isBlacklisted, using the same single "playerId"
            // key.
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
            // A missing or non-array "playerIds" passes null on; one non-int element aborts the
            // call before anything is sent.
            JSONArray playerIdsJsonArray = jsonObj.optJSONArray("playerIds");
            int[] playerIds = null;
			if (playerIdsJsonArray != null){
				playerIds = new int[playerIdsJsonArray.length()];
				for (int i=0; i<playerIds.length; i++){
					playerIds[i] = playerIdsJsonArray.getInt(i);
				}
			}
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
            // Parsed the same way as when adding, so null, empty and bad-element inputs behave
            // alike.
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

    /**
     * jsonStr is ignored here.
     */
    public static int sakashoVotingGetActiveSchedules(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        VotingApi.getVotingSchedules(new PlatformDelegate(senderId, requestId));
        return requestId;
    }

    public static int sakashoVotingGetActiveSchedulesByKeys(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // A missing or non-array "uniqueKeys" passes null on.
            JSONArray uniqueKeysJsonArray = jsonObj.optJSONArray("uniqueKeys");
            String[] uniqueKeys = null;
			if (uniqueKeysJsonArray != null){
				uniqueKeys = new String[uniqueKeysJsonArray.length()];
				for (int i=0; i<uniqueKeys.length; i++){
					uniqueKeys[i] = uniqueKeysJsonArray.getString(i);
				}
			}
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
            // Both times are read as ints, so they must fit in a signed 32-bit value; a larger
            // number makes the call fail here.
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

            // Both keys may be absent and then pass on as null. "currencyId" and "numOfVotes" are
            // required.
            String uniqueKey = JsonHelper.optStringOr(jsonObj, "uniqueKey", null);
            String boxKey = JsonHelper.optStringOr(jsonObj, "boxKey", null);
            int currencyId = jsonObj.getInt("currencyId");
            int numOfVotes = jsonObj.getInt("numOfVotes");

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

            // An absent "uniqueKey" passes on as null.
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
            // This reads the key "guildId".
            int guild_id = jsonObj.getInt("guildId");
            PlatformDelegate delegate = new PlatformDelegate(senderId, requestId);
            SakashoRequest request = new SakashoRequest();
            // The id is appended as a path segment, for example guildId 42 gives "/v1/guild/42".
            request.path = "/v1/guild" + "/" + guild_id;
            request.method = 0;
            // The raw response is wrapped so the caller's delegate receives it through
            // CookedResponseDelegate.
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
            // This reads the key "guild_id", not "guildId"; the id is appended as in
            // "/v1/guild/request/42".
            int guild_id = jsonObj.getInt("guild_id");
            PlatformDelegate delegate = new PlatformDelegate(senderId, requestId);
            SakashoRequest request = new SakashoRequest();
            request.path = "/v1/guild/request" + "/" + guild_id;
            request.method = 1;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * jsonStr is not read, and no guild id is sent because the path has no id segment.
     */
    public static int sakashoGuildDeleteGuildRequest(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        PlatformDelegate delegate = new PlatformDelegate(senderId, requestId);
        SakashoRequest request = new SakashoRequest();
        request.path = "/v1/guild/request";
        request.method = 3;
        request.send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    /**
     * "policyId" and "autoAccept" are required; "name" and "description" are optional when parsed
     * but are then checked by Validator.
     */
    public static int sakashoGuildCreateGuild(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            String guild_name = JsonHelper.optStringOr(jsonObj, "name", null);
            String guild_description = JsonHelper.optStringOr(jsonObj, "description", null);
            int guild_policy_id = jsonObj.getInt("policyId");
            boolean guild_auto_accept = jsonObj.getBoolean("autoAccept");
            PlatformDelegate delegate = new PlatformDelegate(senderId, requestId);
            // Validation runs before any request is built, so on an IllegalArgumentException
            // nothing is sent and the caller receives INVALID_ARGUMENT under the returned id.
            try {
                Validator.validate(guild_name);
                Validator.validate(guild_description);
            }catch (IllegalArgumentException iae){
                ErrorReporter.reportErrorCode(delegate, ErrorCode2.INVALID_ARGUMENT, null);
                // The early return skips the outer catch, so this failure is reported only once.
                return requestId;
            }

            // Keys are renamed to the snake_case names used in the request body. With org.json,
            // putting a null name or description removes that key instead of sending null.
            JSONObject jsonRequest = new JSONObject();
            try {
                jsonRequest.put("name", guild_name);
                jsonRequest.put("description", guild_description);
                jsonRequest.put("policy_id", guild_policy_id);
                jsonRequest.put("auto_accept", guild_auto_accept);
            } catch (JSONException e) {
                ErrorReporter.reportError(delegate, "Can't make JSON.");
                return requestId;
            }

            SakashoRequest request = new SakashoRequest();
            request.path = "/v1/guild";
            request.method = 1;
            // The body is the compact JSON text of jsonRequest.
            request.requestBody = new CookedRequestBody(jsonRequest.toString());
            request.send(new CookedResponseDelegate(delegate));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            ErrorReporter.reportError(new PlatformDelegate(senderId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * jsonStr is ignored, and the request carries no body.
     */
    public static int sakashoGuildClaimGuildPoint(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        PlatformDelegate delegate = new PlatformDelegate(senderId, requestId);
        SakashoRequest request = new SakashoRequest();
        request.path = "/v1/guild/claim_point";
        request.method = 1;
        request.send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    /**
     * Takes no input; jsonStr is not read.
     */
    public static int sakashoGuildGetMyGuildStatus(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        PlatformDelegate delegate = new PlatformDelegate(senderId, requestId);
        SakashoRequest request = new SakashoRequest();
        request.path = "/v1/guild/me/status";
        request.method = 0;
        request.send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    /**
     * Takes no input; jsonStr is not read.
     */
    public static int sakashoGuildGetGuildPolicyRecords(int senderId, String jsonStr) {
        int requestId = (senderId > 0 ? SakashoSystem.nextRequestId() : 0);
        PlatformDelegate delegate = new PlatformDelegate(senderId, requestId);
        SakashoRequest request = new SakashoRequest();
        request.path = "/v1/guild/policies";
        request.method = 0;
        request.send(new CookedResponseDelegate(delegate));
        return requestId;
    }
}
