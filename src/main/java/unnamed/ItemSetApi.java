package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public class ItemSetApi {
    private static final String TAG = ItemSetApi.class.getSimpleName();

    // Utility class
    private ItemSetApi() {
    }

    /**
     * Builds the items request for one item set. Both digit counts must lie in 0..8 inclusive, or
     * the callback gets INVALID_ARGUMENT and nothing is sent.
     */
    public static void getItemSetItems(String itemSetName, int itemProbabilityDigits,
                                       int groupKeyProbabilityDigits, final ResponseCallback callback) {
        // 引数チェック
        try {
            // A name that fails validation is reported through the callback, so no exception
            // reaches the caller.
            Validator.validate(itemSetName);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        // Range check on both digit arguments. For example, 9 or -1 for either one fails, while 0
        // and 8 pass.
        if(!(0 <= itemProbabilityDigits && itemProbabilityDigits <= 8)
                || !(0 <= groupKeyProbabilityDigits && groupKeyProbabilityDigits <= 8)) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        StringBuilder path = new StringBuilder();
        path.append("/v3/item_set/");
        // The name is URL-encoded because it becomes a path segment, and a '/' or '?' in it would
        // otherwise change the route.
        path.append(StringCodec.urlEncode(itemSetName));
        path.append("/items");
        path.append("?item_probability_display_digit=");
        path.append(itemProbabilityDigits);
        path.append("&group_key_probability_display_digit=");
        path.append(groupKeyProbabilityDigits);

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        CookedResponseDelegate delegate = new CookedResponseDelegate(callback);
        request.send(delegate);
    }
}
