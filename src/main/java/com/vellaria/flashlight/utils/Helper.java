/*
 * Static helpers: one reports whether the device has an active network that is connected or
 * connecting, the other turns an AdMob error code into a short text label.
 */
package com.vellaria.flashlight.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Helper {

    public static boolean isNetWorkConnected(Context context) {
        boolean result;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A null active network means no connection, and any exception from the service lookup
            // is also treated as not connected.
            result = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();
        } catch (Throwable e) {
            result = false;
            e.printStackTrace();
        }
        return result;

    }


    // Maps AdMob error codes 0..3 to readable names
    public static String getAdmobErrorMsgByCode(int errorCode) {
        String msg;
        switch (errorCode) {
            case 0:{
                msg = "internal_error";
                break;
            }

            case 1:{
                msg = "invalid_request";
                break;
            }
            case 2:{
                msg = "network_error";
                break;
            }
            case 3:{
                msg = "no_fill";
                break;
            }
            default:{
                // Codes outside 0..3 fall back to their decimal text, so 7 gives "7".
                msg = ""+errorCode;
                break;
            }

        }

        return  msg;
    }

}
