package unnamed;

/**
 * One access-log record for LogSender; either field may be null.
 */
public class LogEntry {
    /**
     * Sent as "label", and jsonData as "json_data"; jsonData goes as a string, not nested JSON.
     */
    public String label;
    public String jsonData;
}
