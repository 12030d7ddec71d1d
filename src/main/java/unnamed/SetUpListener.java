/*
 * Receives the billing helper's setup result for one setUp call. On success it sets setUpDone on
 * the PaymentManager, so later setUp calls answer at once, and it sends the caller HTTP 200 with
 * an empty body. On failure it reports BILLING_SETUP_FAILED with the result text.
 */
package unnamed;

import java.net.HttpURLConnection;

import jp.obtarel.sakasho.core.SakashoSystem;

final class SetUpListener implements IabHelper.SetUpFinishedListener {

    final PaymentManager paymentManager;
    final ResponseCallback callback;

    SetUpListener(PaymentManager paymentManager, ResponseCallback callback) {
        this.paymentManager = paymentManager;
        this.callback = callback;
    }

    @Override
    public final void onSetUpFinished(IabResult result) {
        SakashoSystem.getLogger();
        if (result.isSuccess()) {
            paymentManager.setUpDone = true;
            if(callback != null) {
                callback.onSuccess(HttpURLConnection.HTTP_OK, new HttpHeader[0], ByteUtil.EMPTY);
            }
        } else {
            SakashoSystem.getLogger();
            new StringBuilder("Problem setting up in-app billing: ").append(result);
            ErrorReporter.reportError(callback, ErrorCode.BILLING_SETUP_FAILED,
                "Failed to setup IAB: " + result);
        }
    }
}
