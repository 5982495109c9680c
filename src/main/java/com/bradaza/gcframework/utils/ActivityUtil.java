/*
 * Keeps a static reference to the activity the app most recently resumed, so helpers can show UI
 * or finish a task without being handed an activity. Init seeds it and hooks Application lifecycle
 * callbacks that update it from then on; before init nothing updates it.
 */
package com.bradaza.gcframework.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks the last resumed activity once GcFramework.init has started it.
 */
public class ActivityUtil {

    /**
     * Null before init, and again after the tracked activity is destroyed until another one
     * resumes. DialogHelperTest relies on that gap to show that no dialog appears.
     */
    private static Activity topActivity;

    private static final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Resume order decides the top: the activity that resumed last wins, even if it was
            // paused since.
            topActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears the field only when the destroyed activity is the tracked one, so destroying
            // a background activity leaves the current top in place.
            if (topActivity == activity) {
                topActivity = null;
            }
        }
    };

    /**
     * The given activity counts as resumed; calling it again does not register twice.
     */
    public static void init(Activity activity) {
        topActivity = activity;
        Application application = activity.getApplication();
        // Removing callbacks that were never added does nothing, so the first call needs no check.
        application.unregisterActivityLifecycleCallbacks(callbacks);
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    public static Activity getTopActivity() {
        return topActivity;
    }
}
