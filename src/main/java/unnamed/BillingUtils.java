package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import jp.obtarel.sakasho.app.SakashoIabPurchasingActivity;
import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store billing (currency 2): a purchase runs in SakashoIabPurchasingActivity against a server
 * transaction, whose id is the store flow's payload; the server's reply to the bought purchase
 * answers the engine. Recovery settles what purchases left unsettled.
 */
public final class BillingUtils {

    /** The recoveryAction of a transaction that has no purchase: the server cancels it. */
    private static final int ACTION_CANCEL = 1;

    /** The one purchase in progress. */
    private static final class Pending {
        final TransactionStore store;
        final int productId;
        final ResponseCallback callback;
        Activity activity;
        String transactionId;

        Pending(TransactionStore store, int productId, ResponseCallback callback) {
            this.store = store;
            this.productId = productId;
            this.callback = callback;
        }
    }

    /**
     * volatile for the unsynchronized reads. Every write happens under the class lock, so at most
     * one purchase is set at a time.
     */
    private static volatile Pending pending;

    private BillingUtils() {
    }

    static synchronized void initialize() {
        // Drops any purchase in progress without finishing its activity or answering its callback.
        pending = null;
    }

    static void purchaseItem(TransactionStore store, int productId, int quantity, ResponseCallback cb) {
        synchronized (BillingUtils.class) {
            // Check and set are one step under the lock, so two concurrent calls cannot both start
            // a purchase.
            if (pending != null) {
                ErrorReporter.reportError(cb, "Another purchase is in progress");
                return;
            }
            pending = new Pending(store, productId, cb);
        }
        // The purchasing activity is started outside the lock.
        Activity activity = SakashoSystem.getActivity();
        activity.startActivity(new Intent(activity, SakashoIabPurchasingActivity.class));
    }

    /** True while a purchase waits for the purchasing activity. */
    public static boolean isBillingAvailable() {
        return pending != null;
    }

