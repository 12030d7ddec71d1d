/*
 * Shows the Google Play services error dialog for a failed availability result code on the current
 * activity, passing 9000 as the dialog's request code; checkPlayServices posts it to the main
 * thread for errors the user can resolve.
 */
package unnamed;

import android.app.Activity;

import com.google.android.gms.common.GooglePlayServicesUtil;

import jp.obtarel.sakasho.core.SakashoSystem;

final class PlayServicesErrorDialog implements Runnable {

    final int resultCode;

    PlayServicesErrorDialog(final int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        final Activity activity = SakashoSystem.getActivity();
        GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 9000).show();
    }
}
