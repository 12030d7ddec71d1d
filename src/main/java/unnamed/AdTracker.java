/*
 * Client-facing tracker that stamps each event with its tracking key and caller payload, adds the
 * shared launch URL to launch and resume events, then hands the event to AdEventReporter. Failed
 * resume and analytics sends are put into the persistent resend queue, and resendQueuedEvents
 * drains that queue with results reported by ResendQueueCallback. Conversion and re-engagement
 * reports go by reflection to an optional external AdManager class and do nothing further when it
 * cannot be loaded.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;

import unnamed.AdEventReporter.EventCallback;
import unnamed.AdEventReporter.LaunchCallback;

public final class AdTracker {
    Context context = null;
    AdEventReporter reporter = null;
    /**
     * Static, so one launch URL is shared by every tracker instance; it is never null, since
     * setLaunchUrl turns null into an empty string.
     */
    private static String launchUrl = "";
    private String trackingKey = null;
    private Map<String, String> payload = null;

    /**
     * A null tracking key is stored as "", so applyPayload always has a key to set.
     */
    public AdTracker(Context context, String trackingKey) {
        this.context = context;
        this.reporter = new AdEventReporter(this.context);
        if (trackingKey != null) {
            this.trackingKey = trackingKey;
        } else {
            this.trackingKey = "";
        }
    }

    /**
     * Rejects a map holding any null key or value with NullPointerException before anything is
     * stored, then keeps a private copy, so later changes to the caller's map do not reach events.
     */
    public final synchronized void setPayload(HashMap<String, String> payload)
            throws NullPointerException {
        boolean containsNullKey = false;
        for (String key : payload.keySet()) {
            String value = payload.get(key);
            if ((key == null) || (value == null)) {
                containsNullKey = true;
                break;
            }
        }
        if (containsNullKey) {
            throw new NullPointerException("Payload cannot contain null!");
        }

        this.payload = payload;
        this.payload = new HashMap<String, String>();
        this.payload.putAll(payload);
    }

    /**
     * A browser is opened only when the server asks for it, the caller passed true and a URL came
     * back; otherwise nothing further is done.
     */
    public void sendLaunchEvent(boolean launchBrowser) {
        final LaunchEvent event = new LaunchEvent();
        applyPayload(event);
        this.reporter.sendLaunchEvent(event, new LaunchCallback() {
            public final void onLaunchResult(boolean isLaunchBrowser, String url) {
                if ((isLaunchBrowser) && (launchBrowser) && (url != null)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    AdTracker.this.context.startActivity(intent);
                } else {
                    SakashoSystem.getLogger();
                }
            }

            public final void onLaunchError(AdError error) {
                String description = error.description;
                SakashoSystem.getLogger();
            }
        });
    }

    public final void sendResumeEvent() {
        final ResumeEvent event = new ResumeEvent();
        applyPayload(event);
        this.reporter.sendResumeEvent(event, new EventCallback() {
            public final void onEventSent() {
                SakashoSystem.getLogger();
            }

            public final void onEventError(AdError error) {
                SakashoSystem.getLogger();
                // Any error, not only a network one, queues the event, and enqueueUnsentEvent also
                // trims the queue to its size limit.
                AdEventReporter.enqueueUnsentEvent(AdTracker.this.context, event);
            }
        });
    }

    /**
     * Builds a plain AnalyticsEvent, the exact class sendAnalyticsEvent accepts; on failure the
     * event is queued for resending like a resume event.
     */
    public final void trackEvent(final String eventName)
            throws IllegalArgumentException {
        final AnalyticsEvent event = new AnalyticsEvent(eventName);
        applyPayload(event);
        this.reporter.sendAnalyticsEvent(event, new EventCallback() {
            public final void onEventSent() {
                String message = "Successfully sent analytics event: " + eventName;
                SakashoSystem.getLogger();
            }

            public final void onEventError(AdError error) {
                String message = "Failed to send analytics event, " + eventName + ", adding to queue.";
                SakashoSystem.getLogger();
                AdEventReporter.enqueueUnsentEvent(AdTracker.this.context, event);
            }
        });
    }

    public final void resendQueuedEvents() {
        AdEventReporter.resendQueuedEvents(this.context,
                new ResendQueueCallback(this));
    }

    /**
     * Copies the tracking key and payload into the event; if copying fails part way, the event's
     * payload is cleared so no partial payload is sent.
     */
    synchronized void applyPayload(AnalyticsEvent event) {
        if (event != null) {
            if (this.trackingKey != null) {
                event.trackingKey = this.trackingKey;
            }

            if (this.payload != null) {
                try {
                    for (String key : this.payload.keySet()) {
                        String value = this.payload.get(key);
                        if (key == null) {
                            throw new NullPointerException("key is null");
                        }
                        if (value == null) {
                            throw new NullPointerException("value is null");
                        }
                        event.payload.put(key, value);
                    }
                } catch (Exception e) {
                    event.payload.clear();
                    SakashoSystem.getLogger();
                    String message = "Can't set payloadJson." + e.getMessage();
                }
            }

            // Only launch and resume events carry the launch URL.
            if (((event instanceof LaunchEvent)) || ((event instanceof ResumeEvent))) {
                String url = getLaunchUrl();
                if (url != null) {
                    event.launchUrl = url;
                } else {
                    event.launchUrl = "";
                }
            }
        }
    }

    // Reports the conversion through the optional jp.appAdForce.android.AdManager, if present
    void sendConversion(String url, String token) {
        try {
            Object manager = createAdManager();
            if (manager != null) {
                Class<?> clazz = Class.forName("jp.appAdForce.android.AdManager");
                Method method = clazz.getMethod("sendConversion", new Class[]{String.class, String.class});
                method.invoke(manager, new Object[]{url, token});
            }
        } catch (Exception e) {
            SakashoSystem.getLogger();
        }
    }

    /**
     * Each call builds a fresh external manager through createAdManager and invokes its
     * re-engagement method reflectively; any failure, including the class being absent, is caught
     * and the call does nothing further.
     */
    public void trackReengagement(Intent intent) {
        try {
            Object manager = createAdManager();
            if (manager != null) {
                Class<?> clazz = Class.forName("jp.appAdForce.android.AdManager");
                Method method = clazz.getMethod("sendReengagementConversion", new Class[]{Intent.class});
                method.invoke(manager, new Object[]{intent});
            }
        } catch (Exception e) {
            SakashoSystem.getLogger();
        }
    }

    /**
     * Returns a new instance built with this tracker's context, or null when the class or its
     * Context constructor cannot be found or invoked.
     */
    public Object createAdManager() {
        Object manager = null;
        try {
            Class<?> clazz = Class.forName("jp.appAdForce.android.AdManager");
            Constructor<?> ctor = clazz.getConstructor(new Class[]{Context.class});
            manager = ctor.newInstance(new Object[]{this.context});
        } catch (Exception e) {
            SakashoSystem.getLogger();
        }
        return manager;
    }

    /**
     * Synchronized with getLaunchUrl so events built on other threads read the latest value.
     */
    public static synchronized void setLaunchUrl(String url) {
        if (url != null) {
            launchUrl = url;
        } else {
            launchUrl = "";
        }
        String message = "Setting the launch url to: " + launchUrl;
        SakashoSystem.getLogger();
    }

    private static synchronized String getLaunchUrl() {
        return launchUrl;
    }
}
