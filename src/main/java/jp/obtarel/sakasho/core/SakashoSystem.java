/*
 * Holds the SDK's process-wide state in static fields and acts as the hub that other modules call
 * into. initialize must run first: it recreates the main and worker handlers, stores the activity,
 * migrates old preferences and resets the IDs. It then passes the common key to native code,
 * builds the user agent, sets up networking and services, and registers the result listeners.
 * Device storage is SharedPreferences files split into groups, where the group is empty, a game
 * ID, or the final game ID. Device values such as the server-time delta live in the final game
 * ID's group and are reachable only after setFinalGameId.
 */
package jp.obtarel.sakasho.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.shimeharitsuru.SakashoNgWords;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DebugLogger;
import unnamed.DeviceInfoProvider;
import unnamed.HttpHeader;
import unnamed.JsonCallbacks;
import unnamed.Logger;
import unnamed.PaymentManager;
import unnamed.PushApi;
import unnamed.ReleaseLogger;
import unnamed.ResponseCallback;
import unnamed.SakashoAuthApi;
import unnamed.SssApi;
import unnamed.StringCodec;
import unnamed.ByteUtil;

/**
 * ゲームID、アカウントID、アクティビティ、ハンドラ、端末への保存値などSDK全体の状態を管理するクラスです。
 */
public class SakashoSystem {

    static final String TAG = SakashoSystem.class.getSimpleName();

    static {
        try {
            // Every native method below needs this library. A load failure is caught, so the class
            // still initializes, but native calls then throw UnsatisfiedLinkError.
            System.loadLibrary("sakasho");
        } catch (UnsatisfiedLinkError e) {
            SakashoSystem.getLogger();
        }
    }

    /**
     * Set by initialize and cleared by shutdown. Every preference read and write goes through it,
     * except savePreference, which takes its own context.
     */
    private static Activity activity;

    private SakashoSystem() {}

