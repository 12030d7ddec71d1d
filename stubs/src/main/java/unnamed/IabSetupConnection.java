package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stand-in for the in-app billing helper's service connection: the helper is set up once the
 * store's billing service is bound.
 */
final class IabSetupConnection implements ServiceConnection {
    final IabHelper helper;
    final IabHelper.SetUpFinishedListener listener;

    IabSetupConnection(IabHelper helper, IabHelper.SetUpFinishedListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (helper.disposed) {
            return;
        }
        helper.service = binder;
        helper.setupDone = true;
        listener.onSetUpFinished(new IabResult(0, "Setup successful."));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        helper.service = null;
    }
}
