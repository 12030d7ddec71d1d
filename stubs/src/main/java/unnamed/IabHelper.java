package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google's in-app billing helper (IabHelper). No store is behind it: a purchase
 * answers unpaid and the inventory holds nothing, unless a test calls payNextPurchase.
 */
public class IabHelper {
    interface SetUpFinishedListener {
        void onSetUpFinished(IabResult result);
    }

    interface PurchaseListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    interface ConsumeListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    interface InventoryListener {
        void onQueryInventoryFinished(IabResult result, List<Purchase> purchases);
    }

    interface SkuDetailsListener {
        void onSkuDetailsFinished(IabResult result, List<PriceInfo> details);
    }

    private static boolean payNext;

    Context context;
    String publicKey;
    boolean setupDone;
    boolean disposed;
    boolean debugLogging;
    ServiceConnection serviceConn;
    IBinder service;
    PurchaseListener purchaseListener;
    String pendingToken;

    private int requestCode;
    private Purchase purchasing;
    private final List<Purchase> owned = new ArrayList<Purchase>();

    IabHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.publicKey = base64PublicKey;
    }

    /**
     * Test hook, never called by the library: the next purchase flow is paid when its activity
     * gets RESULT_OK for the flow's request code.
     */
    public static void payNextPurchase() {
        payNext = true;
    }

    void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    /** Unpaid: answers "canceled" at once unless a test paid this purchase; then the flow waits for its result. */
    void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
            PurchaseListener listener, String developerPayload) throws JSONException {
        if (!payNext) {
            listener.onPurchaseFinished(new IabResult(1, "User canceled."), null);
            return;
        }
        payNext = false;
        JSONObject data = new JSONObject();
        data.put("productId", sku);
        data.put("developerPayload", developerPayload);
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        this.purchasing = new Purchase(developerPayload, data.toString(), "");
    }

    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchasing == null || requestCode != this.requestCode) {
            return false;
        }
        Purchase purchase = purchasing;
        PurchaseListener listener = purchaseListener;
        purchasing = null;
        purchaseListener = null;
        if (resultCode == Activity.RESULT_OK) {
            owned.add(purchase);
            listener.onPurchaseFinished(new IabResult(0, "Success"), purchase);
        } else {
            listener.onPurchaseFinished(new IabResult(1, "User canceled."), null);
        }
        return true;
    }

    void consumeAsync(Purchase purchase, ConsumeListener listener) {
        owned.remove(purchase);
        if (listener != null) {
            listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku"));
        }
    }

    void queryInventoryAsync(InventoryListener listener) {
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new ArrayList<Purchase>(owned));
    }

    void querySkuDetailsAsync(String itemType, ArrayList<String> skus, SkuDetailsListener listener) {
        listener.onSkuDetailsFinished(new IabResult(0, "No details."), new ArrayList<PriceInfo>());
    }
}
