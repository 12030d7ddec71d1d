/*
 * Keeps a device-stored record of pending in-app purchase transactions and wraps the billing
 * helper and payment server calls used around it. All transactions live in one JSON document under
 * a single preference key, holding a "transactions" object keyed by product id as a decimal
 * string; saveTransaction, removeTransaction and loadTransactions each read that whole document,
 * change or scan it, and write it back. Instance methods forward purchase, consume, inventory and
 * SKU-detail calls to the one IabHelper made in the constructor and turn any thrown error into a
 * false return. Static request methods fill a SakashoRequest with a path, method and optional JSON
 * body and hand the response to a ResponseCallback through CookedResponseDelegate.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionStore {

    private static final String logTag = TransactionStore.class.getSimpleName();

    public static interface ResultListener {
        public void onResult(boolean result);
    }

    /**
     * Mutable record of one pending purchase. Fields never set keep Java defaults (0 or null), and
     * saveTransaction and loadTransactions map each field to the JSON keys declared at the bottom
     * of this class.
     */
    public static final class Transaction {
        public int productId;
        public String transactionId;
        public String platformProductId;
        public int platformPrice;
        public long platformPriceAmountMicros;
        public String platformCurrencyCode;
        public int recoveryAction;

        public Transaction() {

        }

        /**
         * Boxed price and micros let callers pass null for unknown values, but null simply leaves
         * the field at 0, so afterwards a missing price cannot be told apart from a price of 0.
         */
        public Transaction(final int productId, final String transactionId, final String platformProductId,
                final Integer price, final Long priceAmountMicros, final String priceCurrencyCode,
                final int recoveryAction) {
            this.productId = productId;
            this.transactionId = transactionId;
            this.platformProductId = platformProductId;
            if (price != null) this.platformPrice = price.intValue();
            if (priceAmountMicros != null) this.platformPriceAmountMicros = priceAmountMicros.longValue();
            this.platformCurrencyCode = priceCurrencyCode;
            this.recoveryAction = recoveryAction;
        }

        @Override
        public final String toString() {
            return "Transaction ["
                    + "productId=" + this.productId
                    + ",transactionId=" + this.transactionId
                    + ",platformProductId=" + this.platformProductId
                    + ",platformPrice=" + this.platformPrice
                    + ",platformPriceAmountMicros=" + this.platformPriceAmountMicros
                    + ",platformCurrencyCode=" + this.platformCurrencyCode
                    + ",recoveryAction=" + this.recoveryAction
                    + "]";
        }

        /**
         * Parses the colon-separated form "productId:transactionId:price:micros:currency". For
         * "12:abc:120:1200000:USD" the colons sit at 2, 6, 10 and 18, giving productId 12,
         * transactionId "abc", price 120, micros 1200000 and currency "USD". platformProductId and
         * recoveryAction are not part of this form and stay null and 0. Returns null for null
         * input, a missing separator before the price ends, or a number that fails to parse.
         */
        public static Transaction decode(final String encoded) {
            if (encoded == null) {
                return null;
            }

            final Transaction t = new Transaction();

            // product id
            int productIdEnd = encoded.indexOf(":");
            if (productIdEnd < 0) {
                SakashoSystem.getLogger();
                new StringBuilder("Can't decode encoded transaction(productId): ").append(encoded);
                return null;
            }
            try {
                // Any parse failure, including an empty segment as in ":abc:1:", rejects the whole
                // string.
                t.productId = Integer.parseInt(encoded.substring(0, productIdEnd));
            } catch (Throwable e) {
                SakashoSystem.getLogger();
                new StringBuilder("Can't decode encoded transaction(productId): ").append(encoded);
                return null;
            }

            // transaction id
            int transactionIdEnd = encoded.indexOf(":", productIdEnd + 1);
            if (transactionIdEnd < 0) {
                SakashoSystem.getLogger();
                new StringBuilder("Can't decode encoded transaction(transactionId): ").append(encoded);
                return null;
            }
            final String transactionId = encoded.substring(productIdEnd + 1, transactionIdEnd);
            // The literal text "null" leaves the id unset; an empty segment, as in "5::100:",
            // stores an empty string instead.
            if (!transactionId.equals("null")) {
                t.transactionId = transactionId;
            }

            // platform price
            int platformPriceEnd = encoded.indexOf(":", transactionIdEnd + 1);
            if (platformPriceEnd < 0) {
                SakashoSystem.getLogger();
                new StringBuilder("Can't decode encoded transaction(platformPrice): ").append(encoded);
                return null;
            }
            final String platformPrice = encoded.substring(transactionIdEnd + 1, platformPriceEnd);
            // "null" keeps the price at 0; any other non-integer text makes the whole decode
            // return null.
            if (!platformPrice.equals("null")) {
                try {
                    t.platformPrice = Integer.parseInt(platformPrice);
                } catch (Throwable e) {
                    SakashoSystem.getLogger();
                    new StringBuilder("Can't decode encoded transaction(platformPrice): ").append(encoded);
                    return null;
                }
            }

            // platform price amount micros
            int amountMicrosEnd = encoded.indexOf(":", platformPriceEnd + 1);
            // With only three colons the fields so far are returned and micros and currency stay
            // at 0 and null; any text after the third colon is dropped, so "5:abc:100:999" yields
            // price 100 and micros 0.
            if (amountMicrosEnd < 0) {
                // no amount micros and currency code: keep the fields decoded so far
                SakashoSystem.getLogger();
                return t;
            }
            final String platformPriceAmountMicros = encoded.substring(platformPriceEnd + 1, amountMicrosEnd);
            try {
                // Unlike the other fields there is no "null" check here, so the text "null" in
                // this position makes the whole decode return null.
                t.platformPriceAmountMicros = Long.parseLong(platformPriceAmountMicros);
            } catch (Throwable e) {
                SakashoSystem.getLogger();
                new StringBuilder("Can't decode encoded transaction(platformPriceAmountMicros): ").append(encoded);
                return null;
            }

            // price currency code
            if (amountMicrosEnd < 0) {
                SakashoSystem.getLogger();
                new StringBuilder("Can't decode encoded transaction(platformCurrencyCode): ").append(encoded);
                return null;
            }
            // The currency code is everything after the fourth colon, including any further
            // colons.
            final String platformCurrencyCode = encoded.substring(amountMicrosEnd + 1);
            if (!platformCurrencyCode.equals("null")) {
                t.platformCurrencyCode = platformCurrencyCode;
            }

            return t;
        }

        /*package*/ static final String PREF_KEY = "SAKASHO_PAYMENT_TRANSACTION";

        /*package*/ static final String KEY_TRANSACTIONS = "transactions";
        // PRODUCT_ID = <TRANSACTION>
        /*package*/ static final String KEY_TRANSACTION_ID = "transactionId"; // optional
        /*package*/ static final String KEY_PLATFORM_PRODUCT_ID = "platformProductId"; // optional
        /*package*/ static final String KEY_PLATFORM_PRICE = "platformPrice"; // optional
        /*package*/ static final String KEY_PLATFORM_PRICE_AMOUNT_MICROS = "platformPriceAmountMicros"; // optional
        /*package*/ static final String KEY_PLATFORM_CURRENCY_CODE = "platformCurrencyCode"; // optional
        /*package*/ static final String KEY_RECOVERY_ACTION = "recoveryAction";
    }

    /**
     * The one billing helper used by every instance method. getPendingToken guards against it
     * being null, while the forwarding methods rely on their Throwable catch and return false.
     */
    IabHelper iabHelper;

    public TransactionStore(Context context) {
        this.iabHelper = new IabHelper(context, null);
    }

    public final String getPendingToken() {
        if (this.iabHelper == null) return null;
        return this.iabHelper.pendingToken;
    }

    /**
     * Read-modify-write of the whole stored document. With overwrite false an existing entry for
     * the same product id makes it return false without writing; with true the entry is replaced.
     * The stored shape looks like
     * {"transactions":{"12":{"transactionId":"abc","platformPrice":120,...,"recoveryAction":1}}}.
     * The return value is whatever saveToDevice reports.
     */
    public static boolean saveTransaction(final boolean overwrite, final Transaction transaction) {
        SakashoSystem.getLogger();
        new StringBuilder("saveTransaction(").append(overwrite).append(", ").append(transaction).append(")");

        // read
        JSONObject json = null;
        String value = SakashoSystem.readFromDevice(Transaction.PREF_KEY);
        // Stored text that fails to parse is replaced by a fresh empty object, so saving over it
        // discards every earlier entry.
        if (value != null) {
            try {
                json = new JSONObject(value);
            } catch (JSONException e) {
                SakashoSystem.getLogger();
                new StringBuilder("Can't happen! json: ").append(value);
                json = null;
            }
        }
        if (json == null) {
            json = new JSONObject();
        }
        // The transactions map is created and attached to json when absent, so the put below ends
        // up inside the document that gets written.
        JSONObject transactions = json.optJSONObject(Transaction.KEY_TRANSACTIONS);
        if (transactions == null) {
            transactions = new JSONObject();
            try {
                json.put(Transaction.KEY_TRANSACTIONS, transactions);
            } catch (JSONException e) {
                SakashoSystem.getLogger(); // can't happen
                return false;
            }
        }

        // update
        try {
            JSONObject t = new JSONObject();
            // Ids are left out when null, while both price fields are always written, so a
            // reloaded transaction always has them present, as 0 if never set. org.json removes a
            // key when put with a null value, so a null currency code is simply absent.
            if (transaction.transactionId != null) {
                t.put(Transaction.KEY_TRANSACTION_ID, transaction.transactionId);
            }
            if (transaction.platformProductId != null) {
                t.put(Transaction.KEY_PLATFORM_PRODUCT_ID, transaction.platformProductId);
            }
            t.put(Transaction.KEY_PLATFORM_PRICE, transaction.platformPrice);
            t.put(Transaction.KEY_PLATFORM_PRICE_AMOUNT_MICROS, transaction.platformPriceAmountMicros);
            t.put(Transaction.KEY_PLATFORM_CURRENCY_CODE, transaction.platformCurrencyCode);
            t.put(Transaction.KEY_RECOVERY_ACTION, transaction.recoveryAction);
            // Entries are keyed by the decimal product id, which allows one entry per product;
            // loadTransactions turns the key back into an int with Integer.parseInt.
            final String productId = String.valueOf(transaction.productId);
            if ((overwrite == false) && transactions.has(productId)) {
                SakashoSystem.getLogger();
                new StringBuilder("Transaction info already exists: ").append(transactions.get(productId));
                return false;
            }
            transactions.put(productId, t);
        } catch (JSONException e) {
            SakashoSystem.getLogger();
            return false;
        }

        // write
        final boolean saved = SakashoSystem.saveToDevice(Transaction.PREF_KEY, json.toString());
        SakashoSystem.getLogger();
        new StringBuilder("saved transaction json: ").append(json);
        return saved;
    }

    /**
     * Deletes one product's entry and rewrites the document. It returns false only when the stored
     * text cannot be parsed; it returns true when nothing is stored, when there is no transactions
     * object, or when the product had no entry.
     */
    public static boolean removeTransaction(final int productId) {
        SakashoSystem.getLogger();
        new StringBuilder("removeTransaction(").append(productId).append(")");
        String value = SakashoSystem.readFromDevice(Transaction.PREF_KEY);
        JSONObject json = null;
        if (value != null) {
            try {
                json = new JSONObject(value);
            } catch (JSONException e) {
                SakashoSystem.getLogger();
                new StringBuilder("Can't parse transaction json: ").append(value);
                return false;
            }
            final JSONObject transactions = json.optJSONObject(Transaction.KEY_TRANSACTIONS);
            if (transactions != null) {
                transactions.remove(String.valueOf(productId));
                SakashoSystem.saveToDevice(Transaction.PREF_KEY, json.toString());
            }
        }
        return true;
    }

    /**
     * Rebuilds Transaction objects from the stored document. It returns an immutable empty list
     * when nothing is stored, the text fails to parse, or the transactions object is missing.
     * Otherwise the order follows the JSONObject's key iteration.
     */
    public static List<Transaction> loadTransactions() {
        SakashoSystem.getLogger();
        final String json = SakashoSystem.readFromDevice(Transaction.PREF_KEY);
        SakashoSystem.getLogger();
        new StringBuilder("json: ").append(json);
        if (json == null) {
            SakashoSystem.getLogger();
            return Collections.<Transaction>emptyList();
        }
        JSONObject object = null;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            SakashoSystem.getLogger();
            new StringBuilder("Can't parse transaction json: ").append(json);
            return Collections.<Transaction>emptyList();
        }
        final JSONObject transactions = object.optJSONObject(Transaction.KEY_TRANSACTIONS);
        if (transactions == null) {
            SakashoSystem.getLogger();
            return Collections.<Transaction>emptyList();
        }

        final List<Transaction> list = new ArrayList<Transaction>();
        for (final Iterator<String> keyIt = transactions.keys(); keyIt.hasNext(); ) {
            final String key = keyIt.next();
            final JSONObject t = transactions.optJSONObject(key);
            // An entry whose value is not a JSON object is skipped rather than failing the whole
            // load.
            if (t == null) {
                SakashoSystem.getLogger();
                new StringBuilder("[SKIP] Transaction value is empty somwhow. key: ").append(key);
                continue;
            }

            // these number fields can be null.
            //   to check them, use has() instead of getXXX().
            final Integer platformPrice = t.has(Transaction.KEY_PLATFORM_PRICE) ?
                Integer.valueOf(t.optInt(Transaction.KEY_PLATFORM_PRICE)) :
                null;
            // has() keeps an absent value as null here, though the constructor then stores it as 0
            // all the same.
            final Long platformPriceAmountMicros = t.has(Transaction.KEY_PLATFORM_PRICE_AMOUNT_MICROS) ?
                Long.valueOf(t.optLong(Transaction.KEY_PLATFORM_PRICE_AMOUNT_MICROS)) :
                null;
            // A key that is not a decimal int throws NumberFormatException out of this method,
            // because it is not caught. recoveryAction falls back to 1 when the key is absent or
            // not a number.
            final Transaction transaction = new Transaction(
                Integer.parseInt(key),
                JsonHelper.optStringOr(t, Transaction.KEY_TRANSACTION_ID, null),
                JsonHelper.optStringOr(t, Transaction.KEY_PLATFORM_PRODUCT_ID, null),
                platformPrice,
                platformPriceAmountMicros,
                JsonHelper.optStringOr(t, Transaction.KEY_PLATFORM_CURRENCY_CODE, null),
                t.optInt(Transaction.KEY_RECOVERY_ACTION, 1));
            list.add(transaction);
        }
        return list;
    }

    public static interface Callback {
        public void onDone();
    }


    /**
     * Only apiPath is set, so the method and body are whatever SakashoRequest starts with;
     * fetchRequest builds the same request.
     */
    public static void sendRequest(final String apiPath, final ResponseCallback callback) {
        final SakashoRequest req = new SakashoRequest();
        req.apiPath = apiPath;
        req.send(new CookedResponseDelegate(callback));
    }

    /**
     * Sends the caller's JSON text unchanged as the body to the fixed transaction path with
     * httpMethod 1.
     */
    public static void postTransaction(final String contentJson,
            final ResponseCallback callback) {
        final SakashoRequest req = new SakashoRequest();
        req.apiPath = "/v2/payment/transaction";
        req.httpMethod = 1;
        final CookedRequestBody body = new CookedRequestBody(contentJson);
        req.requestBody = body;
        req.send(new CookedResponseDelegate(callback));
    }


    /**
     * Passes the "inapp" item type and request code 10001 to the helper. A true return only means
     * the call did not throw.
     */
    public final boolean launchPurchaseFlow(
            final Activity activity, final String sku,
            final IabHelper.PurchaseListener listener, final String developerPayload)
    {
        try {
            this.iabHelper.launchPurchaseFlow(activity, sku, "inapp", 10001, listener, developerPayload);
        } catch (Throwable t) {
            SakashoSystem.getLogger();
            return false;
        }
        return true;
    }

    /**
     * A thrown error and a helper result of false both come back as false, so the caller cannot
     * tell them apart.
     */
    public final boolean handleActivityResult(
            final int requestCode, final int resultCode, final Intent data)
    {
        try {
            return this.iabHelper.handleActivityResult(requestCode, resultCode, data);
        } catch (Throwable t) {
            SakashoSystem.getLogger();
            return false;
        }
    }

    /**
     * The transaction id is URL-encoded before it is added to the path, so characters such as "/"
     * stay inside one path segment.
     */
    public static void updateTransaction(final String transactionId,
            final String contentJson, final ResponseCallback callback) {
        final SakashoRequest req = new SakashoRequest();
        req.apiPath = "/v2/payment/transaction/" + StringCodec.urlEncode(transactionId);
        req.httpMethod = 1;
        final CookedRequestBody body = new CookedRequestBody(contentJson);
        req.requestBody = body;
        req.send(new CookedResponseDelegate(callback));
    }

    /**
     * Sends the body {"action":action}. A non-null transactionId selects
     * "/v2/payment/transaction/<encoded id>" with httpMethod 2. Otherwise the product id is used,
     * so productId 12 gives "/v2/payment/product_transaction/12" with httpMethod 3.
     */
    public static void sendTransactionAction(
            final int productId, final String transactionId,
            final int action, final ResponseCallback callback)
    {
        final JSONObject json = new JSONObject();
        try {
            json.put("action", action);
        } catch (JSONException e) {
            SakashoSystem.getLogger();
            ErrorReporter.reportError(callback, ErrorCode.JSON_ERROR, null);
        }

        String path = null;
        int httpMethod = 0;
        if (transactionId != null) {
            path = "/v2/payment/transaction/" + StringCodec.urlEncode(transactionId);
            httpMethod = 2;
        } else {
            path = "/v2/payment/product_transaction/" + productId;
            httpMethod = 3;
        }

        final SakashoRequest req = new SakashoRequest();
        req.apiPath = path;
        req.httpMethod = httpMethod;
        final CookedRequestBody body = new CookedRequestBody(json.toString());
        req.requestBody = body;
        req.send(new CookedResponseDelegate(callback));
    }

    /**
     * Hands the purchase to the helper's asynchronous consume. True only means the call did not
     * throw.
     */
    public final boolean consumePurchase(
            final Purchase purchase, final IabHelper.ConsumeListener listener)
    {
        try {
            this.iabHelper.consumeAsync(purchase, listener);
        } catch (Throwable t) {
            SakashoSystem.getLogger();
            return false;
        }
        return true;
    }

    /**
     * Starts an asynchronous inventory query. Any Throwable from the helper becomes false.
     */
    public final boolean queryInventory(final IabHelper.InventoryListener listener) {
        try {
            this.iabHelper.queryInventoryAsync(listener);
        } catch (Throwable t) {
            SakashoSystem.getLogger();
            return false;
        }
        return true;
    }

    /**
     * Asks for "inapp" details of the given SKUs. Any Throwable from the helper becomes false.
     */
    public final boolean querySkuDetails(
            final ArrayList<String> moreSkus,
            final IabHelper.SkuDetailsListener listener)
    {
        try {
            this.iabHelper.querySkuDetailsAsync("inapp", moreSkus, listener);
        } catch (Throwable t) {
            SakashoSystem.getLogger();
            return false;
        }
        return true;
    }


    public static void fetchRequest(
            final String apiPath, final ResponseCallback callback)
    {
        final SakashoRequest req = new SakashoRequest();
        req.apiPath = apiPath;
        req.send(new CookedResponseDelegate(callback));
    }

    /**
     * Drops the whole stored document for the given game id, which removes every saved transaction
     * at once rather than one product.
     */
    static boolean removeAllTransactions(final String gameId) {
        return SakashoSystem.removePreferenceFrom(gameId, Transaction.PREF_KEY);
    }


    /**
     * Keeps only the ASCII digits of the formatted price and parses them, so "¥1,200" becomes
     * "1200" and then 1200. If that leaves 0 (null text, no digits, a value too large for int, or
     * an actual zero), positive micros are used instead, divided by 1,000,000 and truncated, so
     * 1,990,000 micros gives 1. A null priceInfo gives 0.
     */
    public static int parsePrice(final PriceInfo priceInfo) {
        if (priceInfo == null) {
            return 0;
        }
        int price = 0;
        if (priceInfo.formattedPrice != null) { // formatted price
            final StringBuilder normalized = new StringBuilder(priceInfo.formattedPrice.length());
            for (int i = 0, n = priceInfo.formattedPrice.length(); i < n; i += 1) {
                final char c = priceInfo.formattedPrice.charAt(i);
                if (('0' <= c) && (c <= '9')) { // filter number
                    normalized.append(c);
                }
            }
            SakashoSystem.getLogger();
            new StringBuilder("normalized price: ").append(normalized);
            try {
                price = Integer.parseInt(normalized.toString());
            } catch (Throwable t) {
                SakashoSystem.getLogger();
                new StringBuilder("Can't parse formatted price: ").append(priceInfo.formattedPrice);
            }
        } else {
            SakashoSystem.getLogger();
            new StringBuilder("formatted price is null").append(priceInfo.formattedPrice);
        }
        if ((price == 0) && (priceInfo.priceAmountMicros > 0)) { // price micros
            price = (int) (priceInfo.priceAmountMicros / 1000000L);
        }
        return price;
    }


}
