package jp.obtarel.sakasho.core;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.RaidbossApi;
import unnamed.LineLinkage;
import unnamed.TwitterLinkage;
import unnamed.StringCodec;
import unnamed.Validator;
import unnamed.JsonHelper;
import unnamed.ErrorReporter;
import unnamed.ByteUtil;
import unnamed.ErrorCode;
import unnamed.AdSdkCalls;

/**
 * Entry points called with a callback id and a JSON argument string. Each method returns a request
 * id that the caller uses to match the later callback. When a method needs no callback, or no
 * callback was asked for, it returns 0. Parse and validation failures are reported through a
 * delegate, never thrown to the caller.
 */
class PlatformBridge
{
    public static int sakashoGuildGetGuildRecords(int callbackId, String jsonArgs)
    {
        // A request id is drawn only when callbackId is positive, so calls without a callback do
        // not use up ids. With 0 or a negative callbackId the result is 0, and the delegate is
        // built with request id 0.
        final int requestId = (callbackId > 0) ?
                SakashoSystem.nextRequestId() : 0;
        try {
            final JSONObject rootObject = new JSONObject(jsonArgs);
            final JSONArray guildIdsObject = rootObject.optJSONArray("guildIds");
            int[] guildIds = null;
            if (guildIdsObject != null) {
                guildIds = new int[guildIdsObject.length()];
                for (int i = 0; i < guildIds.length; ++i) {
                    // getInt throws on a non-numeric element. That lands in the outer catch and is
                    // reported as invalid JSON, not as an invalid argument.
                    guildIds[i] = guildIdsObject.getInt(i);
                }
            }
            final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            try {
                // guildIds is null when the "guildIds" key is absent. Validation must run before
                // the path is built, because the join below receives that array as is.
                Validator.validate(guildIds);
            } catch (IllegalArgumentException e) {
                ErrorReporter.report(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }
            final StringBuilder apiPathBuilder = new StringBuilder();
            apiPathBuilder.append("/v1/guild/multiple");
            // The ids go into one path segment separated by commas. For example, [3, 5, 9] gives
            // "/v1/guild/multiple/3,5,9".
            apiPathBuilder.append("/").append(ByteUtil.joinInts(guildIds, ","));
            final SakashoRequest request = new SakashoRequest();
            request.apiPath = apiPathBuilder.toString();
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            // A new delegate is built here because the one inside the try may not exist yet when
            // parsing fails early. The method still returns the same requestId, so the error
            // callback can be matched to it.
            ErrorReporter.report(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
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
                ErrorReporter.report(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }
            final StringBuilder apiPathBuilder = new StringBuilder();
            apiPathBuilder.append("/v1/guild/request/multiple");
            // For example, playerIds [4, 7] gives "/v1/guild/request/multiple/4,7/rejection". The
            // suffix must come after the id list.
            apiPathBuilder.append("/").append(ByteUtil.joinInts(playerIds, ","));
            apiPathBuilder.append("/rejection");
            final SakashoRequest request = new SakashoRequest();
            request.apiPath = apiPathBuilder.toString();
            // This uses a different httpMethod value from the read-only guild lookup above. Keep
            // the value paired with this path.
            request.httpMethod = 1;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.report(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGuildJoinGuild(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ?
                SakashoSystem.nextRequestId() : 0;
        try {
            final JSONObject rootObject = new JSONObject(jsonArgs);
            // getInt makes "guild_id" required. When it is missing, no request is sent and the
            // invalid-JSON error is reported instead.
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
            ErrorReporter.report(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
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
            // The JSON keys do not match the local names: "attackPlayerCount", "effectId",
            // "numberOfTimes" and "durationSeconds" feed the variables below. Keep this
            // key-to-argument mapping when renaming either side.
            final int remainingLifeCount = root.getInt("attackPlayerCount");
            final int attackEffectId = root.getInt("effectId");
            final int attackRepeatCount = root.getInt("numberOfTimes");
            final int attackWeightSeconds = root.getInt("durationSeconds");
            // Both namespace arrays stay null when their keys are absent. An empty JSON array
            // gives a zero-length array instead, so absent and empty reach the API differently.
            String[] addNamespacesForResponses = null;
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
            // "replace" is required. getBoolean throws when it is missing, and the whole attack is
            // then reported as invalid JSON.
            final boolean replaceAllNamespace = root.getBoolean("replace");
            final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
            // The argument order must match attackEntity's parameter list. Most of the arguments
            // are ints, so a swap would still compile.
            RaidbossApi.attackEntity(entityId, damage, remainingLifeCount,
                                     attackEffectId, attackRepeatCount, attackWeightSeconds,
                                     addNamespacesForResponses,
                                     saveNamespaces, playerData, replaceAllNamespace,
                                     delegate);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.report(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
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
                // uniqueKey is null when the key is absent. Validation runs before it is placed in
                // the body.
                Validator.validate(uniqueKey);
            } catch (IllegalArgumentException e) {
                ErrorReporter.report(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }
            final StringBuilder apiPath = new StringBuilder();
            apiPath.append("/v1/raidboss");
            final JSONObject body = new JSONObject();
            try {
                // put with a string value can still throw JSONException. It is caught here so the
                // caller gets a distinct "Can't make JSON." message rather than the invalid-JSON
                // one.
                body.put("unique_key", uniqueKey);
            } catch (JSONException e) {
                ErrorReporter.report(delegate, "Can't make JSON.");
                return requestId;
            }
            final SakashoRequest request = new SakashoRequest();
            request.apiPath = apiPath.toString();
            request.httpMethod = 1;
            // The key travels in the request body, not in the path, so it needs no URL encoding.
            request.requestBody = new CookedRequestBody(body.toString());
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.report(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoRaidbossGetMyRaidbossCounts(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ?
                SakashoSystem.nextRequestId() : 0;
        // These getters ignore jsonArgs and have no try block. No invalid-JSON error can be
        // reported from them.
        final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        final StringBuilder apiPath = new StringBuilder();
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
            // "names" stays null when absent. It is passed on without the validation that the
            // namespace lookups use.
            RaidbossApi.notifyEntityReceived(entityId, names, playerData, replaceAllNamespace, new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.report(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoRaidbossGetRaidboss(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            final JSONObject root = new JSONObject(jsonArgs);

            final int entityId = root.getInt("entityId");
            // "playerCount" is required. A negative value is the way to leave the player_count
            // parameter out.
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
                // namespaces may be null when the key is absent. Validation runs before the array
                // reaches the join below.
                Validator.validate(namespaces);
            } catch (IllegalArgumentException e) {
                ErrorReporter.report(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            final StringBuilder apiPathBuilder = new StringBuilder();
            apiPathBuilder.append("/v1/raidboss");
            apiPathBuilder.append("/" + entityId);

            // With entityId 7, playerCount 3 and namespaces [a, b], the path becomes
            // "/v1/raidboss/7?player_count=3&namespaces=a,b". With playerCount -1 it becomes
            // "/v1/raidboss/7?namespaces=a,b". The separator chosen below must test the same
            // condition as this branch.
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
            ErrorReporter.report(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoRaidbossRequestRaidbossHelp(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            final JSONObject root = new JSONObject(jsonArgs);

            final int entityId = root.getInt("entityId");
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
            // searchKey may be null. The two search bounds are required ints and are passed
            // through unchecked.
            final String searchKey = JsonHelper.optStringOr(root, "searchKey", null);
            final int searchNumberFrom = root.getInt("searchNumberFrom");
            final int searchNumberTo = root.getInt("searchNumberTo");
            // The friend and other player counts come from separate keys. Keep their order matched
            // to getEntityHelp's parameters.
            RaidbossApi.getEntityHelp(entityId, requestFriendPlayers, requestOtherPlayers,
                                      namespaces,
                                      searchKey, searchNumberFrom, searchNumberTo,
                                      new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.report(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoStepUpLotGetStepUpLotRecords(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ?
                SakashoSystem.nextRequestId() : 0;
        final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        final StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v1/step_up_lot");
        final SakashoRequest request = new SakashoRequest();
        request.apiPath = apiPath.toString();
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoStepUpLotGetStepUpLotDetail(int callbackId, String jsonArgs)
    {
        // This has the same effect as the conditional form used elsewhere: the id is 0 unless
        // callbackId is positive.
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
                // The key is checked before the digit range. An invalid key and an out-of-range
                // digit both report INVALID_ARGUMENT, so the order only changes which check stops
                // the call first.
                Validator.validate(key);
            } catch (IllegalArgumentException e) {
                ErrorReporter.report(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }
            // Both display digits must lie in 0 to 8 inclusive. For example, 8 is accepted and 9
            // or -1 is rejected without sending a request.
            if (itemProbabilityDisplayDigit < 0 || itemProbabilityDisplayDigit > 8
                || groupKeyProbabilityDisplayDigit < 0 || groupKeyProbabilityDisplayDigit > 8) {
                ErrorReporter.report(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }
            final StringBuilder apiPathBuilder = new StringBuilder();
            // This detail lookup uses the v3 path, while the list and purchase calls use v1.
            apiPathBuilder.append("/v3/step_up_lot");
            // The key is URL-encoded so that reserved characters stay inside one path segment. For
            // example, a space becomes an escape and does not break the path.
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
            ErrorReporter.report(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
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
                // hash is checked only after key passes. Either failure gives the same
                // INVALID_ARGUMENT report.
                Validator.validate(hash);
            } catch (IllegalArgumentException e) {
                ErrorReporter.report(delegate, ErrorCode.INVALID_ARGUMENT, null);
                return requestId;
            }

            final StringBuilder apiPathBuilder = new StringBuilder();
            apiPathBuilder.append("/v1/step_up_lot");
            apiPathBuilder.append("/" + StringCodec.urlEncode(key));
            // The hash gets its own encoded segment after the key, giving
            // "/v1/step_up_lot/<key>/<hash>".
            apiPathBuilder.append("/" + StringCodec.urlEncode(hash));

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = apiPathBuilder.toString();
            // This is the only httpMethod value 2 in this class. Keep it paired with the purchase
            // path.
            request.httpMethod = 2;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.report(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoAdSendLaunchEvent(int callbackId, String jsonArgs)
    {
        try {
            final JSONObject rootObject = new JSONObject(jsonArgs);
            // payloadJson is read as a string, not as a nested object. A missing key passes null
            // to the SDK call.
            final String payloadJson = JsonHelper.optStringOr(rootObject, "payloadJson", null);
            AdSdkCalls.sendLaunchEvent(payloadJson);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.report(new PlatformDelegate(callbackId, 0), "System error: Invalid JSON");
        }

        // Ad event calls never draw a request id and always return 0. Their error reports use
        // request id 0 as well.
        return 0;
    }

    public static int sakashoAdSendResumeEvent(int callbackId, String jsonArgs)
    {
        try {
            final JSONObject rootObject = new JSONObject(jsonArgs);
            final String payloadJson = JsonHelper.optStringOr(rootObject, "payloadJson", null);
            AdSdkCalls.sendResumeEvent(payloadJson);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.report(new PlatformDelegate(callbackId, 0), "System error: Invalid JSON");
        }

        return 0;
    }

    public static int sakashoAdSendAnalyticsEvent(int callbackId, String jsonArgs)
    {
        try {
            final JSONObject rootObject = new JSONObject(jsonArgs);
            final String eventId = JsonHelper.optStringOr(rootObject, "eventId", null);
            final String payloadJson = JsonHelper.optStringOr(rootObject, "payloadJson", null);
            AdSdkCalls.sendAnalyticsEvent(eventId, payloadJson);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.report(new PlatformDelegate(callbackId, 0), "System error: Invalid JSON");
        }

        return 0;
    }

    public static int sakashoAdSetLaunchURL(int callbackId, String jsonArgs)
    {
        try {
            final JSONObject rootObject = new JSONObject(jsonArgs);
            final String url = JsonHelper.optStringOr(rootObject, "url", null);
            AdSdkCalls.setLaunchUrl(url);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.report(new PlatformDelegate(callbackId, 0), "System error: Invalid JSON");
        }

        return 0;
    }

    public static int sakashoAdSendLaunchEventWithoutBrowserTracking(int callbackId, String jsonArgs)
    {
        try {
            final JSONObject rootObject = new JSONObject(jsonArgs);
            final String payloadJson = JsonHelper.optStringOr(rootObject, "payloadJson", null);
            AdSdkCalls.sendLaunchEventWithoutBrowserTracking(payloadJson);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.report(new PlatformDelegate(callbackId, 0), "System error: Invalid JSON");
        }

        return 0;
    }

    public static int sakashoAdSendLaunchEventWithFOX(int callbackId, String jsonArgs)
    {
        try {
            final JSONObject rootObject = new JSONObject(jsonArgs);
            final String payloadJson = JsonHelper.optStringOr(rootObject, "payloadJson", null);
            AdSdkCalls.sendLaunchEventWithFOX(payloadJson);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.report(new PlatformDelegate(callbackId, 0), "System error: Invalid JSON");
        }

        return 0;
    }

    public static int sakashoAdGetDUID(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ?
                SakashoSystem.nextRequestId() : 0;
        // This is the one ad call with a result to deliver, so it draws a request id and hands the
        // delegate on.
        AdSdkCalls.getDuid(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoAdSetLaunchURLWithFOX(int callbackId, String jsonArgs)
    {
        try {
            final JSONObject rootObject = new JSONObject(jsonArgs);
            final String url = JsonHelper.optStringOr(rootObject, "url", null);
            AdSdkCalls.setLaunchUrlWithFOX(url);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.report(new PlatformDelegate(callbackId, 0), "System error: Invalid JSON");
        }

        return 0;
    }

    public static int sakashoAdSendResumeEventWithFOX(int callbackId, String jsonArgs)
    {
        try {
            final JSONObject rootObject = new JSONObject(jsonArgs);
            final String payloadJson = JsonHelper.optStringOr(rootObject, "payloadJson", null);
            AdSdkCalls.sendResumeEventWithFOX(payloadJson);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.report(new PlatformDelegate(callbackId, 0), "System error: Invalid JSON");
        }

        return 0;
    }

    public static int sakashoQuestionnaireGetQuestionnaireList(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ?
                SakashoSystem.nextRequestId() : 0;
        final PlatformDelegate delegate = new PlatformDelegate(callbackId, requestId);
        final StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v1/questionnaire");
        final SakashoRequest request = new SakashoRequest();
        request.apiPath = apiPath.toString();
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoTwitterCallCreatePlayerFromTwitterAfterOAuth(int callbackId, String jsonArgs)
    {
        // No delegate and no request id are involved. The caller gets 0, and any outcome is
        // handled inside TwitterLinkage.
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
        TwitterLinkage.getTwitterLinkageByToken(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoTwitterLinkWithTwitter(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ?
                SakashoSystem.nextRequestId() : 0;
        try {
            final JSONObject rootObject = new JSONObject(jsonArgs);
            // "isOverwritable" is required. When it is missing, no authentication is requested and
            // the invalid-JSON error is reported.
            final boolean isOverwritable = rootObject.getBoolean("isOverwritable");
            TwitterLinkage.requestLinkAuthentication(isOverwritable, new PlatformDelegate(callbackId, requestId));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonArgs);
            ErrorReporter.report(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoTwitterUnlinkTwitter(int callbackId, String jsonArgs)
    {
        final int requestId = (callbackId > 0) ?
                SakashoSystem.nextRequestId() : 0;
        TwitterLinkage.getTwitterLinkage(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoTwitterClearCallback(int callbackId, String jsonArgs)
    {
        // This takes no arguments and always returns 0.
        TwitterLinkage.clearCallback();
        return 0;
    }

    public static int sakashoLineCallCreatePlayerFromLineAfterOAuth(
        int callbackId,
        String jsonArgs)
    {
        // As with the Twitter variant, jsonArgs is ignored and 0 is returned without a delegate.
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
        LineLinkage.unlinkLine(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }
}
