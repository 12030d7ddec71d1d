package unnamed;

/**
 * The launch (install) event; it is never queued for resend.
 */
public class LaunchEvent extends AnalyticsEvent {
    private static final long serialVersionUID = 1L;

    public LaunchEvent() {
        this.eventId = "_launch";
    }
}
