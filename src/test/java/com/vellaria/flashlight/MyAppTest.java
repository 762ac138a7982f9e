/*
 * Checks the application class: that its start publishes itself and its shared preferences through
 * static accessors and sends an active analytics hit, and that sendEvent records a hit and still
 * returns when its tracker field is null. Hits are counted from the analytics log, so that log is
 * made loggable before each test.
 */
package com.vellaria.flashlight;

import static org.junit.Assert.assertSame;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    @Before
    public void setUp() {
        Await.recordHits();
    }

    @Test
    public void startSetsUpTheAppAndSendsActive() {
        // Robolectric created MyApp before GA's log could be read: run its start once more.
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        app.onCreate();
        assertSame(app, MyApp.context());
        // assertSame holds because the platform hands back one SharedPreferences instance per
        // name.
        assertSame(app.getSharedPreferences("com.vellaria.flashlight", Context.MODE_PRIVATE), MyApp.sharedPreferences());
        Await.hit("active", "active");
    }

    @Test
    public void sendEventKeepsTheHitAndNeverThrows() {
        MyApp.sendEvent("category", "action");
        Await.hit("category", "action");

        Tracker tracker = ReflectionHelpers.getStaticField(MyApp.class, "mTracker");
        ReflectionHelpers.setStaticField(MyApp.class, "mTracker", null);
        try {
            MyApp.sendEvent("category", "action");
        } finally {
            // The tracker is put back in finally, so tests that run after this one still find it
            // even if the call throws.
            ReflectionHelpers.setStaticField(MyApp.class, "mTracker", tracker);
        }
    }
}