    public static void setUpActivity(Activity activity) {
        // Requires a pending purchase. p is read once, so the callbacks below refer to this
        // purchase even if pending changes.
        final Pending p = pending;
        p.activity = activity;
        PaymentManager.setUp(new ResponseDelegate(p.callback) {
            @Override
            protected void onResponse(int statusCode, HttpHeader[] headers, byte[] body) {
                // startTransaction checks again that p is still current, since the purchase may
                // have ended meanwhile.
                startTransaction(p);
            }

            @Override
            protected void onError(final int statusCode, final String message, final byte[] body) {
                // A failed setup answers on the worker thread; the activity is finished on the main thread.
                SakashoSystem.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // end returns false when the purchase has already ended, so the callback
                        // answers at most once.
                        if (end(p)) {
                            p.callback.onFailure(statusCode, message, body);
                        }
                    }
                });
            }
        });
    }

    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Pending p = pending;
        return p != null && p.store.handleActivityResult(requestCode, resultCode, data);
    }

    /** The activity ended without a result: the purchase ends with an error. */
    public static void cancelPendingPurchase() {
        Pending p = pending;
        if (p == null) {
            return;
        }
        // Once the server has a transaction id, the transaction must be cancelled there. Before
        // that, only the local purchase is ended.
        if (p.transactionId != null) {
            cancelTransaction(p, "Purchase cancelled");
        } else if (end(p)) {
            ErrorReporter.reportError(p.callback, "Purchase cancelled");
        }
    }

    static void restorePurchases(final TransactionStore store, boolean saveAndRecover, final ResponseCallback cb) {
        // Refused while a purchase is pending, since recovery would settle that purchase's own
        // record.
        if (pending != null) {
            ErrorReporter.reportError(cb, "A purchase is in progress");
            return;
        }
        PaymentManager.setUp(new ResponseDelegate(cb) {
            @Override
            protected void onResponse(int statusCode, HttpHeader[] headers, byte[] body) {
                boolean queried = store.queryInventory(new IabHelper.InventoryListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, List<Purchase> purchases) {
                        if (result.isSuccess()) {
                            // Recovery starts with an empty 200, which becomes the answer when
                            // nothing needs settling.
                            new Recovery(store, purchases, cb).next(HttpURLConnection.HTTP_OK, new HttpHeader[0], ByteUtil.EMPTY);
                        } else {
                            ErrorReporter.reportError(cb, "Failed to query inventory: " + result);
                        }
                    }
                });
                // A false return reports an error here without waiting for the listener.
                if (!queried) {
                    ErrorReporter.reportError(cb, "Failed to query inventory");
                }
            }

            @Override
            protected void onError(int statusCode, String message, byte[] body) {
                callback.onFailure(statusCode, message, body);
            }
        });
    }

    /** Ends p if it is still the purchase in progress, and closes its activity. */
    private static synchronized boolean end(Pending p) {
        // Identity check, so that a late callback from an earlier purchase cannot end a newer one.
        if (pending != p) {
            return false;
        }
        pending = null;
        // p.activity must be set, that is, setUpActivity must have run for p.
        p.activity.finish();
        return true;
    }

    /**
     * Saves the record first, so that recovery can cancel the transaction by product if the app
     * dies before the server answers. A record left from an unsettled purchase of the same product
     * refuses the purchase until recovery has run.
     */
    private static void startTransaction(final Pending p) {
        // The purchase may have been cancelled or replaced while the setup ran.
        if (pending != p) {
            return;
        }
        if (!TransactionStore.saveTransaction(false,
                new TransactionStore.Transaction(p.productId, null, null, null, null, null, ACTION_CANCEL))) {
            if (end(p)) {
                ErrorReporter.reportError(p.callback, "Can't save transaction of product " + p.productId);
            }
            return;
        }
        // Example body: {"product_id":42}.
        TransactionStore.postTransaction("{\"product_id\":" + p.productId + "}", new ResponseDelegate(p.callback) {
            @Override
            protected void onResponse(int statusCode, HttpHeader[] headers, byte[] body) {
                // A reply for a purchase that has already ended is dropped, and its record is left
                // for recovery.
                if (pending != p) {
                    return;
                }
                String sku;
                try {
                    JSONObject reply = new JSONObject(ByteUtil.asString(body));
                    p.transactionId = reply.getString("transaction_id");
                    sku = reply.getString("platform_product_id");
                } catch (JSONException e) {
                    if (end(p)) {
                        ErrorReporter.reportError(p.callback, ErrorCode.INVALID_RESPONSE_JSON, null);
                    }
                    return;
                }
                // Saved again with the server's transaction id and sku, so recovery can pair the
                // record with an owned purchase.
                TransactionStore.saveTransaction(true,
                        new TransactionStore.Transaction(p.productId, p.transactionId, sku, null, null, null, ACTION_CANCEL));
                // The transaction id goes in as the developer payload, which is how Recovery later
                // matches purchases to records.
                if (!p.store.launchPurchaseFlow(p.activity, sku, purchaseListener(p), p.transactionId)) {
                    cancelTransaction(p, "Can't launch purchase flow");
                }
            }

            @Override
            protected void onError(int statusCode, String message, byte[] body) {
                // The server has no transaction, so the local record is removed before answering.
                TransactionStore.removeTransaction(p.productId);
                if (end(p)) {
                    p.callback.onFailure(statusCode, message, body);
                }
            }
        });
    }

    private static IabHelper.PurchaseListener purchaseListener(final Pending p) {
        return new IabHelper.PurchaseListener() {
            @Override
            public void onPurchaseFinished(IabResult result, final Purchase purchase) {
                // Any unsuccessful result cancels the server transaction.
                if (!result.isSuccess()) {
                    cancelTransaction(p, "Purchase failed: " + result);
                    return;
                }
                TransactionStore.updateTransaction(p.transactionId, purchaseJson(purchase), new ResponseDelegate(p.callback) {
                    @Override
                    protected void onResponse(int statusCode, HttpHeader[] headers, byte[] body) {
                        // The record is removed and the purchase consumed only after the server
                        // accepted it, so a failure before this leaves both for recovery.
                        TransactionStore.removeTransaction(p.productId);
                        p.store.consumePurchase(purchase, null);
                        if (end(p)) {
                            p.callback.onSuccess(statusCode, headers, body);
                        }
                    }

                    @Override
                    protected void onError(int statusCode, String message, byte[] body) {
                        // The purchase stays owned and its record stays, so recovery reports it again.
                        if (end(p)) {
                            p.callback.onFailure(statusCode, message, body);
                        }
                    }
                });
            }
        };
    }

    /** Asks the server to cancel p's transaction, then answers the engine with message as the error. */
    private static void cancelTransaction(final Pending p, final String message) {
        TransactionStore.sendTransactionAction(p.productId, p.transactionId, ACTION_CANCEL, new ResponseDelegate(p.callback) {
            @Override
            protected void onResponse(int statusCode, HttpHeader[] headers, byte[] body) {
                // The engine gets the error message even when the cancel succeeds, since the
                // purchase itself did not happen.
                TransactionStore.removeTransaction(p.productId);
                if (end(p)) {
                    ErrorReporter.reportError(p.callback, message);
                }
            }

            @Override
            protected void onError(int statusCode, String errorMessage, byte[] body) {
                // The record stays, so recovery cancels the transaction later.
                if (end(p)) {
                    ErrorReporter.reportError(p.callback, message);
                }
            }
        });
    }

    private static String purchaseJson(Purchase purchase) {
        JSONObject json = new JSONObject();
        try {
            // The store's purchase data and signature are sent as the store gave them.
            json.put("purchase_data", purchase.originalJson);
            json.put("signature", purchase.signature);
        } catch (JSONException e) {
            SakashoSystem.getLogger(); // can't happen
        }
        return json.toString();
    }

    /**
     * Settles the local records one request at a time: a record whose purchase is owned reports
     * that purchase, any other is sent its recoveryAction; owned purchases with no record are
     * reported last. The last server reply answers the caller, or an empty success when there
     * was nothing to settle.
     */
    private static final class Recovery extends ResponseDelegate {
        final TransactionStore store;
        final List<Purchase> purchases;
        final List<TransactionStore.Transaction> records;
        TransactionStore.Transaction record;
        Purchase purchase;

        Recovery(TransactionStore store, List<Purchase> purchases, ResponseCallback callback) {
            super(callback);
            this.store = store;
            this.purchases = new ArrayList<Purchase>(purchases);
            // Copies, so entries can be removed as they are settled without changing the lists
            // they came from.
            this.records = new ArrayList<TransactionStore.Transaction>(TransactionStore.loadTransactions());
        }

        void next(int statusCode, HttpHeader[] headers, byte[] body) {
            // Records are taken in load order, one per step. Each server reply calls next again
            // through onResponse.
            record = records.isEmpty() ? null : records.remove(0);
            purchase = null;
            for (Purchase owned : purchases) {
                // Once the records run out and record is null, any remaining owned purchase
                // matches, so unrecorded purchases are reported last.
                if (record == null || owned.developerPayload.equals(record.transactionId)) {
                    purchase = owned;
                    break;
                }
            }
            if (purchase != null) {
                // Removed so that each purchase is reported only once.
                purchases.remove(purchase);
                TransactionStore.updateTransaction(purchase.developerPayload, purchaseJson(purchase), this);
            } else if (record != null) {
                // No owned purchase matches this record, so the server gets the stored
                // recoveryAction, such as ACTION_CANCEL.
                TransactionStore.sendTransactionAction(record.productId, record.transactionId, record.recoveryAction, this);
            } else {
                callback.onSuccess(statusCode, headers, body);
            }
        }

        @Override
        protected void onResponse(int statusCode, HttpHeader[] headers, byte[] body) {
            // Both are cleared only after a successful reply. On error they stay for the next
            // recovery.
            if (record != null) {
                TransactionStore.removeTransaction(record.productId);
            }
            if (purchase != null) {
                store.consumePurchase(purchase, null);
            }
            next(statusCode, headers, body);
        }

        @Override
        protected void onError(int statusCode, String message, byte[] body) {
            // The first error stops recovery, and the remaining records are kept.
            callback.onFailure(statusCode, message, body);
        }
    }
}
