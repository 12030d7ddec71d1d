package jp.obtarel.sakasho.standin;

import jp.obtarel.sakasho.core.delegate.PlatformDelegate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native hand-over to the engine: results go to the engine stand-in's queue. */
@Implements(PlatformDelegate.class)
public class ShadowPlatformDelegate {
    @Implementation
    protected static void sendToPlatform(int callbackId, int pid, String jsonResponse) {
        Engine.receive(callbackId, "error " + pid + " " + jsonResponse);
    }

    @Implementation
    protected static void sendToPlatform(int callbackId, String result) {
        Engine.receive(callbackId, "ok " + result);
    }
}
