/*
 * Reads the Google advertising ID on a background thread, which AdvertisingIdClient requires. It
 * stores the ID in SakashoSystem.advertisingId only when the user has not limited ad tracking.
 * Errors from Play services or I/O leave the field unchanged, and SakashoSystem.initialize starts
 * a fetch only while that field is still null.
 */
package jp.obtarel.sakasho.core;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

final class AdvertisingIdFetcher extends AsyncTask<Void, Void, Void> {

	final Context context;

	AdvertisingIdFetcher(Context ctx) {
		context = ctx;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return fetchAdvertisingId();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

	private Void fetchAdvertisingId() {
		try {
			final AdvertisingIdClient.Info advertisingIdInfo =
					AdvertisingIdClient.getAdvertisingIdInfo(context);
			if (!advertisingIdInfo.isLimitAdTrackingEnabled()) {
	            // Written from the background thread into a plain static field that
	            // getAdvertisingId returns.
	            SakashoSystem.advertisingId = advertisingIdInfo.getId();
			} else {  // 広告トラッキングが制限されている場合は保存しない
            	SakashoSystem.getLogger();
			}
		} catch (IllegalStateException e) {
        	SakashoSystem.getLogger();
		} catch (GooglePlayServicesRepairableException e) {
        	SakashoSystem.getLogger();
		} catch (IOException e) {
        	SakashoSystem.getLogger();
		} catch (GooglePlayServicesNotAvailableException e) {
        	SakashoSystem.getLogger();
		}
		return null;
	}

}
