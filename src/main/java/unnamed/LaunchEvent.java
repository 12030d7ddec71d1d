package unnamed;

/**
 * The launch (install) event; it is never queued for resend.
 */
public class LaunchEvent extends AnalyticsEvent {
    public LaunchEvent() {
        // Every launch event carries this same id.
        this.eventId = "_launch";
    }
}
