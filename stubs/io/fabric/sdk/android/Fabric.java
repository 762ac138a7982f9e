package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Fabric, which starts the Crashlytics crash reporter; no registry serves it and its
 * service can't be reached here. with() only notes that the kits were started.
 */
public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        Log.i("Fabric", kits.length + " kit(s) started; crash reports stay on this device");
        return new Fabric();
    }
}
