package com.google.firebase.crash;

import android.util.Log;

/**
 * Stand-in for Firebase Crash Reporting, which is not served here: it logs the error, nothing more.
 */
public class FirebaseCrash {

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "Reported", throwable);
    }
}
