// Stand-in for com.pgyersdk.crash.PgyCrashManager (Pgyer SDK crash reports): sends nothing.
package com.pgyersdk.crash;

import android.content.Context;
import android.util.Log;

public class PgyCrashManager {

    private static boolean registered = false;

    /**
     * Installs no crash handler, unlike the Pgyer SDK, which catches uncaught exceptions for
     * reporting.
     */
    public static void register(Context context) {
        if (!registered) {
            registered = true;
            Log.i("PgyCrashManager", "crash reporting stand-in: reports are not sent");
        }
    }
}
