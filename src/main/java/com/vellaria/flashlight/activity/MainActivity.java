/*
 * Runs a flashlight screen that switches the camera light on, off or blinking through
 * PhoneSettingsManager, using the UI thread and two worker threads. The switch listener queues a
 * command (1 on, 0 off); the checkPower thread takes it, opens or closes the light and sets
 * boolIsDotRunning. WarningLightThread calls sendDot in a loop while that flag is set, blinking at
 * the phaseTime chosen on the RankView, and waits on lock otherwise. The worker threads reach the
 * views only through handler posts. onDestroy stops both threads by setting isDes, notifying lock
 * and queueing -1. The screen also loads AdMob banner and interstitial ads and reports events
 * through MyApp.sendEvent.
 */
package com.vellaria.flashlight.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.vellaria.flashlight.MyApp;
import com.vellaria.flashlight.R;
import com.vellaria.flashlight.data.SharedData;
import com.vellaria.flashlight.utils.Helper;
import com.vellaria.flashlight.utils.Music;
import com.vellaria.flashlight.utils.PhoneSettingsManager;
import com.vellaria.flashlight.view.RankView;
import com.vellaria.flashlight.view.SwitchView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.PriorityBlockingQueue;

public class MainActivity extends BaseActivity {
    /**
     * Warning thread
     *
     */