    /**
     * アプリのバージョン名を取得します。
     *
     * @param context 操作を行うコンテキスト
     * @return バージョン名。取得失敗時には"N/A"を返します。
     */
    public static String getAppVersionName(Context context) {
        PackageInfo pInfo = getPackageInfo(context);
        return pInfo != null ? pInfo.versionName : "N/A";
    }

    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pInfo;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

        } catch (PackageManager.NameNotFoundException e) {
        	SakashoSystem.getLogger();
            pInfo = null;
        }
        return pInfo;
    }

    /**
     * 現在のアカウントIDを保持します。
     */
    private static String accountId;

    /**
     * 初期化時に指定されたゲームIDを保持します.<br/>
     * 事前にinitializeが呼び出されている必要があります.
     */
    private static String gameId;

    /**
     * Null until initialize, and null again after shutdown.
     */
    public static String getGameId() { return gameId; }

    /**
     * アカウントIDを取得します。<br/>
     * 設定されていない場合はnullを返します。<br/>
     */
    public synchronized static String getAccountId() {
        return accountId;
    }

    /** アカウントIDを設定し、ログイン処理を行います。 */
    public synchronized static void setAccountId(String newId){
    	// ゲームIDと同じ値は設定しない
    	if (newId != null && newId.equals(SakashoSystem.gameId)) {
    		newId = null;
    	}

    	accountId = newId;

    	// A login starts on every call, even when the ID has become null, and the empty callback
    	// ignores both success and failure.
    	SakashoLogin.loginAndRespond(new ResponseCallback() {
			@Override
			public void onSuccess(int statusCode, HttpHeader[] headers,
					byte[] responseBody) {}  // do nothing

			@Override
			public void onFailure(int errorCode, String errorMessage,
					byte[] responseBody) {}  // do nothing

			@Override
			public int getCallId() { return 0; }
    	});
    }

    /**
     * Names the group that holds per-device values (see saveToDevice). It is null until
     * setFinalGameId supplies one, and initialize and shutdown reset it.
     */
    private static String finalGameId;

    public synchronized static String getFinalGameId() { return finalGameId; }

    /** 最終的なゲームIDを設定し、使用したIDとして保存します。 */
    public synchronized static void setFinalGameId(String gameId) {
    	SakashoSystem.getLogger();
    	new StringBuilder("setFinalGameId(").append(gameId).append(")");
    	finalGameId = gameId;

    	if (gameId != null) {
        	// Adds the final ID to the used-ID list kept in the initial game ID's group, which is
        	// the list clearAllGameData later walks.
        	saveGameId(gameId, SakashoSystem.gameId);
    	}
    }

    /**
     * 最終的なゲームIDを取得します。<br/>
     */
    public static String getCurrentGameId() { return getFinalGameId(); }

    /** アクティビティのリファレンス */
    public static Activity getActivity() {
    	SakashoSystem.getLogger();
    	new StringBuilder("getActivity() = ").append(activity != null ? activity.getClass().getName() : "null");
        return activity;
    }

    /**
     * Starts true; pause and resume flip it together with the push receiver's foreground flag.
     */
    private static volatile boolean resumed = true;

    /** 一時停止状態にする */
    public static void pause() {
    	SakashoSystem.getLogger();
    	resumed = false;
        SakashoPushNotificationReceiver.setActive(false);
    }

    /** 再開状態にする */
    public static void resume() {
    	SakashoSystem.getLogger();
    	resumed = true;
        SakashoPushNotificationReceiver.setActive(true);
    }

    /**
     * The three handler and thread fields are cleared together in releaseHandlers and read through
     * the synchronized getters at the end of the class.
     */
    private static Handler mainHandler;
    private static Handler workerHandler;
    private static HandlerThread workerThread;
    /**
     * Backs nextRequestId; initialize resets it to 0, so IDs start again at 1.
     */
    private static int requestCounter;

    /**
     * Package-private so that AdvertisingIdFetcher can write it. Neither initialize nor shutdown
     * clears it, so a fetch runs again only while it is still null.
     */
    static String advertisingId;

    /**
     * The add and remove methods lock on the set itself.
     */
    private static Set<Integer> pendingRequestCodes = new HashSet<>();

    /**
     * メインスレッドで処理を実行させたい場合に呼び出す。
     * @param r 実行させたいタスク
     */
    public static void runOnMainThread(Runnable r) {
    	// Runs r inline when already on the main thread, and otherwise posts it with no delay.
    	dispatchOnMainThread(r, false, 0L);
    }

    /**
     * メインスレッドでこのタスクを必ず非同期に実行させる時に呼び出す。
     * @param r 実行させたいタスク
     */
    public static void postOnMainThread(Runnable r, boolean checkNotPostedAtEntity) {
    	// Always posts, even from the main thread, so r runs only after the current main-thread
    	// message has finished.
    	dispatchOnMainThread(r, true, 0L);
    }

    private static void dispatchOnMainThread(Runnable r, boolean callPost, long delayInMs) {
        // Example: a call from the main thread with callPost false runs at once, while a call from
        // a worker thread, or with callPost true, goes to the handler.
        final boolean canExecuteNow = !callPost && Thread.currentThread() == Looper.getMainLooper().getThread();

        if (canExecuteNow) r.run();
        else {
            final Handler h = SakashoSystem.getMainHandler();
            // Before initialize or after shutdown there is no handler, and the task is dropped.
            if (h == null) {
            	SakashoSystem.getLogger();
                return;
            }
            h.postDelayed(r, delayInMs);
        }
    }

    /**
     * ワーカースレッドで処理を実行させたい場合に呼び出す。
     * @param r 非同期で実行させるタスク
     */
    public static void postToWorker(Runnable r) {
    	final Handler h = SakashoSystem.getWorkerHandler();
        // Tasks posted before initialize or after shutdown are dropped.
        if (h == null) SakashoSystem.getLogger();
        else h.post(r);
    }

    /**
     * クライアントの初期化を行います。
     * @param newActivity アプリ起動時に持つアクティビティ
     */
    public static boolean initialize(Activity newActivity, String nativeVersion, String sdkVersion, int connectServer,
            String gameId, String _commonKey) {
    	SakashoSystem.getLogger();
    	new StringBuilder("initialize(").append(newActivity != null ? newActivity.getClass().getName() : "null")
    			.append(", ").append(nativeVersion).append(", ").append(sdkVersion).append(", ").append(connectServer)
    			.append(", ").append(gameId).append(", ").append(_commonKey).append(")");
    	String buildId = getBuildId();
    	SakashoSystem.getLogger();
    	new StringBuilder("Build Id: ").append(buildId);

        // In a debug native build, connectServer 1 aborts initialize and returns false before any
        // state has changed.
        if (SakashoSystem.isDebugBuild()) {
            if (connectServer == 1) {
            	SakashoSystem.getLogger();
                return false;  // 本番接続機能をオンにした場合：エラー停止する
            }
        }

        // startup dispatcher tasks; a worker left by an earlier initialize is stopped first
        releaseHandlers();
        SakashoSystem.mainHandler = new Handler(Looper.getMainLooper());
        // start() must come before getLooper(), which returns null for a thread that is not alive.
        SakashoSystem.workerThread = new HandlerThread("workder"); SakashoSystem.workerThread.start();
        SakashoSystem.workerHandler = new Handler(SakashoSystem.workerThread.getLooper());

        // Must be stored before the migration and saveGameId calls below, because they read and
        // write preferences through this activity.
        SakashoSystem.activity = newActivity;

        // migrate from previously used preferences
        {
        	final SharedPreferences newPref = getPreferences(SakashoSystem.activity, gameId);
	        // Migration runs only while the game ID's group is still empty, and it moves
	        // everything from the old shared file into that group.
	        if (newPref.getAll().isEmpty()) {
	        	final SharedPreferences oldPref = SakashoSystem.activity.getSharedPreferences("sakasho_pref", Context.MODE_PRIVATE);
	        	migratePreferences(oldPref, newPref);
	        }
        }

        // The account and final IDs are reset here, so device values stay unreachable until
        // setFinalGameId runs again.
        SakashoSystem.gameId = gameId;
        SakashoSystem.accountId = null;
        SakashoSystem.finalGameId = null;

        // set google advertizing id to be used
        final Context appContext = newActivity.getApplicationContext();
        if (SakashoSystem.advertisingId == null) {
            new AdvertisingIdFetcher(appContext).execute();
        }

        // 使用したゲームIDを保存する
        saveGameId(gameId, "");
        // Together with the call before it, this adds the ID to the list in the empty shared group
        // and to the list in the game's own group. saveGameId skips names already present, so
        // repeated initialize calls add no duplicates.
        saveGameId(/*save name=*/gameId, /*dest=*/gameId);

        SakashoSystem.getLogger();
        // Hands the key to the native side, where encipherText and decipherText use the key that
        // was set.
        setCommonKey(_commonKey);
        SakashoSystem.getLogger();

        // user agent
        PackageInfo pInfo = getPackageInfo(appContext);
        // Example: native version 1.0, SDK 2.0 and versionCode 5 give
        // SakashoClient/Android-1.0/SDK:2.0/Client:5.
        String userAgent = "SakashoClient/Android-" + nativeVersion + "/SDK:" + sdkVersion + "/Client:" + (pInfo != null ? String.valueOf(pInfo.versionCode) : "N/A");
        SakashoSystem.getLogger();
        new StringBuilder("UserAgent: ").append(userAgent);

        SakashoSystem.deviceInfo = DeviceInfoProvider.collect(appContext);

        // request fot api/sss
        SakashoRequest.initialize(appContext,
        		gameId, userAgent, deviceInfo, getApiBaseURL(connectServer), getEmojiMap(connectServer));
        SakashoSystem.sssBaseUrl = getSSSBaseURL(connectServer);

        // 各サービスのセットアップ
        PaymentManager.init(newActivity);
        PushApi.isAvailable();
        SssApi.initAppInfo(newActivity);

        // Each initialize replaces the listener list. Until then notifyListeners throws
        // NullPointerException.
        listeners = new ArrayList<JsonCallbacks.ResultCallback>();
        JsonCallbacks.ResultCallback iabCallback = PaymentManager.createPublicKeyListener();
        // Listeners are notified in the order added: the billing public-key callback first, then
        // the push sender-ID callback.
        listeners.add(iabCallback);
        JsonCallbacks.ResultCallback pushCallback = PushApi.createSenderIdCallback();
        listeners.add(pushCallback);

        // リクエスト管理用の状態をリセット
        requestCounter = 0;
        pendingRequestCodes.clear();

        return true;
    }

    /** 使用したIDを保存します .*/
    private synchronized static void saveGameId(String name, String dest) {
    	// Reads the list from dest's group; a missing or malformed list starts out empty.
    	final JSONArray gameIds = loadGameIds(dest);
    	
    	final int length = gameIds.length();
    	for (int i = 0; i < length; i++) {
    		try {
    			final String eachId = gameIds.getString(i);
    			// Returns early on a match, so this method never adds a duplicate; an entry that
    			// fails to read is skipped without stopping the scan.
    			if (name.equals(eachId)) {
    				return;  // 存在する場合、保存は必要ない
    			}
    		} catch (JSONException e) {
    			// コンテンツ不正の場合は無視
    			SakashoSystem.getLogger();
    			new StringBuilder("[IGNORE] Invalid gameIds(").append(i).append("): JSON=").append(gameIds.toString());
    		}
    	}
    	// Appended at the end, so the list keeps the order of first use.
    	gameIds.put(name);
    	
    	// Written back to the same group it was read from; without an activity the write fails and
    	// nothing is stored.
    	SakashoSystem.savePreferenceForActivity(dest, "sakasho_game_ids", gameIds.toString());
    }
    
    private synchronized static JSONArray loadGameIds(String origin) {
    	String str = SakashoSystem.readPreferenceFrom(origin, "sakasho_game_ids");
    	// No saved list reads as an empty JSON array.
    	if (str == null) str = "[]";
    	
   		try {
   			return new JSONArray(str);
   		} catch (JSONException e) {
   			// コンテンツ不正の場合、未登録状態にするので無視
   			SakashoSystem.getLogger();
   			new StringBuilder("Invalid gameIds JSON: ").append(str);
   			return new JSONArray();
   		}
    }
    
    /** 使用したIDを取得します .*/
    public static String[] getGameIds(String dest) {
    	// Entries that fail to read are left out, so the result can be shorter than the stored
    	// array.
    	final JSONArray gameIds = SakashoSystem.loadGameIds(dest);
    	final List<String> resultList = new ArrayList<String>();
    	
    	final int length = gameIds.length();
    	for (int i = 0; i < length; i++) {
    		try {
    			resultList.add(gameIds.getString(i));
    		} catch (JSONException e) {
    			// コンテンツ不正の場合は無視
    			SakashoSystem.getLogger();
    			new StringBuilder("[IGNORE] Invalid gameIds(").append(i).append("): JSON=").append(gameIds.toString());
    		}
    	}
    	
    	return resultList.toArray(new String[0]);
    }
    
    
    private static List<JsonCallbacks.ResultCallback> listeners;

    /** 初期化時に登録したリスナーに結果を通知します。 */
    public static void notifyListeners(JSONObject result) throws JSONException {
        // Callbacks run in registration order, and a JSONException from one stops the loop and
        // propagates, so later callbacks miss that result.
        for (JsonCallbacks.ResultCallback callback : listeners) {
        	SakashoSystem.getLogger();
            callback.onResult(result);
        }
    }

    /** sss固有のAPIベースURL */
    private static String sssBaseUrl;
    public static String getSssBaseUrl() {
        return sssBaseUrl;

    }

    public static synchronized int nextRequestId() {
        // Pre-increment, so the first ID after initialize is 1; the method is synchronized, so
        // concurrent callers never get the same ID.
        return ++requestCounter;
    }

    /** 保留中のリクエストIDを登録する */
    public static void addPendingRequest(int requestId) {
        // Zero and negative IDs are never tracked, so removing them returns false.
        if (0 < requestId) {
	    	synchronized (pendingRequestCodes) {
	    		pendingRequestCodes.add(requestId);
	    	}
        }
    }

    /** 実行を終了しリストから削除 */
    public static boolean removePendingRequest(int requestId) {
    	synchronized (pendingRequestCodes) {
    		// Returns true only when the ID was pending, so removing the same ID a second time
    		// returns false.
    		return pendingRequestCodes.remove(requestId);
    	}
    }

    /**
     * Collected once per initialize and also passed to SakashoRequest.
     */
    private static JSONObject deviceInfo;

    /** 初期化時に収集した端末情報を返す */
    public static JSONObject getDeviceInfo() { return deviceInfo; }

    /** 広告IDの収集処理を開始してからコールすることで取得可能になる */
    public static String getAdvertisingId() { return advertisingId; }

    /** ランダムな UUID 文字列を生成します。 */
    public static String createUuid() {
        return UUID.randomUUID().toString();
    }

    /** デバッグビルドかどうかを取得します. */
    public static native boolean isDebugBuild();

    /** ビルドID取得します. */
    public static native String getBuildId();

    /** Unity上での呼び出しかどうかを判別します. */
    public static native boolean isOnUnity();

    /** 設定された鍵をNDKに渡して初期化を行います。 */
    private static native void setCommonKey(String key);

    /** 設定された鍵をNDKに渡して文字列の暗号化を行います。 */
    private static native byte[] encipherText(byte[] utf8str);

    /** 設定された鍵をNDKに渡して文字列の複合化を行います。 */
    private static native String decipherText(byte[] str);

    /* 絵文字テーブルを返します。 */
    private static native byte[] getEmojiMap(int connectServer);

    /** 接続先に応じたAPIのベースURLを返します。 */
    static native String getApiBaseURL(int connectServer);

    /** 接続先に応じたsssのベースURLを返します。 */
    static native String getSSSBaseURL(int connectServer);

    private static int getElapsedSeconds() {
    	// Whole seconds since boot, truncated; for example, 12345678 ms gives 12345.
    	return (int)(SystemClock.elapsedRealtime() / 1000L);
    }

    /**
     * Example: a wall clock of 1000000000 ms with 300000 ms since boot gives 999700000.
     */
    private static long getBootTimeMillis() {
    	// Wall-clock time of the last boot; it moves on when the device reboots.
    	return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

	/**
	 * server の時刻を取得する
	 */
	public static int getServerTime() {
		final int elapsedTime = SakashoSystem.getElapsedSeconds();

		final String encBase64s = SakashoSystem.readFromDevice("sakasho_os_boot_elapsed_time_to_server_time_delta");
		// This branch is also taken when no final game ID is set, because readFromDevice then
		// returns null.
		if (encBase64s == null) {
			// 差分が未保存の場合は経過秒数のみ
			return elapsedTime;

		} else {
			final String deltaInStr = decipherText(StringCodec.base64Decode(encBase64s));  // using enciphered stuff
			// A stored value that does not parse as an int throws NumberFormatException.
			final int delta = Integer.parseInt(deltaInStr);
			// After a reboot the boot clock starts again, so the delta moves on by the time between
			// the boot it was saved in and this one.
			final String bootBase64s = SakashoSystem.readFromDevice("sakasho_os_boot_time");
			// A missing boot time adds nothing; without a reboot this term stays near 0.
			final long rebootSeconds = bootBase64s == null ? 0L
					: (getBootTimeMillis() - Long.parseLong(decipherText(StringCodec.base64Decode(bootBase64s)))) / 1000L;

        	// Example: a saved delta of 999700, 50 s of uptime since the current boot, and a boot
        	// time that moved on by 7200 s give 999700 + 50 + 7200 = 1006950.
        	return delta + elapsedTime + (int) rebootSeconds;
		}
    }

	/**
	 * サーバー時刻とOS起動からの経過秒数との差分を暗号化して端末に保存する。
	 */
    public static boolean saveBootTimeDelta(final int correctTimeOnServerInSeconds) {
    	// Example: server time 1000000 at 300 s since boot stores a delta of 999700. The boot's
    	// wall-clock time is kept with it, so that getServerTime can carry it over a reboot.
    	final int delta = correctTimeOnServerInSeconds - getElapsedSeconds();
        final String deltaInStr = String.valueOf(delta);
    	// The boot time is written first, and if that write fails, && skips the delta write and
    	// returns false. Both values are enciphered and then Base64-encoded.
    	return SakashoSystem.saveToDevice("sakasho_os_boot_time",
    			StringCodec.base64Encode(encipherText(ByteUtil.toBytes(String.valueOf(getBootTimeMillis())))))
    			&& SakashoSystem.saveToDevice("sakasho_os_boot_elapsed_time_to_server_time_delta",
    			StringCodec.base64Encode(encipherText(ByteUtil.toBytes(deltaInStr))));
    }

	/**
	 * 最終ゲームIDの領域に文字列を保存する。
	 * @param key 保存する際の key
	 * @param value 保存する value
	 */
    public static boolean saveToDevice(String key, String value) {
    	// Device values live in the final game id's namespace. Until setFinalGameId sets one,
    	// writes fail.
    	if (finalGameId == null) {
        	SakashoSystem.getLogger();
        	new StringBuilder("Can't save value to device: key=").append(key).append(", value=").append(value);
    		return false;

    	} else {
    		return putPreference(SakashoSystem.activity, /*id=*/finalGameId, key, value);
    	}
    }

    /**
     * String を端末側に保存する。
     * @param context 保存する際の context
     * @param key 保存する際の key
     * @param value 保存する際の value(can be null)
     */
    public static boolean savePreference(Context context, String key, String value) {
    	// The empty group is the shared one that readPreference and removePreference also use.
    	return putPreference(context, "", key, value);
    }

    /**
     * String を端末側に保存する。
     * @param group 保存する際の namespace
     * @param key 保存する際の key
     * @param value 保存する際の value(can be null)
     */
    public static boolean savePreferenceForActivity(String group, String key, String value) {
    	// Returns false before initialize and after shutdown, when there is no activity.
    	return putPreference(SakashoSystem.activity, group, key, value);
    }

    private static boolean putPreference(Context context, String group, String key, String value) {
    	// A null context writes nothing and reports false.
    	if (context == null) {
    		return false;
    	}

        final SharedPreferences pref = getPreferences(context, group);
        SharedPreferences.Editor editor = pref.edit();

        if (value != null) {
            editor.putString(key, value);

        } else {
        	// null の場合は削除する
            editor.remove(key);
        }

        // commit writes synchronously and returns whether the write reached storage.
        return editor.commit();
    }

    /**
     * ローカルに保存されたものを取得する。
     * @param key 取得の際に使う key
     * @return 保存されている value を返す。
     */
    public static String readFromDevice(String key) {
    	// Without a final game ID, nothing is read and null is returned.
    	if (finalGameId == null) {
    		return null;

    	} else {
    		return readPreferenceFrom(/*id=*/finalGameId, key);
    	}
    }

    /**
     * ローカルに保存されたものを取得する。
     * @param key 取得の際に使う key
     * @return 保存されている value を返す。
     */
    public static String readPreference(String key) {
    	return readPreferenceFrom("", key);
    }

	/**
     * ローカルに保存されたものを取得する。
     * @param from 取得の際に使う namespace
     * @param key 取得の際に使う key
     * @return 保存されている value を返す。
     */
    public static String readPreferenceFrom(String from, String key) {
        // Copied into a local so a concurrent shutdown cannot null it between the check and the
        // use.
        final Activity current = activity;
        if (current != null) {
	        return getPreferences(current, from/*namespace*/).getString(key, null);
	    } else {
	    	return null;
	    }
    }

    /**
     * ローカルから保存したものを削除する。
     * @param key 削除する key
     * @return 削除に成功した場合には true , 失敗した場合には false
     */
    public static boolean removeFromDevice(String key) {
    	if (finalGameId == null) {
        	SakashoSystem.getLogger();
        	new StringBuilder("Can't remove value from device: key=").append(key);
    		// Unlike saveToDevice, a missing final game ID counts as success: true is returned
    		// although nothing is removed.
    		return true;

    	} else {
    		return removePreferenceFrom(/*id=*/finalGameId, key);
    	}
    }

    /**
     * ローカルから保存したものを削除する。
     * @param key 削除する key
     * @return 削除に成功した場合には true , 失敗した場合には false
     */
    public static boolean removePreference(String key) {
    	return removePreferenceFrom("", key);
    }

    /**
     * ローカルから保存したものを削除する。
     * @param from 削除する namespace
     * @param key 削除する key
     * @return 削除に成功した場合には true , 失敗した場合には false
     */
    public static boolean removePreferenceFrom(String from, String key) {
    	final Activity current = activity;
    	if (current == null) {
    		return false;
    	}

        final SharedPreferences pref = SakashoSystem.getPreferences(current, from/*namespace*/);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);

        return editor.commit();
    }

    /**
     * 使用したすべてのゲームIDについて各モジュールのデータを削除します。
     * @return すべて成功した場合に true
     */
    public static boolean clearAllGameData() {
        boolean result = true;
        // The list kept in the current game ID's group holds that ID and each final ID set since,
        // through the saveGameId calls in initialize and setFinalGameId. Every ID is tried even
        // after a failure.
        final String[] ids = getGameIds(gameId);
        for (String id : ids) {
            if (!clearGameData(id)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 指定したゲームIDについて各モジュールのデータを削除します。すべてのモジュールが呼び出されます。
     * @return すべて成功した場合に true
     */
    public static boolean clearGameData(String id) {
        // All three modules are called even after one fails, so each one clears every id.
        final boolean paymentResult = PaymentManager.removeAllTransactions(id);
        // Example: payment false, push true and auth true give false. The conditionals only
        // combine results that are already computed, so each module still runs.
        final boolean pushResult = PushApi.clearPushData(id) ? paymentResult : false;
        return SakashoAuthApi.backupPlayerData(id) ? pushResult : false;
    }

    private static SharedPreferences getPreferences(Context context, String group) {
        // Example: group 123 maps to the file sakasho_pref_123.
        return context.getSharedPreferences("sakasho_pref_" + group, Context.MODE_PRIVATE);
    }

    private static void migratePreferences(SharedPreferences fromPref, SharedPreferences toPref) {
    	SakashoSystem.getLogger();
    	
        // An empty source means there is nothing to copy, and the target is left as it is.
        if (fromPref.getAll().isEmpty()) {
        	// already migrated
        	SakashoSystem.getLogger();

        } else {
        	// copy each value into the new preferences
        	{
        		final SharedPreferences.Editor toEditor = toPref.edit();
        		for (final Map.Entry<String, ?> entity : fromPref.getAll().entrySet()) {
        			final String key = entity.getKey();
        			final Object value = entity.getValue();
        			SakashoSystem.getLogger();
        			new StringBuilder("Migrate: key=").append(key).append(", value=").append(value);
        			
        			// Each stored type is copied with its matching put method; String sets and
        			// other types are skipped.
        			if (value instanceof Boolean) {
		        		toEditor.putBoolean(key, (Boolean)value);
		        	} else if (value instanceof Float) {
		        		toEditor.putFloat(key, (Float)value);
		        	} else if (value instanceof Integer) {
		        		toEditor.putInt(key, (Integer)value);
		        	} else if (value instanceof Long) {
		        		toEditor.putLong(key, (Long)value);
		        	} else if (value instanceof String) {
		        		toEditor.putString(key, (String)value);
		        	} else {
		        		SakashoSystem.getLogger();
		        		new StringBuilder("[IGNORE] Unsupported value type: ").append(value.getClass().getSimpleName())
		        				.append(": key=").append(key).append(", value=").append(value);
		        	}
        		}
        		// The target is committed before the source is cleared, so a failure in between
        		// leaves data in both files rather than in neither.
        		toEditor.commit();
        		SakashoSystem.getLogger();
        	}
        	
        	// then clear, or orphan data occur
        	fromPref.edit().clear().commit();
        	SakashoSystem.getLogger();
        }
    }

    /**
     * ハンドラや保持している参照を解放し、クリーンアップ処理を行います。
     */
    public static void shutdown() {
    	SakashoSystem.getLogger();

        SakashoNgWords.shutdown();

        // Quits the worker thread; posts made after this are dropped because both handlers are
        // null.
        releaseHandlers();
        activity = null;

        // With the IDs cleared, device reads return null and writes return false until the next
        // initialize and setFinalGameId.
        finalGameId = null;
        accountId = null;
        SakashoSystem.gameId = null;

        PaymentManager.dispose();

        SakashoSystem.logger = null;  // avoid using older logger silently
    }

    private synchronized static void releaseHandlers() {
        SakashoSystem.mainHandler = null; SakashoSystem.workerHandler = null;
        if (SakashoSystem.workerThread != null) {
        	// quit stops the looper and discards messages still queued on the worker.
        	SakashoSystem.workerThread.quit();
        	SakashoSystem.workerThread = null;
        }
    }

    private static Logger logger;

    /**
     * デバッグログの出力方法を設定します。
     * 自前のロガーを設定したい場合のみ設定してください。
     * リリースビルド時は設定しても無視されます。
     * @param logger 外部から設定するロガー
     */
    public static void setLogger(Logger logger) {
    	// Don't allow manual change on release build
        if (SakashoSystem.isDebugBuild()) {
        	SakashoSystem.logger = logger;
        } else {
            // keeps the default logger
        	SakashoSystem.getLogger();
        }
    }

    /**
     * デバッグビルドならデバッグロガーを、リリースビルドならリリースロガーを得られます。
     **/
    public static Logger getLogger() {
    	// Created lazily on first use and again after shutdown clears it; the native isDebugBuild
    	// picks which logger type.
    	if (SakashoSystem.logger == null) {
	        if (SakashoSystem.isDebugBuild()) {
	        	SakashoSystem.logger = new DebugLogger();
	        } else {
	        	SakashoSystem.logger = new ReleaseLogger();
	        }
        }
        return SakashoSystem.logger;
    }

    /**
     * Synchronized with releaseHandlers, so callers see the handler fields as that method left
     * them.
     */
    private synchronized static Handler getMainHandler() { return SakashoSystem.mainHandler; }
    private synchronized static Handler getWorkerHandler() { return SakashoSystem.workerHandler; }

}
