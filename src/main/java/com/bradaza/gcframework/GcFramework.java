/*
 * Holds one eagerly built shared instance. Its init stores the game's activity and init flag in
 * GCGlobalConfig and starts ActivityUtil's tracking, so it must run before any helper that reads
 * either. sdkLogout reaches no server; it only logs and answers at once.
 */
package com.bradaza.gcframework;

import android.app.Activity;

import com.bradaza.gcframework.callback.GCFrameworkCallback;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.utils.ActivityUtil;
import com.bradaza.gcframework.utils.GCLogUtil;

/**
 * The library's entry point. The game calls init with its main activity before anything else.
 */
public class GcFramework {

    private static final GcFramework instance = new GcFramework();

    public static GcFramework getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        GCGlobalConfig.getInstance().setActivityContext(activity);
        GCGlobalConfig.getInstance().setIsInitStatus(true);
        // Calling init again replaces the stored activity and makes it the top activity without
        // adding a second set of lifecycle callbacks.
        ActivityUtil.init(activity);
    }

    /**
     * A logout goes to the sign-in channel; none is linked into this library, so it succeeds at
     * once with the given params.
     */
    public void sdkLogout(Activity activity, String params, GCFrameworkCallback callback) {
        // DialogHelperTest finds this debug line in the log to show that the logout dialog called
        // sdkLogout.
        GCLogUtil.debug("sdkLogout", params);
        callback.onSuccess(params);
    }
}
