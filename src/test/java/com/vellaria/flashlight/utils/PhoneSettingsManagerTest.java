/*
 * Runs PhoneSettingsManager against three shadowed devices: flash and camera, camera without the
 * flash feature, and the flash feature without any camera. Each test reads the torch of camera "0"
 * and counts how often the manager's light-exception listener fires; JUnit builds a new instance
 * per test, so the count starts at 0.
 */
package com.vellaria.flashlight.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class PhoneSettingsManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final CameraManager cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
    private final PhoneSettingsManager manager = new PhoneSettingsManager();
    private int exceptions = 0;

    /**
     * Must run before any manager call, since it also registers the counting listener.
     */
    private void device(boolean flash, boolean camera) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        if (camera) shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        manager.setOnLightExceptionListener(() -> exceptions++);
    }

    private boolean torch() {
        // Reads camera "0", so it is used only where that camera was added.
        return shadowOf(cameraManager).getTorchMode("0");
    }

    @Test
    public void drivesAndReportsTheTorch() {
        device(true, true);
        assertTrue(manager.isFlashSupported(app));
        manager.openLight(app);
        assertTrue(torch());
        assertTrue(manager.isFlashLightOpen(app));
        manager.closeLight(app);
        assertFalse(torch());
        assertFalse(manager.isFlashLightOpen(app));
        manager.toggleFlashLight(app);
        assertTrue(torch());
        manager.toggleFlashLight(app);
        assertFalse(torch());
        manager.openLight(app);
        manager.releaseLight(app);
        assertFalse(torch());
        assertFalse(manager.isFlashLightOpen(app));
        // Opening, closing, toggling and releasing with flash and camera never reaches the
        // listener.
        assertEquals(0, exceptions);
    }

    @Test
    public void withoutFlashOpenAndCloseTellTheListener() {
        device(false, true);
        assertFalse(manager.isFlashSupported(app));
        manager.openLight(app);
        // Without the flash feature, openLight and the one-argument closeLight each fire the
        // listener once; the calls that follow leave the count at 2.
        assertEquals(1, exceptions);
        manager.closeLight(app);
        assertEquals(2, exceptions);
        manager.closeLight(app, false);
        manager.toggleFlashLight(app);
        manager.releaseLight(app);
        assertEquals(2, exceptions);
        assertFalse(manager.isFlashLightOpen(app));
    }

    @Test
    public void torchFailureTellsTheListenerAndLeavesTheLightOff() {
        device(true, false);
        manager.openLight(app);
        // With no camera to drive, opening fires the listener once and the light is reported off.
        assertEquals(1, exceptions);
        assertFalse(manager.isFlashLightOpen(app));
        manager.toggleFlashLight(app);
        manager.closeLight(app, false);
        assertEquals(1, exceptions);
        assertFalse(manager.isFlashLightOpen(app));
        manager.closeLight(app);
        // Only the one-argument closeLight fires again, bringing the count to 2.
        assertEquals(2, exceptions);
    }
}
