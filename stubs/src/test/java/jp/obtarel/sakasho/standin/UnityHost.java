package jp.obtarel.sakasho.standin;

import android.app.Activity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
            if (result instanceof Integer && (Integer) result > 0 && args.length > 0 && args[0] instanceof Integer) {
                String answer = Engine.await((Integer) args[0], Long.getLong("timeout", 10000));
                System.out.println("  callback " + args[0] + ": " + (answer != null ? answer : "(none before the timeout)"));
            }
        }
    }
}
