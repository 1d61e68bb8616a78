package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics, which is not served here: it logs the screen, nothing more.
 */
public class FirebaseAnalytics {

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.i("FirebaseAnalytics", "Screen: " + screenName + " (" + screenClassOverride + ")");
    }
}
