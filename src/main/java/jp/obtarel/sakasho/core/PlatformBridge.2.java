package jp.obtarel.sakasho.core;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import unnamed.IntArrayUtil;
import unnamed.LoginBonusApi;
import unnamed.PlayerDataApi;
import unnamed.AssetApi;
import unnamed.AssetListDiffCallback;
import unnamed.StringCodec;
import unnamed.JsonHelper;
import unnamed.Validator;
import unnamed.ErrorReporter;
import unnamed.ByteUtil;
import unnamed.ErrorCode;

/**
 * Bridge from the game side to the platform API: each entry point takes a callback id and a JSON
 * parameter string, starts at most one request, and returns the request id so the caller can match
 * the later callback to it.
 */
class PlatformBridge {
    /**
     * sakashoPlayerDataLoadPlayerData
     */
    public static int sakashoPlayerDataLoadPlayerData(int callback_id, String json) {
        // A request id is drawn only when the caller gave a positive callback id; otherwise 0 is
        // returned and no id is consumed. Every path, including early validation failures, returns
        // this same value.
        final int request_id = callback_id > 0
            ? SakashoSystem.nextRequestId()
            : 0;

        // Any exception while reading parameters or building the request, not only a JSON parse
        // error, lands in the catch below and is reported as invalid JSON on a fresh delegate with
        // the same ids.
        try {
            JSONObject params = new JSONObject(json);

            // "names" is optional; when absent, names stays null and is handed to the validator as
            // null.
            JSONArray _names = params.optJSONArray("names");
            String[] names = null;
            if (_names != null) {
                names = new String[_names.length()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = _names.getString(i);
                }
            }

            // getBoolean throws when "withToken" is missing, so this key is required even though
            // "names" is not.
            boolean with_token = params.getBoolean("withToken");

            PlatformDelegate sakashoDelegate = new PlatformDelegate(callback_id, request_id);

            // Validation runs before any path is built, so joinUrlEncoded below only ever sees
            // names the validator accepted. On rejection the error goes to the callback and the
            // request id is still returned.
            try {
                Validator.validateNames(names);
            } catch (IllegalArgumentException e) {
                ErrorReporter.report(sakashoDelegate, ErrorCode.INVALID_PARAMETER, null);
                return request_id;
            }

            StringBuilder builder = new StringBuilder();
            // Names are URL-encoded one by one and joined with commas into a single path segment,
            // for example ["a","b c"] becomes "/v1/player/a,b%20c" given standard encoding.
            builder.append("/v1/player").append("/").append(StringCodec.joinUrlEncoded(names, ","));
            if (with_token) {
                builder.append("?with_token=1");
            }

            SakashoRequest request = new SakashoRequest();
            request.apiPath = builder.toString();
            request.send(new CookedResponseDelegate(sakashoDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.report(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

    /**
     * sakashoPlayerDataSavePlayerData
     */
    public static int sakashoPlayerDataSavePlayerData(int callback_id, String json) {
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

            String playerData = JsonHelper.optStringOr(params, "playerData", null);
            // "replace" is required; it picks the request method code below, 2 when true and 4
            // when false.
            boolean replace = params.getBoolean("replace");

            JSONArray _inventoryIds = params.optJSONArray("inventoryIds");
            long[] inventoryIds = null;
            if (_inventoryIds != null) {
                inventoryIds = new long[_inventoryIds.length()];
                for (int i = 0; i < inventoryIds.length; i++) {
                    inventoryIds[i] = _inventoryIds.getLong(i);
                }
            }

            // The token may be absent and is then passed on as null.
            String token = JsonHelper.optStringOr(params, "token", null);

            PlatformDelegate sakashoDelegate = new PlatformDelegate(callback_id, request_id);

            try {
                Validator.validateNames(names);
            } catch (IllegalArgumentException e) {
                ErrorReporter.report(sakashoDelegate, ErrorCode.INVALID_PARAMETER, null);
                return request_id;
            }

            StringBuilder builder = new StringBuilder();
            builder.append("/v1/player").append("/").append(StringCodec.joinUrlEncoded(names, ","));
            // The inventories segment is added only for a non-empty id list, for example ids [3,7]
            // give "/v1/player/x/inventories/3,7".
            if (inventoryIds != null && inventoryIds.length > 0) {
                builder.append("/").append("inventories")
                        .append("/").append(ByteUtil.join(inventoryIds, ","));
            }
            // The dont_delete flag is always appended after the path, whatever the other options.
            builder.append("?dont_delete=true");

            SakashoRequest request = new SakashoRequest();
            request.apiPath = builder.toString();
            request.method = replace ? 2 : 4;
            // Body and send go through the object returned by setCdrfToken, not the original
            // request, so the token setting is carried on the object that is sent.
            SakashoRequest tokenRequest = request.setCdrfToken(token);
            tokenRequest.requestBody = new CookedRequestBody(playerData);
            tokenRequest.send(new CookedResponseDelegate(sakashoDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.report(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

    /**
     * sakashoPlayerDataSearchForPlayer
     */
    public static int sakashoPlayerDataSearchForPlayer(int callback_id, String json) {
        final int request_id = callback_id > 0
            ? SakashoSystem.nextRequestId()
            : 0;

        try {
            JSONObject params = new JSONObject(json);

            String key = JsonHelper.optStringOr(params, "key", null);
            String equalTo = JsonHelper.optStringOr(params, "equalTo", null);

            // Missing bounds stay null, so a range can be open on either side; only one of the two
            // is needed to count as a range condition.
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

            // order, page and ipp are required; a missing key throws and is reported as invalid
            // JSON.
            int order = params.getInt("order");
            int page = params.getInt("page");
            int ipp = params.getInt("ipp");

            PlatformDelegate sakashoDelegate = new PlatformDelegate(callback_id, request_id);

            StringBuilder builder = new StringBuilder();
            builder.append("/v2/player_search");

            builder.append("?page=").append(page);
            builder.append("&ipp=").append(ipp);

            // Counts how many of the three condition kinds (equality, numeric range, prefix) were
            // given; a range with both bounds counts once.
            int queryKindCount = 0;

            if (equalTo != null) {
                queryKindCount += 1;

                builder.append("&query=").append(StringCodec.urlEncode(equalTo));
            }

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
                ErrorReporter.report(sakashoDelegate, ErrorCode.INVALID_PARAMETER, null);
                return request_id;
            }

            // Filters are appended only after validation passes; the query string already holds
            // the condition parts at this point.
            if (onlyFriends) {
                builder.append("&friend_only=1");
            }
            if (excludeAccountBan) {
                builder.append("&exclude_account_ban=1");
            }

            builder.append("&key=").append(StringCodec.urlEncode(key));

            if (names != null && names.length > 0) {
                builder.append("&namespaces=")
                        .append(StringCodec.joinUrlEncoded(names, ","));
            }

            // order is a bit set. Bit 1 takes priority over bit 2 for the key order, and bit 4
            // over bit 8 for the updated_at order. For example, order = 5 gives order_by_key=1 and
            // order_by_updated_at=1, and order = 3 gives only order_by_key=1.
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
            ErrorReporter.report(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

    /**
     * sakashoPlayerDataGetPlayerData
     */
    public static int sakashoPlayerDataGetPlayerData(int callback_id, String json) {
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
            ErrorReporter.report(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

    /**
     * sakashoPlayerDataDeletePlayerData
     */
    public static int sakashoPlayerDataDeletePlayerData(int callback_id, String json) {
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
                Validator.validateNames(names);
            } catch (IllegalArgumentException e) {
                ErrorReporter.report(sakashoDelegate, ErrorCode.INVALID_PARAMETER, null);
                return request_id;
            }

            StringBuilder builder = new StringBuilder();
            builder.append("/v1/player").append("/").append(StringCodec.joinUrlEncoded(names, ","));

            SakashoRequest request = new SakashoRequest();
            request.apiPath = builder.toString();
            request.method = 3;
            request.send(new CookedResponseDelegate(sakashoDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.report(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

    /**
     * sakashoPlayerDataLoadPlayerDataWithGlob
     */
    public static int sakashoPlayerDataLoadPlayerDataWithGlob(int callback_id, String json) {
        final int request_id = callback_id > 0
            ? SakashoSystem.nextRequestId()
            : 0;
        try {
            JSONObject params = new JSONObject(json);
            String query = JsonHelper.optStringOr(params, "query", null);
            PlatformDelegate sakashoDelegate = new PlatformDelegate(callback_id, request_id);
            try {
                Validator.validateQuery(query);
            } catch (IllegalArgumentException e) {
                ErrorReporter.report(sakashoDelegate, ErrorCode.INVALID_PARAMETER, null);
                return request_id;
            }

            StringBuilder builder = new StringBuilder();
            builder.append("/v1/player");
            // Unlike the names in the other paths, the query is appended without URL encoding.
            builder.append("?query=").append(query);
            SakashoRequest request = new SakashoRequest();
            request.apiPath = builder.toString();
            request.method = 0;
            request.send(new CookedResponseDelegate(sakashoDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.report(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }
        return request_id;
    }


    /**
     * sakashoInventoryGetInventoryRecords
     */
    public static int sakashoInventoryGetInventoryRecords(int callback_id, String json) {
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
                Validator.validateIds(ids);
            } catch (IllegalArgumentException e) {
                ErrorReporter.report(sakashoDelegate, ErrorCode.INVALID_PARAMETER, null);
                return request_id;
            }

            StringBuilder builder = new StringBuilder();
            builder.append("/v1/inventories");
            builder.append("/").append(ByteUtil.join(ids, ","));
            SakashoRequest request = new SakashoRequest();
            request.apiPath = builder.toString();
            request.method = 0;
            request.send(new CookedResponseDelegate(sakashoDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.report(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

    /**
     * sakashoInventoryReceiveVirtualCurrencyFromInventory
     */
    public static int sakashoInventoryReceiveVirtualCurrencyFromInventory(int callback_id, String json) {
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
                Validator.validateIds(ids);
            } catch (IllegalArgumentException e) {
                ErrorReporter.report(sakashoDelegate, ErrorCode.INVALID_PARAMETER, null);
                return request_id;
            }

            StringBuilder builder = new StringBuilder();
            builder.append("/v1/inventories");
            builder.append("/").append(ByteUtil.join(ids, ","));
            SakashoRequest request = new SakashoRequest();
            request.apiPath = builder.toString();
            request.method = 2;
            request.send(new CookedResponseDelegate(sakashoDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.report(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

    /**
     * sakashoInventoryGetInventories
     */
    public static int sakashoInventoryGetInventories(int callback_id, String json) {
        final int request_id = callback_id > 0
            ? SakashoSystem.nextRequestId()
            : 0;

        try {
            JSONObject params = new JSONObject(json);

            int page = params.getInt("page");
            int ipp = params.getInt("ipp");
            boolean onlyUnreceived = params.getBoolean("onlyUnreceived");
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

            // A non-empty "types" array takes priority over the single "type". If IntArrayUtil
            // treats the array as empty, no type filter is added at all, and the single type is
            // not used as a fallback.
            if (types != null && types.length > 0) {
                if (!IntArrayUtil.isEmpty(types)) {
                    String _types_str = ByteUtil.join(types, ",");
                    builder.append("&type=").append(_types_str);
                }
            } else if (type >= 0) {
                builder.append("&type=").append(type);
            }

            // The server default is only included when onlyUnreceived is true, so only the false
            // case is sent explicitly.
            if (!onlyUnreceived) {
                builder.append("&only_unreceived=false");
            }

            SakashoRequest request = new SakashoRequest();
            request.apiPath = builder.toString();
            request.send(new CookedResponseDelegate(sakashoDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.report(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

    /**
     * sakashoAssetGetAssetList
     */
    public static int sakashoAssetGetAssetList(int callback_id, String json) {
        final int request_id = callback_id > 0
            ? SakashoSystem.nextRequestId()
            : 0;

        try {
            JSONObject params = new JSONObject(json);
            String name = JsonHelper.optStringOr(params, "name", null);
            PlatformDelegate sakashoDelegate = new PlatformDelegate(callback_id, request_id);
            AssetApi.loadAssets(name, sakashoDelegate);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.report(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

    /**
     * sakashoAssetGetAssetListDifference
     */
    public static int sakashoAssetGetAssetListDifference(int callback_id, String json) {
        final int request_id = callback_id > 0
            ? SakashoSystem.nextRequestId()
            : 0;

        try {
            JSONObject params = new JSONObject(json);
            String name = JsonHelper.optStringOr(params, "name", null);
            String currentAssetList = JsonHelper.optStringOr(params, "currentAssetList", null);
            PlatformDelegate sakashoDelegate = new PlatformDelegate(callback_id, request_id);
            AssetApi.loadAssets(name, new AssetListDiffCallback(currentAssetList, sakashoDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.report(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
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
        final int request_id = callback_id > 0
            ? SakashoSystem.nextRequestId()
            : 0;

        try {
            JSONObject params = new JSONObject(json);

            int page = params.getInt("page");
            int ipp = params.getInt("ipp");

            PlatformDelegate sakashoDelegate = new PlatformDelegate(callback_id, request_id);

            StringBuilder builder = new StringBuilder();
            builder.append("/v1/login_bonuses");
            builder.append("?page=").append(page);
            builder.append("&ipp=").append(ipp);

            SakashoRequest request = new SakashoRequest();
            request.apiPath = builder.toString();
            request.send(new CookedResponseDelegate(sakashoDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.report(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

    /**
     * sakashoLoginBonusIncrementLoginCount
     */
    public static int sakashoLoginBonusIncrementLoginCount(int callback_id, String json) {
        final int request_id = callback_id > 0
            ? SakashoSystem.nextRequestId()
            : 0;

        PlatformDelegate sakashoDelegate = new PlatformDelegate(callback_id, request_id);

        SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v1/login_bonuses";
        request.method = 1;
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
            ErrorReporter.report(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

    /**
     * sakashoLoginBonusIncrementLoginCountIntArray
     */
    public static int sakashoLoginBonusIncrementLoginCountIntArray(int callback_id, String json) {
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
            ErrorReporter.report(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }

    /**
     * sakashoLoginBonusGetLoginBonusRecord
     */
    public static int sakashoLoginBonusGetLoginBonusRecord(int callback_id, String json) {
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
            // start=head is added only when all prizes are requested; otherwise the server default
            // start applies.
            if (allPrizes) {
                builder.append("&start=head");
            }

            SakashoRequest request = new SakashoRequest();
            request.apiPath = builder.toString();
            request.send(new CookedResponseDelegate(sakashoDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorReporter.report(new PlatformDelegate(callback_id, request_id), "System error: Invalid JSON");
        }

        return request_id;
    }
}
