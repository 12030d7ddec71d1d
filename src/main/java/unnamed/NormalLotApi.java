package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public class NormalLotApi {
    private static final String TAG = NormalLotApi.class.getSimpleName();

    // Utility class
    private NormalLotApi() {
    }

    /**
     * Builds the request for normal lot items. No argument is validated here, so any productId and
     * quantity, including zero or negative values, go straight into the path.
     */
    public static void getNormalLotItems(int productId, int quantity, final ResponseCallback callback) {
        StringBuilder path = new StringBuilder();
        path.append("/v1/normal_lot_product/");

        path.append("normal_lot_items/");
        // productId is an int and needs no encoding.
        path.append(productId);
        path.append("?quantity=");
        path.append(quantity);
        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        CookedResponseDelegate delegate = new CookedResponseDelegate(callback);
        request.send(delegate);
    }
}
