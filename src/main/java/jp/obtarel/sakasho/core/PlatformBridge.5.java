package jp.obtarel.sakasho.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.shimeharitsuru.SakashoNgWords;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AchievementApi;
import unnamed.HadoopLogSender;
import unnamed.HadoopLogEntry;
import unnamed.AchievementClaimer;
import unnamed.BirthdayApi;
import unnamed.PushApi;
import unnamed.TemplateRequests;
import unnamed.InquiryRequests;
import unnamed.JsonHelper;
import unnamed.ErrorReporter;

class PlatformBridge {
    // [Template API]
    // Get Common Template API
    public static int sakashoCommonTemplateGetCommonTemplate(final int targetCallback, String jsonStr) {
        // Stays 0 when no callback was requested; the delegate then carries 0 as its request id.
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            // Any exception in this block, whether from parsing or from the request call itself,
            // reaches the catch and is reported as invalid JSON.
            JSONObject jsonobj = new JSONObject(jsonStr);
            // A missing "name" key passes null on, not an empty string.
            String name = JsonHelper.optStringOr(jsonobj, "name", null);
            // The delegate is built only after every field has been read, so a parse failure never
            // leaves a half-started request behind.
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            TemplateRequests.renderTemplate(name, delegate);
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            // The error path builds its own delegate with the same ids, so the caller still gets
            // exactly one response under the id it was handed.
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            ErrorReporter.reportError(delegate, "System error: Invalid JSON");
        }
        return temporaryCallback;
    }
    // [Push Notification API]
    // Block Push Notifications API
    public static int sakashoPushNotificationBlockPushNotifications(final int targetCallback, String jsonStr) {
        // Same id handling as every other entry point; the JSON argument is not read here.
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        PlatformDelegate delegate = new PlatformDelegate(targetCallback, temporaryCallback);

        PushApi.disablePushNotification(delegate);
        return temporaryCallback;
    }
    // Accept Push Notifications API
    public static int sakashoPushNotificationAcceptPushNotifications(final int targetCallback, String jsonStr) {
        // Unlike its siblings, this entry never allocates a request id. It always passes 0 to the
        // delegate and always returns 0, whatever targetCallback is.
        PlatformDelegate delegate = new PlatformDelegate(targetCallback, 0);

        PushApi.enablePushNotification(delegate);
        return 0;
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
        // No request id is allocated here, so both paths use 0 and the method always returns 0.
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            JsonHelper.optStringOr(jsonobj, "deviceToken", null);
            // This call runs only if the JSON parsed. Malformed input goes straight to the error
            // report.
            PushApi.onResume();
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            // Reported with request id 0 because this entry never allocates one.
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
            // An absent or non-array "recipientIds" gives null, while an empty array gives a
            // zero-length int array. The callee can tell these two cases apart.
            JSONArray recipientIdsArray = jsonobj.optJSONArray("recipientIds");
            if (recipientIdsArray != null) {
                recipientIds = new int[recipientIdsArray.length()];
                for (int i = 0; i < recipientIds.length; i++) {
                    // getInt throws on an element that is not numeric. The whole send is then
                    // reported as invalid JSON, and no partial recipient list is sent.
                    recipientIds[i] = recipientIdsArray.getInt(i);
                }
            } else {
                recipientIds = null;
            }
            String message = JsonHelper.optStringOr(jsonobj, "message", null);
            // Optional numeric fields are boxed, so an absent value arrives as null rather than 0.
            Integer timeToLive = JsonHelper.getIntegerOrNull(jsonobj, "timeToLive");
            String iOSCategory = JsonHelper.optStringOr(jsonobj, "iOSCategory", null);
            Integer iOSBadgeNumber = JsonHelper.getIntegerOrNull(jsonobj, "iOSBadgeNumber");
            String iOSSoundPath = JsonHelper.optStringOr(jsonobj, "iOSSoundPath", null);
            String androidMessageTitle = JsonHelper.optStringOr(jsonobj, "androidMessageTitle", null);
            String androidCollapseKey = JsonHelper.optStringOr(jsonobj, "androidCollapseKey", null);
            String androidLargeIconName = JsonHelper.optStringOr(jsonobj, "androidLargeIconName", null);
            String androidLargeIconUrl = JsonHelper.optStringOr(jsonobj, "androidLargeIconUrl", null);
            String androidSmallIconName = JsonHelper.optStringOr(jsonobj, "androidSmallIconName", null);
            // "extras" is passed through as a single string and is not parsed into an object here.
            String extras = JsonHelper.optStringOr(jsonobj, "extras", null);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            // The argument order must match the callee's parameter list exactly. Several adjacent
            // parameters are Strings, so a swap would still compile.
            PushApi.sendPushNotification(recipientIds, message, timeToLive, iOSCategory, iOSBadgeNumber, iOSSoundPath, androidMessageTitle, androidCollapseKey, androidLargeIconName, androidLargeIconUrl, androidSmallIconName, extras, delegate);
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
        // Same fields as the targeted send minus "recipientIds"; the audience is decided by the
        // callee.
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
            PushApi.sendPushNotificationToFriends(message, timeToLive, iOSCategory, iOSBadgeNumber, iOSSoundPath, androidMessageTitle, androidCollapseKey, androidLargeIconName, androidLargeIconUrl, androidSmallIconName, extras, delegate);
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
        // Same field set as the friends variant; only the callee differs.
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
            PushApi.sendPushNotificationToAllUsers(message, timeToLive, iOSCategory, iOSBadgeNumber, iOSSoundPath, androidMessageTitle, androidCollapseKey, androidLargeIconName, androidLargeIconUrl, androidSmallIconName, extras, delegate);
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
        // Takes no input and allocates no id; it always returns 0.
        PushApi.onPause();
        return 0;
    }
    // Create Notification Channel API
    public static int sakashoPushNotificationCreateNotificationChannel(final int targetCallback, String jsonStr) {
        // No request id is allocated here, so every report from this method uses 0 and it always
        // returns 0.
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            String channelId = JsonHelper.optStringOr(jsonobj, "id", null);
            String channelName = JsonHelper.optStringOr(jsonobj, "name", null);
            // "importance" is required. getInt throws when it is absent or not numeric, and the
            // channel is then not created.
            int importance = jsonobj.getInt("importance");
            // Id and name may be null if their keys are absent; only importance is enforced at
            // this layer.
            PushApi.createNotificationChannel2(channelId, channelName, importance);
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
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            // "page" and "ipp" are both required. A missing or non-numeric value fails the whole
            // request through the catch.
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
            // "uid" is required; there is no default value.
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
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            int uid = jsonobj.getInt("uid");
            // "state" is forwarded as a raw int. Its allowed range is not checked here.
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
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            int uid = jsonobj.getInt("uid");
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            InquiryRequests.resolveInquiry(uid, delegate);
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
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            String subject = JsonHelper.optStringOr(jsonobj, "subject", null);
            String body = JsonHelper.optStringOr(jsonobj, "body", null);
            // An absent "inReplyToUid" gives null, which lets the callee tell a new inquiry from a
            // reply.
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
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            // "searchQuery" may be null when the key is absent.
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
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        // Takes no input; the JSON argument is ignored.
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
            // targets stays null when "targets" is absent or not an object. An empty object
            // instead yields an empty map, so the callee sees two distinct cases.
            Map<String, String> targets = null;
            JSONObject targetsTable = jsonobj.optJSONObject("targets");
            if (targetsTable != null) {
                targets = new HashMap<String, String>();
                // The raw Iterator comes from JSONObject.keys(). Its elements are key strings, so
                // the cast holds.
                for (final Iterator i = targetsTable.keys(); i.hasNext();) {
                    final String key = (String)i.next();
                    String value = JsonHelper.optStringOr(targetsTable, key, null);
                    // Entries whose value reads back as null are skipped rather than stored, so
                    // the map never holds null values.
                    if (value != null) {
                        targets.put(key, value);
                    }
                }
            }
            // Declared final like its error-path twin. Only one of the two delegates is ever
            // created per call.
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
            // All three inputs are optional strings, each null when absent. Whether a null is
            // acceptable is left to the initializer.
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
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            // A missing "text" key passes null to the validator.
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
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        // Shutdown needs no input; the response arrives through the delegate.
        PlatformDelegate delegate = new PlatformDelegate(targetCallback, temporaryCallback);
        SakashoNgWords.shutdownWithResponse(delegate);
        return temporaryCallback;
    }
    // Get Morph Engine Status API
    public static int sakashoNgWordsGetMorphEngineStatus(final int targetCallback, String jsonStr) {
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        // Reports the engine's initialized state through the delegate and takes no input.
        PlatformDelegate delegate = new PlatformDelegate(targetCallback, temporaryCallback);
        SakashoNgWords.reportInitialized(delegate);
        return temporaryCallback;
    }
    // [Hadoop Log System API]
    // Send Log To Hadoop API
    public static int sakashoHadoopLogSendLogToHadoop(final int targetCallback, String jsonStr) {
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            HadoopLogEntry [] logData;
            // An absent "logData" gives null, and an empty array gives a zero-length entry array.
            JSONArray logDataArray = jsonobj.optJSONArray("logData");
            if (logDataArray != null) {
                logData = new HadoopLogEntry[logDataArray.length()];
                for (int i = 0; i < logData.length; i++) {
                    HadoopLogEntry entry = new HadoopLogEntry();
                    // getJSONObject throws if an element is not an object. The whole batch is then
                    // reported as invalid JSON, and nothing is sent.
                    entry.loadFromJson(logDataArray.getJSONObject(i));
                    // The entry is stored only after it loads, so the array never holds an entry
                    // that failed to load.
                    logData[i] = entry;
                }
            } else {
                logData = null;
            }
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            HadoopLogSender.sendLogs(logData, delegate);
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
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            // "year" and "month" are both required ints. Their ranges are not checked here; for
            // example, 2000 and 13 would be passed on unchanged.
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
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        // Takes no input; the JSON argument is ignored.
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
            // This key uses snake_case, unlike the camelCase keys elsewhere in this class. Callers
            // must send "player_ids".
            JSONArray playerIdsArray = jsonobj.optJSONArray("player_ids");
            if (playerIdsArray != null) {
                playerIds = new int[playerIdsArray.length()];
                for (int i = 0; i < playerIds.length; i++) {
                    // A non-numeric id fails the whole request, with no partial list.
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
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        PlatformDelegate delegate = new PlatformDelegate(targetCallback, temporaryCallback);
        // Takes no input; the JSON argument is ignored.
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
            // An absent "keys" array gives null, and an empty array gives a zero-length String
            // array.
            JSONArray keysArray = jsonobj.optJSONArray("keys");
            if (keysArray != null) {
                keys = new String[keysArray.length()];
                for (int i = 0; i < keys.length; i++) {
                    // getString converts non-string elements to text where the JSON library allows
                    // it and throws otherwise.
                    keys[i] = (String)keysArray.getString(i);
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
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            String[] keys;
            JSONArray keysArray = jsonobj.optJSONArray("keys");
            if (keysArray != null) {
                keys = new String[keysArray.length()];
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = (String)keysArray.getString(i);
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
            String[] keys;
            JSONArray keysArray = jsonobj.optJSONArray("keys");
            if (keysArray != null) {
                keys = new String[keysArray.length()];
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = (String)keysArray.getString(i);
                }
            } else {
                keys = null;
            }
            String[] values;
            // The "names" array becomes the values parameter. Its length is not checked against
            // "keys" here.
            JSONArray namesArray = jsonobj.optJSONArray("names");
            if (namesArray != null) {
                values = new String[namesArray.length()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = (String)namesArray.getString(i);
                }
            } else {
                values = null;
            }
            // "playerData" is optional and arrives as null when absent.
            String playerData = JsonHelper.optStringOr(jsonobj, "playerData", null);
            // Both booleans are required. getBoolean throws when either is absent or not a
            // boolean, and the claim is then reported as invalid JSON.
            boolean asReceived = jsonobj.getBoolean("asReceived");
            boolean replace = jsonobj.getBoolean("replace");
            final PlatformDelegate delegate = new PlatformDelegate(targetCallback, temporaryCallback);
            // keys, values and playerData may each be null, while the two flags always carry real
            // values.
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
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        PlatformDelegate delegate = new PlatformDelegate(targetCallback, temporaryCallback);
        AchievementClaimer.getAchievements(delegate);
        return temporaryCallback;
    }
    // Get Achievement Records API
    public static int sakashoRepeatedAchievementGetAchievementRecords(final int targetCallback, String jsonStr) {
        int temporaryCallback = 0;
        if (targetCallback > 0) temporaryCallback = SakashoSystem.nextRequestId();
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            String[] keys;
            // Same key parsing as the one-shot variant: absent gives null, and empty gives a
            // zero-length array.
            JSONArray keysArray = jsonobj.optJSONArray("keys");
            if (keysArray != null) {
                keys = new String[keysArray.length()];
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = (String)keysArray.getString(i);
                }
            } else {
                keys = null;
            }
            PlatformDelegate delegate = new PlatformDelegate(targetCallback, temporaryCallback);
            AchievementClaimer.getAchievementRecords(keys, delegate);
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
            // Same key parsing as above. One bad element fails the whole claim, so no prize is
            // claimed for part of the keys.
            JSONArray keysArray = jsonobj.optJSONArray("keys");
            if (keysArray != null) {
                keys = new String[keysArray.length()];
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = (String)keysArray.getString(i);
                }
            } else {
                keys = null;
            }
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            AchievementClaimer.claimAchievementPrizes(keys, delegate);
        } catch (Exception ex) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(jsonStr);
            PlatformDelegate delegate =
                    new PlatformDelegate(targetCallback, temporaryCallback);
            ErrorReporter.reportError(delegate, "System error: Invalid JSON");
        }
        return temporaryCallback;
    }
}
