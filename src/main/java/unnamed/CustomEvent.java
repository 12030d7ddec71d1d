package unnamed;

/**
 * A custom event; queued under its own type.
 */
public class CustomEvent extends AnalyticsEvent {
}
