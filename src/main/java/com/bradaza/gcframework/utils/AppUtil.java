/*
 * Restarts or quits the whole process. Both methods read an activity that exists only after
 * GcFramework.init, from GCGlobalConfig and ActivityUtil respectively.
 */
package com.bradaza.gcframework.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.bradaza.gcframework.global.GCGlobalConfig;

public class AppUtil {

    /**
     * Starts the app's launch activity in a new, cleared task, then ends this process.
     */
    public static void restartApp() {
        Activity activity = GCGlobalConfig.getInstance().getActivityContext();
        // This is null when the package has no launcher activity, which is why DialogHelperTest
        // registers one before testing the restart.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // NEW_TASK lets the launch start its own task and CLEAR_TASK drops the old activities, so
        // the restart opens only the launcher.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // The launch request goes out before the process ends.
        Process.killProcess(Process.myPid());
    }

    /**
     * Finishes the top activity's task, then ends this process.
     */
    public static void exitApp() {
        ActivityUtil.getTopActivity().finishAndRemoveTask();
        Process.killProcess(Process.myPid());
    }
}
