/*
 * Keeps the running Application in a static field set in onCreate, so code with no Context of its
 * own (such as RxSubmitTask) can reach it. The setting getters read a boolean, integer or string
 * resource on each call.
 */
package com.zalmeno.ablecore;

import android.app.Application;
import android.util.Log;

/**
 * Holds the app's settings, read from res/values/settings.xml.
 */
public class AbleApplication extends Application {

    private static AbleApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until onCreate has run, getInstance gives null.
        instance = this;
    }

    public static AbleApplication getInstance() {
        return instance;
    }

    // Analytics is not part of this app: the screen is logged.
    public void trackScreenView(String screenName) {
        Log.i("AbleApplication", "Screen: " + screenName);
    }

    public boolean hasAnswerPage() {
        return getResources().getBoolean(R.bool.has_answer_page);
    }

    public boolean isTesting() {
        return getResources().getBoolean(R.bool.is_testing);
    }

    public int getDigitalTestCount() {
        return getResources().getInteger(R.integer.digital_test_count);
    }

    public String getTintAppColor() {
        return getString(R.string.tint_app_color);
    }
}
