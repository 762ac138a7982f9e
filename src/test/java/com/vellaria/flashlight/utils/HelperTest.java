/*
 * Checks Helper's AdMob error naming and that its network check answers false when the
 * connectivity service can't be had.
 */
package com.vellaria.flashlight.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    @Test
    public void namesAdmobErrorCodesZeroToThree() {
        assertEquals("internal_error", Helper.getAdmobErrorMsgByCode(0));
        assertEquals("invalid_request", Helper.getAdmobErrorMsgByCode(1));
        assertEquals("network_error", Helper.getAdmobErrorMsgByCode(2));
        assertEquals("no_fill", Helper.getAdmobErrorMsgByCode(3));
        // Codes outside 0..3 come back as their decimal text, so 7 gives "7".
        assertEquals("7", Helper.getAdmobErrorMsgByCode(7));
    }

    @Test
    public void anyFailureMeansNoNetwork() {
        // With getSystemService returning null the network check must answer false, not throw.
        assertFalse(Helper.isNetWorkConnected(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Object getSystemService(String name) {
                return null;
            }
        }));
    }
}
