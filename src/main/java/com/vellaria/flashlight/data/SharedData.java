/*
 * Records and checks when an alert ad was last shown, using the app's shared preferences:
 * setLastAlertAdTime stores the current time and isJustAlertAd compares the elapsed time against
 * MIN_ALERT_AD_INTERVAL.
 */
package com.vellaria.flashlight.data;

import android.content.SharedPreferences;
import android.util.Log;

import com.vellaria.flashlight.MyApp;

public class SharedData {


    public static void setLastAlertAdTime() {
        SharedPreferences.Editor editor = MyApp.sharedPreferences().edit();
        editor.putLong(Constant.KEY_LAST_ALERT_AD_TIME, System.currentTimeMillis());
        editor.apply();
    }

    public static boolean isJustAlertAd() {

        boolean isJust = false;

        long lastTime = MyApp.sharedPreferences().getLong(Constant.KEY_LAST_ALERT_AD_TIME, 0);
        Log.e(Constant.KEY_LAST_ALERT_AD_TIME, ":"+lastTime);
        // If no time was ever saved, lastTime is 0 and the gap is huge, so the result is false.
        if(System.currentTimeMillis() - lastTime < Constant.MIN_ALERT_AD_INTERVAL){
            isJust = true;
            Log.e("AD: ","just alert");
        }

        return isJust;
    }


}
