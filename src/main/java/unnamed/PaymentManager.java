/*
 * Keeps one static PaymentManager that owns a TransactionStore and exposes static entry points for
 * billing setup, product lists, virtual-currency purchases, lot boxes, balances, payment history
 * and purchase recovery. init must run before setUp, getHelper, the public key listener, the
 * purchase tasks and recovery, because each of them reads the static instance. setUp binds the
 * billing helper on the worker through SetUpRunnable, and dispose tears the helper down and clears
 * the instance. Most request methods check their arguments, report a bad one through ErrorReporter
 * and return. Otherwise they build a path string and send a SakashoRequest whose
 * CookedResponseDelegate wraps the caller's callback.
 */
package unnamed;

import android.content.Context;

import java.net.HttpURLConnection;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentManager {
    /**
     * Set by init and cleared by dispose. setUp, getHelper and RestoreRunnable read it without a
     * null check, so they depend on init having run and dispose not having run yet.
     */
    static PaymentManager instance;

    static String TAG = PaymentManager.class.getSimpleName();

    /**
     * Local transaction store whose iabHelper field holds the billing helper that setup,
     * purchases, the public key and dispose work on. dispose sets this field to null.
     */
    TransactionStore helper;

    /**
     * Set to true only by SetUpListener when the billing helper reports success. While it is true,
     * setUp answers at once instead of posting another setup task.
     */
    boolean setUpDone;

    private PaymentManager(Context context) {
        SakashoSystem.getLogger();

        // ローカルトランザクションヘルパを作成
        helper = new TransactionStore(context);
    }

    /**
     * Each call replaces the instance with a new one whose setUpDone is false, so setUp has to run
     * again after a re-init. The method always returns true.
     */
    public static boolean init(Context context) {
        BillingUtils.initialize();
        instance = new PaymentManager(context);
        return true;
    }

    /**
     * The returned callback reads the public key string from a JSON result with
     * JsonHelper.getStringOrNull and stores it on the current billing helper. The StringBuilder
     * lines only build text and have no other effect.
     */
    public static JsonCallbacks.ResultCallback createPublicKeyListener() {
        return new JsonCallbacks.ResultCallback() {

            @Override
            public final void onResult(JSONObject result) throws JSONException {
                String key = JsonHelper.getStringOrNull(result, "android_game_base64_encoded_public_key");
                SakashoSystem.getLogger();
                new StringBuilder("Get app public key :").append(key);
                // The instance is read when the result arrives, not when the listener is created,
                // so init must still be in effect at that time.
                TransactionStore store = instance.helper;
                SakashoSystem.getLogger();
                new StringBuilder("setIabPublicKey(").append(key).append(")");
                // The key is stored only when the store still has a billing helper. Otherwise it
                // is dropped without any error.
                if (store.iabHelper != null) {
                    store.iabHelper.publicKey = key;
                }
            }
        };
    }

    /**
     * If setup already succeeded, the callback gets HTTP 200, no headers and ByteUtil.EMPTY as the
     * body straight away, and a null callback is skipped. Otherwise a SetUpRunnable is posted to
     * the worker, and SetUpListener reports the result later.
     */
    public static void setUp(ResponseCallback callback) {
        PaymentManager inst = instance;
        if (inst.setUpDone) {
            if(callback != null) {
                callback.onSuccess(HttpURLConnection.HTTP_OK, new HttpHeader[0], ByteUtil.EMPTY);
            }
        } else {
            SakashoSystem.getLogger();
            SakashoSystem.postToWorker(new SetUpRunnable(inst, callback));
        }
    }

    static TransactionStore getHelper() {
        return instance.helper;
    }

    /**
     * Removes the transactions saved on the device under this game id.
     */
    public static boolean removeAllTransactions(String gameId) {
        return TransactionStore.removeAllTransactions(gameId);
    }

    /**
     * Checks the arguments and builds the products query: page, ipp, currency_id, an optional
     * label and type. It then sends the query either through the transaction store or as a plain
     * request. For example, currencyId 1, label null, type 0, page 1 and itemsPerPage 20 give
     * /v2/payment/products?page=1&ipp=20&currency_id=1&type=0. Each rejected argument is reported
     * once and nothing is sent.
     */
    public static void getProducts(final int currencyId, final Integer label,
                                   final int productType, final String masterGroupName,
                                   final int page, final int itemsPerPage, final ResponseCallback cb) {
        // currencyId 0 is rejected as unspecified and 3 as not supported, both before any path is
        // built.
        if (currencyId == 0) {
            ErrorReporter.reportError(cb, ErrorCode.INVALID_ARGUMENT, "currencyId not specified");
            return;
        } else if (currencyId == 3) {
            ErrorReporter.reportError(cb, ErrorCode.NOT_SUPPORTED, null);
            return;
        }

        StringBuilder path = new StringBuilder();
        path.append("/v2/payment/").append("products");
        path.append("?page=").append(page);
        path.append("&ipp=").append(itemsPerPage);
        // currencyId 2 is written to the query as currency_id 3. Every other accepted id is
        // written as given.
        if (currencyId == 2) {
            path.append("&currency_id=").append(3);
        } else {
            path.append("&currency_id=").append(currencyId);
        }

        if (label != null) {
            path.append("&label=").append(label);
        }
        // A masterGroupName is allowed only with productType 3. This check runs before the switch,
        // so for example type 1 with a group name fails here instead of being sent without the
        // name.
        if (masterGroupName != null && productType != 3) {
            ErrorReporter.reportError(cb, ErrorCode.INVALID_ARGUMENT, "Unsupported productType with masterGroupName: " + productType);
            return;
        }
        // Types 0 to 2 add only the type. Type 3 also has to pass Validator.validate on
        // masterGroupName, which is URL-encoded as a query value. Any other type is rejected.
        switch (productType) {
            case 0:
            case 1:
            case 2: {
                path.append("&type=").append(productType);
                break;
            }
            case 3: {
                try {
                    Validator.validate(masterGroupName);
                } catch (IllegalArgumentException e) {
                    ErrorReporter.reportError(cb, ErrorCode.INVALID_ARGUMENT, "masterGroupName required");
                    return;
                }
                path.append("&type=").append(productType);
                path.append("&master_group_name=").append(StringCodec.urlEncode(masterGroupName));
                break;
            }
            default: {
                ErrorReporter.reportError(cb, ErrorCode.INVALID_ARGUMENT, "Unsupported productType: " + productType);
                return;
            }
        }

        // Both branches send the same path. currencyId 2 goes through
        // TransactionStore.fetchRequest wrapped in a ProductsCallback, and every other id is sent
        // directly.
        if (currencyId == 2) {
            TransactionStore.fetchRequest(path.toString(), new ProductsCallback(cb));
        } else {
            SakashoRequest request = new SakashoRequest();
            request.apiPath = path.toString();
            CookedResponseDelegate delegate = new CookedResponseDelegate(cb);
            request.send(delegate);
        }
    }

    /**
     * All the work runs in a task posted to the worker. currencyId 2 goes to
     * BillingUtils.purchaseItem and accepts only quantity 1. currencyId 3 is not supported. Ids of
     * 100 and above post product_id, quantity and client_virtual_currency_id as JSON to
     * /v2/virtual_currency. Any other id below 100, including 0 and negative ids, is reported as
     * not supported.
     */
    public static void purchaseVirtualCurrency(final int productId, final int quantity, final int currencyId, final ResponseCallback callback) {
        SakashoSystem.postToWorker(new Runnable() {
            @Override
            public final void run() {
                if (currencyId == 2) {
                    if (quantity != 1) {
                        ErrorReporter.reportError(callback, ErrorCode.INVALID_ARGUMENT, null);
                        return;
                    }
                    // getHelper reads the static instance when the task runs, not when it is
                    // posted, so init must still be in effect then.
                    BillingUtils.purchaseItem(getHelper(), productId, quantity, callback);
                } else if (currencyId == 3) {
                    ErrorReporter.reportError(callback, ErrorCode.NOT_SUPPORTED, null);
                } else if (currencyId >= 100) {
                    // PurchaseRequest only bundles the arguments, and its callback is the same one
                    // passed in, so results reach the original caller.
                    PurchaseRequest purchase = new PurchaseRequest(productId, quantity, currencyId, callback);
                    SakashoSystem.getLogger();
                    new StringBuilder("currencyPurchase(").append(purchase.productId).append(", ")
                            .append(purchase.quantity).append(", ").append(purchase.clientVirtualCurrencyId).append(")");

                    JSONObject payload = new JSONObject();
                    try {
                        payload.put("product_id", purchase.productId);
                        payload.put("quantity", purchase.quantity);
                        payload.put("client_virtual_currency_id", purchase.clientVirtualCurrencyId);
                    } catch (JSONException e) {
                        ErrorReporter.reportError(purchase.callback, e.getMessage());
                        return;
                    }

                    SakashoRequest request = new SakashoRequest();
                    request.apiPath = "/v2/virtual_currency";
                    request.httpMethod = 1;
                    request.requestBody = new CookedRequestBody(payload.toString());
                    CookedResponseDelegate delegate = new CookedResponseDelegate(purchase.callback);
                    request.send(delegate);
                } else {
                    ErrorReporter.reportError(callback, ErrorCode.NOT_SUPPORTED, null);
                }
            }
        });
    }

    /**
     * Works like the id 100-and-above branch of purchaseVirtualCurrency and adds the player's
     * saved data, parsed from a JSON string and nested in the body. The keys are joined with ','
     * by StringCodec.joinUrlEncoded into the path, followed by dont_delete=true. isPost selects
     * httpMethod 1, otherwise 4. Any id below 100 is reported as an invalid argument rather than
     * as not supported.
     */
    public static void purchaseVirtualCurrencyWithSavedData(final int productId,
                                                            final int quantity,
                                                            final int currencyId,
                                                            final String[] keys,
                                                            final String playerSavedData,
                                                            final boolean isPost,
                                                            final ResponseCallback callback) {
        SakashoSystem.postToWorker(new Runnable() {
            @Override
            public final void run() {
                if (currencyId >= 100) {
                    PurchaseRequest purchase = new PurchaseRequest(productId, quantity, currencyId, callback);
                    try {
                        // The keys are validated before the saved data is parsed, so bad keys are
                        // reported as INVALID_ARGUMENT even when the data is also malformed.
                        Validator.validate(keys);
                    } catch(IllegalArgumentException e) {
                        ErrorReporter.reportError(purchase.callback, ErrorCode.INVALID_ARGUMENT, null);
                        return;
                    }

                    SakashoSystem.getLogger();
                    new StringBuilder("currencyPurchase(").append(purchase.productId).append(", ")
                            .append(purchase.quantity).append(", ").append(purchase.clientVirtualCurrencyId).append(")");

                    JSONObject savedData;
                    try {
                        // playerSavedData has to be the text of a JSON object. Anything else, such
                        // as a JSON array, is reported as PARSE_ERROR.
                        savedData = new JSONObject(playerSavedData);
                    } catch (JSONException e) {
                        ErrorReporter.reportError(purchase.callback, ErrorCode.PARSE_ERROR, null);
                        return;
                    }

                    JSONObject payload = new JSONObject();
                    try {
                        payload.put("product_id", purchase.productId);
                        payload.put("quantity", purchase.quantity);
                        payload.put("client_virtual_currency_id", purchase.clientVirtualCurrencyId);
                        // The parsed object is nested as it is, so the body carries
                        // player_saved_data as a JSON object rather than as a quoted string.
                        payload.put("player_saved_data", savedData);
                    } catch (JSONException e) {
                        ErrorReporter.reportError(purchase.callback, e.getMessage());
                        return;
                    }

                    StringBuilder path = new StringBuilder();
                    path.append("/v2/virtual_currency/")
                            .append(StringCodec.joinUrlEncoded(keys, ","))
                            .append("?dont_delete=true");

                    SakashoRequest request = new SakashoRequest();
                    request.apiPath = path.toString();
                    request.httpMethod = isPost ? 1 : 4;
                    request.requestBody = new CookedRequestBody(payload.toString());
                    CookedResponseDelegate delegate = new CookedResponseDelegate(purchase.callback);
                    request.send(delegate);
                } else {
                    ErrorReporter.reportError(callback, ErrorCode.INVALID_ARGUMENT, null);
                }
            }
        });
    }

    /**
     * No argument is checked. For example, productId 5 and round 2 give
     * /v1/payment/lot_products/5/box_master?round=2.
     */
    public static void getBoxMaster(int productId, int round, final ResponseCallback cb) {
        StringBuilder path = new StringBuilder();
        path.append("/v1/payment/").append("lot_products/").append(productId).append("/box_master");
        path.append("?round=").append(round);

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        CookedResponseDelegate delegate = new CookedResponseDelegate(cb);
        request.send(delegate);
    }
    /**
     * Uses the same lot_products path as getBoxMaster but without a round, and the productId is
     * not checked.
     */
    public static void getPlayerBox(int productId, final ResponseCallback cb) {
        StringBuilder path = new StringBuilder();
        path.append("/v1/payment/").append("lot_products/").append(productId).append("/player_box");

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        CookedResponseDelegate delegate = new CookedResponseDelegate(cb);
        request.send(delegate);
    }

    /**
     * Uses getPlayerBox's path plus /upgrade, sent with httpMethod 2 and no request body.
     */
    public static void upgradePlayerBox(int productId, final ResponseCallback cb) {
        StringBuilder path = new StringBuilder();
        path.append("/v1/payment/").append("lot_products/").append(productId).append("/player_box/upgrade");
        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        request.httpMethod = 2;
        CookedResponseDelegate delegate = new CookedResponseDelegate(cb);
        request.send(delegate);
    }
    /**
     * After validation, the ids become the last path segment, joined by commas. For example, {1,
     * 100} gives /v2/virtual_currency/balances/1,100.
     */
    public static void getVirtualCurrencyBalances(int[] currencyIds, final ResponseCallback cb) {
        try {
            Validator.validate(currencyIds);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(cb, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        StringBuilder path = new StringBuilder();
        path.append("/v2/virtual_currency/balances/");
        // The comma goes before every id except the first, so no separator is left at either end.
        for (int i = 0; i < currencyIds.length; i++) {
            if (i > 0) {
                path.append(',');
            }
            path.append(currencyIds[i]);
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        CookedResponseDelegate delegate = new CookedResponseDelegate(cb);
        request.send(delegate);
    }

    public static void recoverPurchases(ResponseCallback cb) {
        runRecoveryProcess(false, false, cb);
    }


    /**
     * Recovery runs in two stages. First comes a getProducts call with currencyId 99 when saving
     * (else 98), productType 1, page 1, 0 items per page, and label 1 when useLabel is set. Then,
     * on success, a RestoreRunnable is posted to the worker. The product response body is not
     * read: only its success starts the restore, and a failure goes straight to the caller.
     */
    private static void runRecoveryProcess(final boolean saveAndRecover, final boolean useLabel, final ResponseCallback callback) {
        SakashoSystem.getLogger();
        new StringBuilder("runRecoveryProcess(").append(saveAndRecover).append(", ").append(useLabel).append(")");
        PaymentManager.getProducts(saveAndRecover ? 99 : 98, useLabel ? Integer.valueOf(1) : null, 1, null, 1, 0,
            new ResponseCallback() {
                @Override
                public final void onSuccess(int status, HttpHeader[] headers, byte[] body) {
                    // The caller's callback is handed to the restore, so the caller's one result
                    // comes from BillingUtils.restorePurchases rather than from the product fetch.
                    SakashoSystem.postToWorker(new RestoreRunnable(saveAndRecover, callback));
                    // 呼び出し元にはコールバックしない
                }

                @Override
                public final void onFailure(int errorCode, String errorMessage, byte[] errorBody) {
                    // 呼び出し元にエラーをコールバック
                    if (callback != null) {
                        callback.onFailure(errorCode, errorMessage, errorBody);
                    }
                }

                @Override
                public final int getCallId() {
                    // The call id follows the caller's callback and falls back to 0 when there is
                    // none.
                    return callback != null ? callback.getCallId() : 0;
                }
            }
        );
    }

    /**
     * Unbinds the billing service when a connection and context exist and marks the helper
     * disposed. It then clears the helper's context, connection, service and listener, and drops
     * the helper and the static instance. A second call does nothing because the instance is
     * already null.
     */
    public static void dispose() {
        if (instance != null) {
            PaymentManager manager = instance;
            SakashoSystem.getLogger();

            if (manager.helper != null) {
                TransactionStore store = manager.helper;
                IabHelper iabHelper = store.iabHelper;
                // setupDone is cleared and the context is used for unbindService before the
                // context is set to null. The unbind needs the context, so it has to come before
                // the clearing.
                iabHelper.setupDone = false;
                if (iabHelper.serviceConn != null && iabHelper.context != null) {
                    iabHelper.context.unbindService(iabHelper.serviceConn);
                }
                iabHelper.disposed = true;
                iabHelper.context = null;
                iabHelper.serviceConn = null;
                iabHelper.service = null;
                iabHelper.purchaseListener = null;
                store.iabHelper = null;
                manager.helper = null;
            }
            instance = null;
        }
    }

    /**
     * After validation, the group ids are joined by ByteUtil.join with ',' and appended after a
     * slash as the last path segment.
     */
    public static void getBoughtQuantityByGroup(int[] groupIds, final ResponseCallback cb) {
        try {
            Validator.validate(groupIds);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(cb, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        StringBuilder path = new StringBuilder();
        path.append("/v2/payment/").append("products_bought_quantity_by_group");

        path.append("/").append(ByteUtil.join(groupIds, ","));
        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        CookedResponseDelegate delegate = new CookedResponseDelegate(cb);
        request.send(delegate);
    }

    /**
     * 保存ありでリカバリ処理を実行する
     *
     * @param cb 結果通知コールバック
     */
    public static void recoverPurchasesAndSave(ResponseCallback cb) {
        // saveAndRecover true makes the product fetch use currencyId 99 and is passed on to the
        // restore.
        runRecoveryProcess(true, false, cb);
    }

    /**
     * ラベル指定ありでリカバリ処理を実行する
     *
     * @param cb 結果通知コールバック
     */
    public static void recoverPurchasesAndRetry(ResponseCallback cb) {
        // useLabel true only adds label=1 to the product fetch. The restore step is the same as in
        // recoverPurchases.
        runRecoveryProcess(false, true, cb);
    }

    /**
     * 支払い詳細を取得する。
     *
     * @param cursor 取得位置を指定する文字列
     * @param cb     結果通知コールバック
     */
    public static void getPaymentHistory(final String cursor, ResponseCallback cb) {
        // Without a cursor this requests /v2/payment with no query. A cursor is URL-encoded and
        // becomes the only query parameter.
        StringBuilder path = new StringBuilder();
        path.append("/v2/payment");
        if (cursor != null) {
            path.append("?cursor=").append(StringCodec.urlEncode(cursor));
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        request.httpMethod = 0;
        CookedResponseDelegate delegate = new CookedResponseDelegate(cb);
        request.send(delegate);
    }
}
