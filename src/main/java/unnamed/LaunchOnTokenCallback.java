/*
 * Once the SDK token is ready, sends a launch event for the tracker and forwards the returned URL
 * together with the token, or an empty string when there is none, to AdTracker.sendConversion. The
 * server's browser flag is not consulted here, and launch errors do not reach sendConversion.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

import unnamed.AdEventReporter.LaunchCallback;

public final class LaunchOnTokenCallback implements AdSdkToken.Callback {
    final AdTracker tracker;

    public LaunchOnTokenCallback(AdTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onComplete() {
        final String token = AdSdkToken.getToken();
        final LaunchEvent event = new LaunchEvent();
        this.tracker.applyPayload(event);
        this.tracker.reporter.sendLaunchEvent(event, new LaunchCallback() {
            public final void onLaunchResult(boolean isLaunchBrowser, String url) {
                LaunchOnTokenCallback.this.tracker.sendConversion(url, token != null ? token : "");
            }

            public final void onLaunchError(AdError error) {
                String description = error.description;
                SakashoSystem.getLogger();
            }
        });
    }
}
