/*
 * Holds one virtual-currency purchase in final fields: product, quantity, client currency id and
 * the callback for the result. PaymentManager creates one per purchase and reads the fields
 * directly.
 */
package unnamed;

public class PurchaseRequest {

    private static String TAG = PurchaseRequest.class.getSimpleName();

    final int productId;
    final int quantity;
    final int clientVirtualCurrencyId;
    final ResponseCallback callback;


    public PurchaseRequest(int productId, int quantity, int clientVirtualCurrencyId,
                           ResponseCallback callback) {
        this.productId = productId;
        this.quantity = quantity;
        this.callback = callback;
        this.clientVirtualCurrencyId = clientVirtualCurrencyId;
    }
}
