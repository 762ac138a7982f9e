/*
 * Checks that SharedData treats an alert-ad time stored under KEY_LAST_ALERT_AD_TIME as recent for
 * 30 minutes: 29 minutes ago counts, 31 does not.
 */
package com.vellaria.flashlight.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vellaria.flashlight.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedDataTest {

    private static void alertAdAgo(long millis) {
        // apply() updates the in-memory preferences at once, so the next read sees the new time.
        MyApp.sharedPreferences().edit().putLong(Constant.KEY_LAST_ALERT_AD_TIME, System.currentTimeMillis() - millis).apply();
    }

    @Test
    public void alertAdIsJustForThirtyMinutes() {
        alertAdAgo(29 * 60 * 1000);
        assertTrue(SharedData.isJustAlertAd());
        alertAdAgo(31 * 60 * 1000);
        assertFalse(SharedData.isJustAlertAd());
    }
}