    private class WarningLightThread extends Thread {
        @Override
        public void run() {
            while (!isDes) {// if not quit
                try {
                    if(boolIsDotRunning){
                        // Each call is one full on/off cycle and blocks for up to twice
                        // phaseTime.
                        sendDot();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // when not flashing, show the off state and wait until notified
                try {
                    if (!boolIsDotRunning) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                power_state.setImageLevel(0);// off
                            }
                        });
                        // wait until notified
                        synchronized (lock) {
                            // isDes and boolIsDotRunning are checked under the lock, so a notify
                            // from onDestroy or checkPower that came before this wait is not lost.
                            if (!isDes && !boolIsDotRunning) lock.wait();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private SwitchView switchView;
    private RankView rank_change;
    private ImageView power_state;
    private ImageView rank_number;
    /**
     * Set to true by onDestroy; both worker loops test it to exit.
     */
    private boolean isDes = false;
    /**
     * Milliseconds of each on phase and each off phase; 0 keeps the light steadily on.
     */
    private long phaseTime = 0;
    /**
     * True while the switch is on; set by checkPower and cleared by the off command, the
     * light-failure listener and onDestroy.
     */
    private boolean boolIsDotRunning = false;
    private WarningLightThread warningLightThread;
    /**
     * Whether the light was last opened by this code; sendDot uses it to skip a redundant open or
     * close.
     */
    private boolean isOpen = false;
    /**
     * Created when the activity is constructed, so it posts to the main thread's looper; worker
     * threads use it for every view change.
     */
    private Handler handler = new Handler();
    float widthPixels;
    float heightPixels;

    private PhoneSettingsManager phoneSettingsManager;
    /**
     * Set by the first back press and cleared by a timer 2000 ms later; a second press inside that
     * window exits.
     */
    private static Boolean isReadyToExit = false;

    /**
     * Carries switch commands from the UI thread to the checkPower thread: 1 on, 0 off, -1 stop.
     * Being a priority queue, take always returns the smallest pending value first.
     */
    private PriorityBlockingQueue<Integer> queue ;
    /**
     * Monitor that WarningLightThread waits on; it also guards the check-and-set of isOpen and
     * boolIsDotRunning in sendDot and checkPower.
     */
    private Object lock;

    /**
     * initView must run first because it creates queue and lock, which the listeners and both
     * threads use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();
        bindEvent();
        checkPower();
        warningLightThread = new WarningLightThread();
        warningLightThread.start();

        //mobileAdMob
        initMobBanner();
        initInterstitial();
    }

    private InterstitialAd mobInterstitialAd;

    @Override
    public void onBackPressed() {
        // Example: the first press shows the toast and arms the flag; a press 1.5 s later exits,
        // and one 2.5 s later only shows the toast again.
        if(!isReadyToExit){
            isReadyToExit=true;
            Toast.makeText(this,getText(R.string.press_2_exit),Toast.LENGTH_SHORT).show();
            Timer timer = new Timer();
            timer.schedule(new TimerTask(){
                @Override
                public void run(){
                    isReadyToExit=false;
                }
            },2000);
        }else{
            finish();
            // Ends the whole process, so both worker threads stop even if onDestroy has not
            // finished signalling them.
            System.exit(0);
        }
    }

    /**
     * Initialize
     */
    private void initView() {
        switchView = (SwitchView) findViewById(R.id.switchView);
        rank_change = (RankView) findViewById(R.id.rank_change2);
        rank_number = (ImageView) findViewById(R.id.rank_number);
        power_state = (ImageView) findViewById(R.id.power_state);

        // Reset here so the worker loops started in onCreate run.
        isDes = false;
        //Get screen information
        widthPixels = this.getResources().getDisplayMetrics().widthPixels;
        heightPixels = this.getResources().getDisplayMetrics().heightPixels;

        power_state.setImageLevel(0);
        phoneSettingsManager = new PhoneSettingsManager();
        queue = new PriorityBlockingQueue<>();
        lock = new Object();

    }

    /**
     * A binding event
     */
    private void bindEvent() {
        rank_change.setOnRankChangeListener(new RankView.OnRankChangeListener() {
            @Override
            public void onChange( int rank) {

                // phaseTime is the length of each on phase and each off phase. Rank 0 gives 100
                // ms on plus 100 ms off, five flashes a second; rank 9 gives 0, a steady light.
                // The image level is always 9 minus rank. Ranks outside 0..9 leave both unchanged.
                if(rank==9){
                    phaseTime = 0;
                    rank_number.setImageLevel(0);
                }else if(rank==8){
                    rank_number.setImageLevel(1);
                    phaseTime = 1000;
                }else if (rank==7){
                    rank_number.setImageLevel(2);
                    phaseTime = 800;
                }else if(rank==6){
                    rank_number.setImageLevel(3);
                    phaseTime = 700;
                }else if(rank==5){
                    rank_number.setImageLevel(4);
                    phaseTime = 600;
                }else if (rank==4){
                    rank_number.setImageLevel(5);
                    phaseTime = 500;
                }else if(rank==3){
                    rank_number.setImageLevel(6);
                    phaseTime = 400;
                }else if(rank==2){
                    rank_number.setImageLevel(7);
                    phaseTime = 300;
                }else if(rank==1){
                    rank_number.setImageLevel(8);
                    phaseTime = 200;
                }else if(rank==0){
                    rank_number.setImageLevel(9);
                    phaseTime = 100;
                }

                // The adjustment sound plays on every rank report; any failure is printed and
                // leaves the new phaseTime in place.
                try {
                    Music.playEffect(MainActivity.this,R.raw.adjustment_move);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEnd( int rank) {
                //Nothing need to do here
            }

            @Override
            public void onDown() {
                //Nothing need to do here
            }

            @Override
            public void onUp() {
                //Nothing need to do here
            }
        });

        switchView.setChangeListener(new SwitchView.OnStateChangeListener() {
            @Override
            public void onChange( boolean isOpen) {
                if(isOpen){
                    Log.e("---","On");
                    MyApp.sendEvent("click","switch_on");
                }else{
                    Log.e("---","Off");
                    MyApp.sendEvent("click","switch_off");
                    // An interstitial is only attempted when the light is switched off.
                    showInterstitialAd();
                }
                try {
                    // Clearing first leaves only the newest command pending. Without it, switching
                    // on then off quickly would queue 1 and 0; take would return 0 first, then 1,
                    // leaving the light on.
                    queue.clear();
                    queue.offer(isOpen?1:0);
                    Music.playEffect(MainActivity.this,R.raw.sound_toggle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Called when the light fails: flashing is disabled first so WarningLightThread stops
        // calling sendDot, the switch is reset on the main thread, then the light is closed and
        // released.
        phoneSettingsManager.setOnLightExceptionListener(new PhoneSettingsManager.OnLightExceptionListener() {
            @Override
            public void onException() {
                boolIsDotRunning = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        switchView.setState(false);
                    }
                });
                phoneSettingsManager.closeLight(MainActivity.this, false);
                phoneSettingsManager.releaseLight(MainActivity.this, false);
            }
        });

        phoneSettingsManager.setMessageListener(new PhoneSettingsManager.MessageListener() {
            @Override
            public void onToast(final String msg) {
                // Messages come from the worker threads too, so the toast is posted.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Starts the command thread; take blocks until a command arrives, so -1 is needed to end it
     * because the isDes test alone cannot wake a blocked take.
     */
    private void checkPower(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(!isDes){
                    try {
                        int ele = queue.take();
                        Log.e("--- ele",ele+"");
                        if(ele==-1) return;

                        if(ele==1){
                            // Set before notify so the woken thread sees flashing enabled and does
                            // not wait again, and before openLight so that a failure, whose
                            // listener clears it, leaves flashing stopped.
                            boolIsDotRunning = true;
                            phoneSettingsManager.openLight(MainActivity.this);
                            // Marks the light as already on, so the next sendDot skips reopening,
                            // sleeps phaseTime and then closes it, starting the blink.
                            isOpen = true;
                            try {
                                synchronized (lock) {
                                    lock.notify();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else if(ele==0){
                            // Cleared under lock so sendDot, which checks both flags under the
                            // same lock, cannot reopen the light after this point; the close
                            // follows.
                            synchronized (lock) {
                                boolIsDotRunning = false;
                                isOpen = false;
                            }
                            phoneSettingsManager.closeLight(MainActivity.this);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }
    /*
     * Control each flash of the flashlight, the gap between the two adjustable
     */
    //信号灯发送点
    private void sendDot() {
        // isOpen mirrors the light for both worker threads; it opens the light only when the flag
        // says it is off and flashing is still on. Under the lock, checkPower cannot switch off
        // between that check and the opening.
        synchronized (lock) {
            // Example with phaseTime 500: the light opens, stays on 500 ms, closes, stays off 500
            // ms, so one call is a 1 s cycle.
            if (!isOpen && boolIsDotRunning) {
                phoneSettingsManager.openLight(MainActivity.this);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        power_state.setImageLevel(1);// on
                    }
                });
                isOpen = true;
            }
        }
        //A zero interval keeps the light steadily on
        if (phaseTime!=0) {
            sleep(phaseTime);
            // If checkPower closed the light during the first sleep, isOpen is false and both the
            // close and the second sleep are skipped.
            if (isOpen) {
                phoneSettingsManager.closeLight(MainActivity.this);
                isOpen = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        power_state.setImageLevel(0);// off
                    }
                });
                // phaseTime is read again here, so onDestroy setting it to 0 removes this wait.
                sleep(phaseTime);
            }
        }

    }

    /**
     * An interrupt is printed and ignored, so the current phase simply ends early.
     */
    private void sleep(long t) {
        try {
            Thread.sleep(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate, so mobInterstitialAd exists; each resume tries to have an ad ready
        // for the next switch-off.
        requestInterstitialAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While flashing is enabled the light is kept when the screen pauses; only an idle light
        // is closed and released.
        if(!boolIsDotRunning){
            phoneSettingsManager.closeLight(MainActivity.this,false);
            phoneSettingsManager.releaseLight(MainActivity.this,false);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Zeroed first so a sendDot still running skips its second sleep and the loop reaches its
        // isDes test sooner.
        phaseTime =0;
        isDes=true;
        // Read before being cleared below, so the light is closed and released only if it was
        // flashing.
        if(boolIsDotRunning) {
            phoneSettingsManager.closeLight(MainActivity.this, false);
            phoneSettingsManager.releaseLight(MainActivity.this, false);
        }

        boolIsDotRunning = false;
        // isDes and boolIsDotRunning are already set, so the woken WarningLightThread leaves its
        // loop instead of waiting again.
        try {
            synchronized (lock) {
                lock.notify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Being the smallest value, -1 is taken ahead of any pending 0 or 1, ending the
            // command thread.
            queue.offer(-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AdMob Banner
     */
    private void initMobBanner(){
        final AdView mAdView = (AdView) findViewById(R.id.mobBannerAd);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                MyApp.sendEvent("unit_banner_admob","close");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner is made visible only once an ad has loaded.
                mAdView.setVisibility(View.VISIBLE);

                Log.e("unit_banner_admob","load");
                MyApp.sendEvent("unit_banner_admob","load");
                MyApp.sendEvent("pos_banner","show_admob");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                MyApp.sendEvent("unit_banner_admob","click");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e("unit_banner_admob", Helper.getAdmobErrorMsgByCode(errorCode));
                MyApp.sendEvent("unit_banner_admob", Helper.getAdmobErrorMsgByCode(errorCode));
                MyApp.sendEvent("pos_banner","no_fill");
            }
        });
        mAdView.loadAd(adRequest);

        Log.e("unit_banner_admob","request");
        // Sent after loadAd, so each load request is recorded.
        MyApp.sendEvent("unit_banner_admob","request");
    }


    /**
     * AdMob Interstitial
     */
    private void initInterstitial(){
        // Only creates and configures the ad; loading happens in requestInterstitialAd.
        mobInterstitialAd = new InterstitialAd(this);
        mobInterstitialAd.setAdUnitId(getResources().getString(R.string.mob_interstitial));
        mobInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                MyApp.sendEvent("unit_inter_admob","close");
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                Log.e("unit_inter_admob","load");
                MyApp.sendEvent("unit_inter_admob","load");
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                MyApp.sendEvent("unit_inter_admob","click");
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e("unit_inter_admob", Helper.getAdmobErrorMsgByCode(errorCode));
                MyApp.sendEvent("unit_inter_admob", Helper.getAdmobErrorMsgByCode(errorCode));
            }
        });
    }

    private void requestInterstitialAd(){
        // Skips the request when offline or when an ad is already loaded and waiting to be shown.
        if(Helper.isNetWorkConnected(this) && !mobInterstitialAd.isLoaded()){
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                mobInterstitialAd.loadAd(adRequest);
                Log.e("unit_inter_admob","request");
                MyApp.sendEvent("unit_inter_admob","request");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showInterstitialAd(){
        if(!Helper.isNetWorkConnected(this)){
            Log.e("pos_interstitial","no_network");
            MyApp.sendEvent("pos_interstitial","no_network");
        }
        else if(!SharedData.isJustAlertAd()) {
            try {
                if(mobInterstitialAd.isLoaded()){
                    mobInterstitialAd.show();
                    MyApp.sendEvent("unit_inter_admob","show");
                    MyApp.sendEvent("pos_interstitial","show_admob");
                    SharedData.setLastAlertAdTime();
                }else{
                    Log.e("pos_interstitial","no_fill");
                    MyApp.sendEvent("pos_interstitial","no_fill");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
