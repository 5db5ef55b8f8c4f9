/*
 * Starts Flurry analytics once per process and keeps two static flags that the activity reports
 * into. activityResumed sets both flags. activityPaused clears only activityFront, and
 * activityDestroyed clears only activityVisible. So "front" means resumed and not yet paused, and
 * "visible" means resumed and not yet destroyed.
 */
package com.prilafen.doubleclicktranslator;

import android.app.Application;

import com.flurry.android.FlurryAgent;

public class MyApplication extends Application {

    private static boolean activityFront;
    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

    }
    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static boolean isActivityFront() {
        return activityFront;
    }

    public static void activityResumed() {
        activityVisible = true;
        activityFront = true;
    }

    public static void activityDestroyed() {
        activityVisible = false;
    }

    public static void activityPaused() {
        activityFront = false;
    }
}
