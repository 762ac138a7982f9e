package com.vellaria.flashlight.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;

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
        assertEquals("7", Helper.getAdmobErrorMsgByCode(7));
    }

    @Test
    public void networkIsConnectedOnlyWithAConnectedNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Helper.isNetWorkConnected(app));
        assertFalse(Helper.isNetWorkConnected(new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return null;
            }
        }));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Helper.isNetWorkConnected(app));
    }
}
