/*
 * Holds shared constants: the preferences file name, the minimum gap between alert ads with its
 * preference key, and event and parameter names for click and ad analytics. All members are static
 * finals read by other classes, such as SharedData for the ad interval and key.
 */
package com.vellaria.flashlight.data;

public class Constant {


    public final static String SHARED_PREFERENCES_NAME = "com.vellaria.flashlight";


    /**
     * 30 minutes in milliseconds, 30 × 60 × 1000 = 1,800,000, compared against the difference of
     * two System.currentTimeMillis values.
     */
    public static final int MIN_ALERT_AD_INTERVAL = 30 * 60 * 1000;
    public static final String KEY_LAST_ALERT_AD_TIME = "last_alert_ad_time";


    public final static String EVENT_CLICK = "click";
    public static final String CLICK_RATE = "rate";
    public static final String CLICK_SWITCH_ON = "switch_on";
    public static final String CLICK_SWITCH_OFF = "switch_off";
    public static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";

    public static final String AD_POS_INTERSTITIAL = "pos_interstitial";
    public static final String AD_POS_BANNER = "pos_banner";

    public static final String AD_REQUEST = "request";
    public static final String AD_SHOW = "show";
    public static final String AD_SHOW_ADMOB = "show_admob";
    public static final String AD_SHOW_FB = "show_fb";
    public static final String AD_UNIT_BANNER_FB = "unit_banner_fb";
    public static final String AD_UNIT_INTER_FB = "unit_inter_fb";
    public static final String AD_UNIT_BANNER_ADMOB = "unit_banner_admob";
    public static final String AD_UNIT_INTER_ADMOB = "unit_inter_admob";
    public static final String AD_LOAD = "load";
    public static final String AD_ERROR = "error";
    public static final String AD_NO_FILL = "no_fill";
    public static final String AD_CLICK = "click";
    public static final String AD_CLOSE = "close";
    public static final String AD_NO_NETWORK = "no_network";
}
