package unnamed;

import jp.obtarel.sakasho.core.ad.network.HttpClient;

/**
 * Unsigned HTTP client for the analytics POST.
 */
public class AdHttpClient extends HttpClient {
    /**
     * onSuccess takes no argument, so callers get neither status nor body.
     */
    public interface ResponseCallback {
        void onSuccess();

        void onHttpError(HttpError error);

        void onFailure(Throwable e);
    }
}
