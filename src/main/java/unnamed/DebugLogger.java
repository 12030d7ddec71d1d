package unnamed;

import android.util.Log;

/**
 * Writes to the Android log; the logger of a debug build.
 */
public class DebugLogger implements Logger {
    /**
     * All three levels write under this tag, so filter the log by "Sakasho".
     */
    private static final String TAG = "Sakasho";

    @Override
    public void e(String message) {
        Log.e(TAG, message);
    }

    @Override
    public void d(String message) {
        Log.d(TAG, message);
    }

    @Override
    public void v(String message) {
        Log.v(TAG, message);
    }
}
