package com.vellaria.flashlight;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

/**
 * Waits for the work of other threads, such as the analytics hits that the real Google Analytics
 * library keeps, read from what it logs under its tag GAv4 once that is loggable.
 */
public final class Await {

    public static void recordHits() {
        ShadowLog.setLoggable("GAv4", Log.DEBUG);
    }

    public static int hits(String category, String action) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            if (item.msg.startsWith("Hit saved to database") && item.msg.contains(", ea=" + action + ", ec=" + category + ",")) n++;
        }
        return n;
    }

    public static void hit(String category, String action) {
        until(category + "/" + action, () -> hits(category, action) > 0);
    }

    /** Waits up to 3 s for other threads, running what they post to the main looper. */
    public static void until(String what, BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
