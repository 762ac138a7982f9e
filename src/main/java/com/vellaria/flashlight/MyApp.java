/*
 * Sets up the process-wide services when the app starts: it stores the application context and a
 * private preferences file in static fields, starts Crashlytics through Fabric, creates a Google
 * Analytics tracker, starts Flurry and records an "active" event. The static accessors and
 * sendEvent let any class reach these without holding the Application object. They return null, or
 * in the case of sendEvent only print a caught exception, until onCreate has assigned the fields.
 */
package com.vellaria.flashlight;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

public class MyApp extends Application{
    private static Context mContext;
    private static SharedPreferences mSharedPreferences;
    private static Tracker mTracker;
    @Override
    public void onCreate() {
        super.onCreate();
        // Every setup step shares one try block, so an exception in an early step leaves each
        // later field, including the tracker, unassigned.
        try{
            // context
            mContext = getApplicationContext();
            // shared preference
            mSharedPreferences = mContext.getSharedPreferences("com.vellaria.flashlight",Context.MODE_PRIVATE);
            // fabric
            Fabric.with(this, new Crashlytics());
            // google analytics
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
            mTracker.enableExceptionReporting(true);
            mTracker.enableAutoActivityTracking(true);
            //flurry
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .build(this,"YOUR_FLURRY_API_KEY");

            // Must come after the tracker is created, because sendEvent sends through mTracker.
            sendEvent("active", "active");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static Context context(){
        return  mContext;
    }

    public static SharedPreferences sharedPreferences(){
        return  mSharedPreferences;
    }

    public static void sendEvent(String category, String action) {
        // If mTracker is still null or sending throws, the exception is caught and printed, so
        // callers never have to handle analytics failures.
        try{
            mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
        }catch(Exception e){
            e.printStackTrace();
        }}


}
