/*
 * Worker task that restores purchases on the current PaymentManager's helper, passing the save
 * flag and the caller's callback through unchanged.
 */
package unnamed;

final class RestoreRunnable implements Runnable {

    final boolean saveAndRecover;
    final ResponseCallback callback;

    RestoreRunnable(boolean saveAndRecover, ResponseCallback callback) {
        this.saveAndRecover = saveAndRecover;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The helper is read from the static instance when the task runs, so init must still be in
        // effect then.
        BillingUtils.restorePurchases(PaymentManager.instance.helper, saveAndRecover, callback);
    }
}
