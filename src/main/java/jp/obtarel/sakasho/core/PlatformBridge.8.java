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
import unnamed.GuildMemberOrderApi;
import unnamed.JsonHelper;
import unnamed.StringCodec;
import unnamed.Validator;

/**
 * Static entry points that turn a JSON parameter string into a guild API request. Each returns a
 * request id that is 0 when callbackId is 0 or negative, and a positive id otherwise, so the
 * caller can match the later callback.
 */
class PlatformBridge {

    /**
     * GET on the member list of the guild named by "guildId". A missing or non-integer "guildId"
     * fails through the catch below rather than sending a request.
     */
    public static int sakashoGuildGetGuildMembers(int callbackId, String parameterJson) {
        // Stays 0 when no callback is wanted, so no id is consumed and the same 0 goes into the
        // delegate and the return value.
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            final JSONObject json = new JSONObject(parameterJson);
            final int guildId = json.getInt("guildId");

            final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            // make uri
            final String idPath = "/" + guildId;

            // httpMethod is a numeric code. Across these methods 0 is used for reads, 1 for
            // actions, 2 for full updates and 3 for member removal.
            final SakashoRequest request = new SakashoRequest();
            request.apiPath = "/v1/guild" + idPath + "/members";
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(parameterJson);
            // A fresh delegate is built from the same callbackId and requestId, because the one in
            // the try block may not exist yet when parsing fails.
            ErrorReporter.failWithMessage(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        // Returned even after a reported failure, so the caller always receives the id that its
        // callback will carry.
        return requestId;
    }

    /**
     * POST that donates the integer "point" to the caller's own guild. No guild id is sent, so the
     * server resolves the guild from the session.
     */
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
            final int point = json.getInt("point");
            delegate = new PlatformDelegate(callbackId, requestId);
            uri = new StringBuilder();
            uri.append("/v1/guild" + "/donate_point");
            final JSONObject entity = new JSONObject();
            // A JSONException while building the body is reported as "Can't make JSON." rather
            // than as invalid input. The early return skips sending but still hands back the id.
            try {
                entity.put("point", point);
            } catch (JSONException e) {
                ErrorReporter.failWithMessage(delegate, "Can't make JSON.");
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
            ErrorReporter.failWithMessage(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * POST leaving the caller's guild. There is no parsing and no try block, so parameterJson is
     * ignored, and any exception from send propagates to the caller instead of reaching the
     * delegate.
     */
    public static int sakashoGuildLeaveGuild(int callbackId, String parameterJson) {
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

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

    /**
     * POST of the boolean "denyFlag", which goes into the body under the snake_case key
     * "deny_flag".
     */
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
            final boolean denyFlag = json.getBoolean("denyFlag");
            delegate = new PlatformDelegate(callbackId, requestId);
            uri = new StringBuilder();
            uri.append("/v1/guild" + "/deny_guild_master_flag");
            final JSONObject entity = new JSONObject();
            try {
                entity.put("deny_flag", denyFlag);
            } catch (JSONException e) {
                ErrorReporter.failWithMessage(delegate, "Can't make JSON.");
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
            ErrorReporter.failWithMessage(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * POST accepting the join request of "player_id". This key is snake_case, unlike "playerId" in
     * sakashoGuildDeleteGuildMember, and callers must match each exactly.
     */
    public static int sakashoGuildAcceptGuildRequest(int callbackId, String parameterJson) {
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
            request.apiPath = "/v1/guild/request" + idPath + "/acceptance";
            request.httpMethod = 1;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(parameterJson);
            ErrorReporter.failWithMessage(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * POST rejecting the join request of "player_id". The path differs from acceptance only in its
     * last segment.
     */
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
            request.apiPath = "/v1/guild/request" + idPath + "/rejection";
            request.httpMethod = 1;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(parameterJson);
            ErrorReporter.failWithMessage(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * Removes "playerId" from the guild using method code 3 at /v1/guild/member/{id}. For example,
     * 42 gives /v1/guild/member/42.
     */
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
            request.apiPath = "/v1/guild/member" + idPath;
            request.httpMethod = 3;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(parameterJson);
            ErrorReporter.failWithMessage(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * Sends the member ids and the integer "index" to GuildMemberOrderApi instead of building a
     * request here.
     */
    public static int sakashoGuildArrangeGuildMemberOrder(int callbackId, String parameterJson) {
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            final JSONObject json = new JSONObject(parameterJson);
            // optJSONArray leaves memberPlayerIds null when the key is absent or not an array, and
            // that null is passed on unchanged. An element that is not an integer throws and is
            // reported as invalid JSON.
            final JSONArray a0 = json.optJSONArray("memberPlayerIds");
            int[] memberPlayerIds = null;
            if (a0 != null) {
                memberPlayerIds = new int[a0.length()];
                for (int i0 = 0; i0 < memberPlayerIds.length; ++i0) {
                    memberPlayerIds[i0] = a0.getInt(i0);
                }
            }
            // Read after the array, so a missing "index" fails only after the array has parsed
            // successfully. Either failure reaches the same catch.
            final int index = json.getInt("index");

            final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

            // The delegate is handed over here, so its callback comes from GuildMemberOrderApi and
            // not from a CookedResponseDelegate in this class.
            GuildMemberOrderApi.updateMemberOrder(memberPlayerIds, index, delegate);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(parameterJson);
            ErrorReporter.failWithMessage(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * Full update of the caller's guild using method code 2 on /v1/guild. "policyId", "autoAccept"
     * and "isRecruiting" are required, while "name" and "description" may be absent and are read
     * as null.
     */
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
            final boolean isRecruiting = json.getBoolean("isRecruiting");
            delegate = new PlatformDelegate(callbackId, requestId);

            // Validation runs after parsing, so bad content is reported as INVALID_ARGUMENT, while
            // a missing required field is reported as invalid JSON.
            try {
                Validator.validateString(name);
                Validator.validateString(description);
            } catch (IllegalArgumentException e) {
                ErrorReporter.failWithCode(delegate, ErrorCode2.INVALID_ARGUMENT, null);
                return requestId;
            }

            uri = new StringBuilder();
            uri.append("/v1/guild");
            final JSONObject entity = new JSONObject();
            try {
                // With org.json, putting a null value removes the key, so an absent name or
                // description is left out of the body rather than sent as null.
                entity.put("name", name);
                entity.put("description", description);
                entity.put("policy_id", policyId);
                entity.put("auto_accept", autoAccept);
                entity.put("is_recruiting", isRecruiting);
            } catch (JSONException e) {
                ErrorReporter.failWithMessage(delegate, "Can't make JSON.");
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
            ErrorReporter.failWithMessage(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * POST giving up the guild master role. Like leave, it has no try block and ignores
     * parameterJson.
     */
    public static int sakashoGuildResignGuildMaster(int callbackId, String parameterJson) {
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

        // make uri
        final StringBuilder uri = new StringBuilder();
        uri.append("/v1/guild" + "/resign/master");

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = uri.toString();
        request.httpMethod = 1;
        request.send(new CookedResponseDelegate(delegate));

        return requestId;
    }

    /**
     * Deletes the caller's guild through a POST to /delete rather than method code 3. It ignores
     * parameterJson and has no try block.
     */
    public static int sakashoGuildDeleteGuild(int callbackId, String parameterJson) {
        int requestId = 0;
        if (callbackId > 0) {
            requestId = SakashoSystem.nextRequestId();
        }

        final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);

        // make uri
        final StringBuilder uri = new StringBuilder();
        uri.append("/v1/guild" + "/delete");

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = uri.toString();
        request.httpMethod = 1;
        request.send(new CookedResponseDelegate(delegate));

        return requestId;
    }

    /**
     * GET search with "page" and "ipp" required and every other filter optional. An absent filter
     * is left out of the query rather than sent empty.
     */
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
            // getIntegerOrNull keeps absence distinct from 0. A pointFrom of 0 is still sent as
            // point_from=0.
            final Integer pointFrom = JsonHelper.getIntegerOrNull(json, "pointFrom");
            final Integer pointTo = JsonHelper.getIntegerOrNull(json, "pointTo");
            final Integer policyId = JsonHelper.getIntegerOrNull(json, "guildPolicyId");
            final Integer masterPlayerId = JsonHelper.getIntegerOrNull(json, "masterPlayerId");
            // "autoAccept" is read as an integer here, while sakashoGuildUpdateGuild reads it as a
            // boolean, so a JSON true in this field is not read as 1.
            final Integer autoAccept = JsonHelper.getIntegerOrNull(json, "autoAccept");
            final Integer sortKey = JsonHelper.getIntegerOrNull(json, "sortKey");
            final Integer sortOrder = JsonHelper.getIntegerOrNull(json, "sortOrder");
            final int page = json.getInt("page");
            final int ipp = json.getInt("ipp");
            delegate = new PlatformDelegate(callbackId, requestId);
            uri = new StringBuilder();
            uri.append("/v1/guild" + "/search");
            // page and ipp always come first, which lets every later parameter start with '&'. For
            // example, page 2 and ipp 20 give /v1/guild/search?page=2&ipp=20.
            uri.append("?page=" + page);
            uri.append("&ipp=" + ipp);
            if (name != null) {
                // Only the name is URL-encoded, since it is the only free-text value. The other
                // values are integers.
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
            ErrorReporter.failWithMessage(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * GET members of the caller's own guild at /v1/guild/me/members. It ignores parameterJson and
     * has no try block.
     */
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

    /**
     * GET the caller's own guild record. It ignores parameterJson and has no try block.
     */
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

    /**
     * GET guild records for several players, with the ids joined into one path segment. For
     * example, [3,7,9] gives /v1/guild/players/3,7,9.
     */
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
            final JSONArray a0 = json.optJSONArray("playerIds");
            int[] playerIds = null;
            if (a0 != null) {
                playerIds = new int[a0.length()];
                for (int i0 = 0; i0 < playerIds.length; ++i0) {
                    playerIds[i0] = a0.getInt(i0);
                }
            }
            delegate = new PlatformDelegate(callbackId, requestId);

            try {
                // An absent "playerIds" leaves the array null before this check. Whatever
                // validateIds rejects is reported as INVALID_ARGUMENT before any path is built.
                Validator.validateIds(playerIds);
            } catch (IllegalArgumentException e) {
                ErrorReporter.failWithCode(delegate, ErrorCode2.INVALID_ARGUMENT, null);
                return requestId;
            }

            uri = new StringBuilder();
            uri.append("/v1/guild" + "/players");
            uri.append("/" + ByteUtil.joinInts(playerIds, ","));

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = uri.toString();
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(parameterJson);
            ErrorReporter.failWithMessage(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * GET pending join requests, where "page", "ipp" and "sortOrder" are all required. This
     * differs from search, where sortOrder is optional.
     */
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
            ErrorReporter.failWithMessage(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * Method code 2 stores "guildData" under the key "name" for the caller's guild. The name goes
     * in the path and the data goes in the body.
     */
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
                Validator.validateString(name);
                Validator.validateString(guildData);
            } catch (IllegalArgumentException e) {
                ErrorReporter.failWithCode(delegate, ErrorCode2.INVALID_ARGUMENT, null);
                return requestId;
            }

            uri = new StringBuilder();
            uri.append("/v1/guild" + "/me");
            // The name is URL-encoded because it becomes a path segment. For example, "a b" would
            // otherwise split or break the path.
            uri.append("/data" + "/" + StringCodec.urlEncode(name));
            final JSONObject entity = new JSONObject();
            try {
                // An absent guildData would be null here, and with org.json that drops the key
                // from the body. Any null that reaches this point has already passed
                // validateString.
                entity.put("guild_data", guildData);
            } catch (JSONException e) {
                ErrorReporter.failWithMessage(delegate, "Can't make JSON.");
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
            ErrorReporter.failWithMessage(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * GET several named data entries of "guildId" in one request, with names URL-encoded and
     * joined by commas.
     */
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
            final JSONArray a0 = json.optJSONArray("names");
            String[] names = null;
            if (a0 != null) {
                names = new String[a0.length()];
                for (int i0 = 0; i0 < names.length; ++i0) {
                    names[i0] = a0.getString(i0);
                }
            }
            delegate = new PlatformDelegate(callbackId, requestId);

            try {
                // An absent "names" leaves the array null before this check. Any rejection becomes
                // INVALID_ARGUMENT rather than a request.
                Validator.validateNames(names);
            } catch (IllegalArgumentException e) {
                ErrorReporter.failWithCode(delegate, ErrorCode2.INVALID_ARGUMENT, null);
                return requestId;
            }

            uri = new StringBuilder();
            uri.append("/v1/guild" + "/" + guildId);
            uri.append("/data");
            // Each name is encoded before joining, so the commas added here act as separators. A
            // comma inside a name is encoded and does not split it.
            uri.append("/" + StringCodec.joinUrlEncoded(names, ","));

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = uri.toString();
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(parameterJson);
            ErrorReporter.failWithMessage(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * Same pattern as sakashoGuildSaveGuildData, but for the caller's per-member data under
     * /member_data with the body key "guild_member_data".
     */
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
                Validator.validateString(name);
                Validator.validateString(guildMemberData);
            } catch (IllegalArgumentException e) {
                ErrorReporter.failWithCode(delegate, ErrorCode2.INVALID_ARGUMENT, null);
                return requestId;
            }

            uri = new StringBuilder();
            uri.append("/v1/guild" + "/me");
            uri.append("/member_data" + "/" + StringCodec.urlEncode(name));
            final JSONObject entity = new JSONObject();
            try {
                entity.put("guild_member_data", guildMemberData);
            } catch (JSONException e) {
                ErrorReporter.failWithMessage(delegate, "Can't make JSON.");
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
            ErrorReporter.failWithMessage(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * GET one per-member data entry by name for the guild "guildId". The path has the form
     * /v1/guild/{guildId}/member_data/{encoded name}.
     */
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
                Validator.validateString(name);
            } catch (IllegalArgumentException e) {
                ErrorReporter.failWithCode(delegate, ErrorCode2.INVALID_ARGUMENT, null);
                return requestId;
            }

            // make uri
            final String idPath = "/" + guildId;
            final String namePath = "/" + StringCodec.urlEncode(name);

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = "/v1/guild" + idPath + "/member_data" + namePath;
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(parameterJson);
            ErrorReporter.failWithMessage(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }
}
