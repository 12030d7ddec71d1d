package jp.obtarel.sakasho.standin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Stand-in for the engine's side and the program's start: for each line "methodName [args]" of
 * the file named by -Dcalls it calls that PlatformBridge method, prints the return value, and
 * waits for the result the library sends back.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls");
        if (calls == null) {
            return;
        }
        Activity activity = Engine.start();
        // The store app's billing service, as on a device where the store is installed.
        ResolveInfo store = new ResolveInfo();
        store.serviceInfo = new ServiceInfo();
        store.serviceInfo.packageName = "com.android.vending";
        Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), store);
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            JSONArray array = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
            Object[] args = new Object[array.length()];
            for (int i = 0; i < args.length; i++) {
                args[i] = array.isNull(i) ? null : array.get(i);
            }
            Object result = Engine.call(activity, name, args);
            System.out.println("> " + line);
            System.out.println("  returned: " + result);
            if (args.length > 0 && args[0] instanceof Integer) {
                // A call that returned 0 answers only when it fails, at once. A sign-in start is answered by
                // opening the browser; its result comes after the AfterOAuth call.
                boolean waits = result instanceof Integer && ((Integer) result > 0 || name.endsWith("AfterOAuth"));
                long deadline = System.currentTimeMillis() + (waits ? Long.getLong("timeout", 10000) : 50);
                String answer;
                Intent started;
                do {
                    answer = Engine.await((Integer) args[0], 20);
                    started = Shadows.shadowOf(activity).getNextStartedActivity();
                    if (started != null && started.getComponent() != null) {
                        // Android starts the app's own activities that the library starts, such as the purchasing activity.
                        Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                                .asSubclass(Activity.class), started).setup();
                        started = null;
                    }
                } while (answer == null && started == null && System.currentTimeMillis() < deadline);
                if (started != null) {
                    System.out.println("  activity started: " + started.getAction() + " " + started.getDataString());
                } else if (waits || answer != null) {
                    System.out.println("  callback " + args[0] + ": " + (answer != null ? answer : "(none before the timeout)"));
                }
            }
        }
    }
}
