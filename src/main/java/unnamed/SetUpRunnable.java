/*
 * Worker task that starts billing setup for one setUp call. It copies the debug-build flag to the
 * helper's debugLogging and throws IllegalStateException if the helper's setupDone is already set.
 * It then asks the package manager for services matching the billing bind intent. If any match, it
 * binds through an IabSetupConnection that carries a SetUpListener; if none do, the listener gets
 * result code 3 at once. When the store has no helper, the task does nothing and the callback is
 * not called here.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import jp.obtarel.sakasho.core.SakashoSystem;

final class SetUpRunnable implements Runnable {

    final PaymentManager paymentManager;
    final ResponseCallback callback;

    SetUpRunnable(PaymentManager paymentManager, ResponseCallback callback) {
        this.paymentManager = paymentManager;
        this.callback = callback;
    }

    @Override
    public final void run() {
        TransactionStore helper = paymentManager.helper;

        boolean debugBuild = SakashoSystem.isDebugBuild();
        if (helper.iabHelper != null) {
            IabHelper iabHelper = helper.iabHelper;
            iabHelper.checkNotDisposed();
            iabHelper.debugLogging = debugBuild;
        }

        // 課金サービスへバインドしてセットアップを開始
        IabHelper.SetUpFinishedListener listener = new SetUpListener(paymentManager, callback);
        if (helper.iabHelper != null) {
            IabHelper iabHelper = helper.iabHelper;
            iabHelper.checkNotDisposed();
            if (iabHelper.setupDone) {
                throw new IllegalStateException("IAB helper is already set up.");
            }
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            List<ResolveInfo> services = iabHelper.context.getPackageManager().queryIntentServices(intent, 0);
            // A null or empty service list takes the unavailable path, so binding is attempted
            // only when at least one service resolves.
            if (services != null && !services.isEmpty()) {
                // The connection is stored on the helper before binding, so dispose can unbind it
                // later.
                iabHelper.serviceConn = new IabSetupConnection(iabHelper, listener);
                iabHelper.context.bindService(intent, iabHelper.serviceConn, Context.BIND_AUTO_CREATE);
            } else if (listener != null) {
                listener.onSetUpFinished(new IabResult(3, "Billing service unavailable on device."));
            }
        }
    }
}
