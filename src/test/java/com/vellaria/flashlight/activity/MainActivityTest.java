/*
 * Drives MainActivity as a user would, with dragged touches on the switch and the rate slider,
 * back presses, lifecycle steps and a network that can be taken away. Results are read from the
 * torch of camera "0", drawable levels, the knob's position, sounds in Music's pool, toasts and
 * analytics hits. tearDown destroys the activity and waits until no thread runs MainActivity's
 * nested classes, so one test's workers can't switch the torch in the next.
 */
package com.vellaria.flashlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.vellaria.flashlight.Await;
import com.vellaria.flashlight.MyApp;
import com.vellaria.flashlight.R;
import com.vellaria.flashlight.data.SharedData;
import com.vellaria.flashlight.utils.Music;
import com.vellaria.flashlight.utils.PhoneSettingsManager;

import java.security.Permission;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // Robolectric's default screen is 320 px wide: a slider slot is a seventh of it. The switch
    // track lets the knob travel 0..130 px (240 - 2 * 22 - (80 - 2 * 7)), its middle at 65.
    private static final float SLOT = 320f / 7;
    /**
     * Knob's y when the switch is off; when it is on the knob sits at 0.
     */
    private static final float KNOB_BOTTOM = 130;

    private Application app;
    private CameraManager cameraManager;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Slider position the test believes in; the app starts at 9, shown as rank_number level 0, and
     * each slideTo measures its drag from here.
     */
    private int rank = 9;

    @Before
    public void setUp() {
        Await.recordHits();
        app = RuntimeEnvironment.getApplication();
        cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Both are reset together, so the first playEffect of each test makes a new pool and loads
        // its resource instead of playing an id from an earlier pool.
        ReflectionHelpers.setStaticField(Music.class, "soundPool", null);
        ((SparseIntArray) ReflectionHelpers.getStaticField(Music.class, "soundIds")).clear();
    }

    @After
    public void tearDown() {
        // Skipped when a test already destroyed the activity.
        if (activity != null && !activity.isDestroyed()) controller.pause().stop().destroy();
        // Waiting for the worker threads keeps a strobe left running from switching the torch
        // during the next test.
        Await.until("workers end", () -> workers().isEmpty());
    }

    private void start(boolean flash) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Advances the main looper's clock by 500 ms and runs everything due by then, delayed
        // posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private boolean torch() {
        try {
            return shadowOf(cameraManager).getTorchMode("0");
        } catch (NullPointerException neverSet) {
            return false;
        }
    }

    /**
     * Drawable level of an ImageView: power_state shows 0 off and 1 on, rank_number shows 9 minus
     * the slider rank, e.g. rank 4 gives 5.
     */
    private int level(int id) {
        return ((ImageView) activity.findViewById(id)).getDrawable().getLevel();
    }

    private float knob() {
        return activity.findViewById(R.id.power_bt).getY();
    }

    /**
     * notifyResourceLoaded fires Music's load-complete listener, which plays the sample; Music's
     * pool must already exist, so call this only after a sound was asked for in this test.
     */
    private static boolean played(int resId) {
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getStaticField(Music.class, "soundPool"));
        pool.notifyResourceLoaded(resId, true);
        return pool.wasResourcePlayed(resId);
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // small steps, as a finger moves: the slider ignores jumps of more than twice the touch slop
        int steps = (int) Math.ceil(Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 10);
        // Moves of at most 10 px each: a 70 px switch drag takes 7 steps, a 9-slot slide of about
        // 411 px takes 42. Equal start and end points give no moves, only down and up.
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    private void switchTo(boolean on) {
        // The touch lands 40 px below the knob's top at its current place (170 when off, 40 when
        // on) and moves 70 px, past the middle of the track at 65.
        float from = on ? KNOB_BOTTOM + 40 : 40;
        drag(activity.findViewById(R.id.switchView), 60, from, 60, from + (on ? -70 : 70));
    }

    private void slideTo(int newRank) {
        // Starts mid-screen at x 160; a lower rank drags right, e.g. 9 to 4 moves 5 × 45.7 ≈ 229
        // px to x ≈ 389.
        drag(activity.findViewById(R.id.rank_change2), 160, 30, 160 + (rank - newRank) * SLOT, 30);
        rank = newRank;
    }

    private static Set<Thread> workers() {
        Set<Thread> workers = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith(MainActivity.class.getName() + "$")) workers.add(thread.getKey());
            }
        }
        return workers;
    }

    @Test
    public void opensWithTheSwitchOffAtSteadyRate() {
        start(true);
        assertTrue(activity.getApplication() instanceof MyApp);
        assertEquals(0, level(R.id.power_state));
        assertEquals(0, level(R.id.rank_number));
        assertEquals(KNOB_BOTTOM, knob(), 0.01);
        assertFalse(torch());
        // Two worker threads are already running before the switch is touched.
        assertEquals(2, workers().size());
    }

    @Test
    public void switchTurnsTheTorchOnAndOff() {
        start(true);
        switchTo(true);
        Await.until("torch on", this::torch);
        assertEquals(1, level(R.id.power_state));
        assertEquals(0, knob(), 0.01);
        assertTrue(played(R.raw.sound_toggle));
        Await.hit("click", "switch_on");

        switchTo(false);
        Await.until("torch off", () -> !torch());
        assertEquals(0, level(R.id.power_state));
        assertEquals(KNOB_BOTTOM, knob(), 0.01);
        Await.hit("click", "switch_off");
    }

    @Test
    public void sliderSetsTheStrobeRate() {
        start(true);
        switchTo(true);
        Await.until("torch on", this::torch);

        slideTo(0);
        // Rank 0 shows level 9, and the torch is then seen going off, on and off again, so the
        // light flashes.
        assertEquals(9, level(R.id.rank_number));
        assertTrue(played(R.raw.adjustment_move));
        Await.until("flashing off", () -> !torch());
        Await.until("flashing on", this::torch);
        Await.until("flashing off again", () -> !torch());

        slideTo(4);
        assertEquals(5, level(R.id.rank_number));

        slideTo(9);
        assertEquals(0, level(R.id.rank_number));
        Await.sleep(1100); // longer than any phase that began before
        // Rank 9, level 0, holds the light steady: sampled 30 times over about 300 ms, it is on
        // every time.
        for (int i = 0; i < 30; i++) {
            Await.sleep(10);
            assertTrue("steady light", torch());
        }
    }

    @Test
    public void withoutFlashTheSwitchFallsBackOff() {
        start(false);
        switchTo(true);
        // Without a flash the knob goes back to the bottom, the light is shown off and a toast
        // gives the no-flash message, while the activity keeps running.
        Await.until("knob back off", () -> knob() == KNOB_BOTTOM);
        Await.until("light shown off", () -> level(R.id.power_state) == 0);
        Await.until("told why", () -> PhoneSettingsManager.MSG_NO_FLASH_LIGHT.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lightStaysOnInTheBackgroundAndGoesOffOnDestroy() {
        start(true);
        switchTo(true);
        Await.until("torch on", this::torch);
        controller.pause();
        assertTrue(torch());
        controller.resume();

        // A strobe is running when the activity is destroyed, so the check covers stopping workers
        // mid-flash: once they end the torch is off.
        slideTo(0);
        controller.pause().stop().destroy();
        Await.until("workers end", () -> workers().isEmpty());
        assertFalse(torch());
    }

    @Test
    public void backTwiceExits() throws Exception {
        start(true);
        activity.onBackPressed();
        assertEquals(app.getString(R.string.press_2_exit), ShadowToast.getTextOfLatestToast());
        // Waiting 2.1 s lets the first press lapse, so the second press just shows the toast
        // again.
        Await.sleep(2100);
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        // The manager turns System.exit into a SecurityException so the JVM keeps running;
        // checkPermission is left empty so every other check, setting the manager back included,
        // passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onBackPressed();
            fail("no exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // The activity is finishing although exit threw, so finish is asked for before the exit
        // call.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerShowsOnceLoaded() {
        start(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mobBannerAd).getVisibility());
        Await.hit("unit_banner_admob", "request");
        Await.hit("unit_banner_admob", "load");
        Await.hit("pos_banner", "show_admob");
    }

    @Test
    public void bannerStaysHiddenOffline() {
        // No active network from before the start, so the banner's request is answered with the
        // network-error code, named network_error.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(true);
        assertEquals(View.GONE, activity.findViewById(R.id.mobBannerAd).getVisibility());
        Await.hit("unit_banner_admob", "network_error");
        Await.hit("pos_banner", "no_fill");
    }

    @Test
    public void interstitialShowsOnSwitchOffAtMostEvery30Minutes() {
        start(true);
        Await.hit("unit_inter_admob", "load");
        switchTo(true);
        switchTo(false);
        Await.hit("pos_interstitial", "show_admob");
        Await.hit("unit_inter_admob", "close");
        assertTrue(SharedData.isJustAlertAd());

        // Pause and resume before the second switch-off; it still shows nothing, since the last
        // show is under 30 minutes old.
        controller.pause().resume();
        idle();
        switchTo(true);
        switchTo(false);
        Await.until("torch off", () -> !torch());
        Await.sleep(300);
        assertEquals(1, Await.hits("pos_interstitial", "show_admob"));
    }

    @Test
    public void interstitialNeedsNetworkAndALoadedAd() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start(true);
        switchTo(true);
        switchTo(false);
        Await.hit("pos_interstitial", "no_network");

        // With the network back but no interstitial loaded, switching off logs no_fill instead.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        switchTo(true);
        switchTo(false);
        Await.hit("pos_interstitial", "no_fill");
    }
}
