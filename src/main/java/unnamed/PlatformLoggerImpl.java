package unnamed;

/**
 * The logger the engine turns on with sakashoSystemSetLogger: it writes to the Android log.
 */
public class PlatformLoggerImpl extends DebugLogger {
}
