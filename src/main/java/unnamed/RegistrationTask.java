/*
 * Runs on the single-thread executor created by initializeGcm. It registers with GCM using the
 * stored sender id and saves the resulting id with the app version. Its return value completes the
 * future that fetchRegistrationId waits on. The executor is shut down when the attempt loop ends,
 * however it ends.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import jp.obtarel.sakasho.core.SakashoSystem;

final class RegistrationTask implements Callable<String> {

    private final ExecutorService executor;

    RegistrationTask(final ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public final String call() throws Exception {
        return registerWithRetries();
    }

    private String registerWithRetries() throws Exception {
        try {
            String regid = "";
            long backoff = 500L;
            // At most five attempts are made; the loop stops early once a non-empty id is held.
            // Exceptions other than IOException leave the loop and fail the future.
            for (int i = 0; i < 5; i++) {
                if (!regid.isEmpty()) {
                    break;
                }
                try {
                    regid = PushRegistration.gcm.register(PushRegistration.getSenderId());
                    // Persist the regID - no need to register again.
                    PushRegistration.storeRegistrationId(SakashoSystem.getActivity(), regid);
                } catch (IOException ex) {
                    SakashoSystem.getLogger();
                    new StringBuilder("Error ").append(ex.getMessage());
                    // 失敗時は待ち時間を倍にしながら再試行する
                    try {
                        SakashoSystem.getLogger();
                        new StringBuilder("sleep...").append(backoff);
                        Thread.sleep(backoff);
                    } catch (InterruptedException e) {
                    }
                    // Each IOException causes a sleep before the next attempt, doubling the wait:
                    // 500, 1000, 2000, 4000 and 8000 ms, or 15.5 s in all. A caller waiting 10 s
                    // in fetchRegistrationId can therefore time out while retries continue.
                    backoff *= 2;
                }
            }
            return regid;
        } finally {
            // The executor was created for this task alone, so shutting it down here lets its
            // thread end once the task returns.
            executor.shutdown();
        }
    }
}
