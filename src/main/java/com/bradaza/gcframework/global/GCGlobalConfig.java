/*
 * One shared holder whose fields start as null and false, and which nothing shown ever resets. Any
 * code may read or write it, and it keeps the activity for as long as the process lives.
 */
package com.bradaza.gcframework.global;

import android.app.Activity;

/**
 * Process-wide settings: the activity and init status that GcFramework.init sets, and where
 * ErrorReporter sends its reports, which the game sets.
 */
public class GCGlobalConfig {

    private static final GCGlobalConfig instance = new GCGlobalConfig();

    /**
     * Stays null until GcFramework.init; AppUtil.restartApp reads it without a check.
     */
    private Activity activityContext;
    /**
     * Only init sets this to true.
     */
    private boolean isInitStatus;
    /**
     * When this is null, ErrorReporter sends nothing, as HttpHelperTest checks; it is still null
     * on the error path if the game never sets it.
     */
    private String reportUrl;
    /**
     * Handed to postBytesAsync as the key for every report.
     */
    private String reportKey;

    public static GCGlobalConfig getInstance() {
        return instance;
    }

    public Activity getActivityContext() {
        return activityContext;
    }

    public void setActivityContext(Activity activityContext) {
        this.activityContext = activityContext;
    }

    public boolean getIsInitStatus() {
        return isInitStatus;
    }

    public void setIsInitStatus(boolean isInitStatus) {
        this.isInitStatus = isInitStatus;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public String getReportKey() {
        return reportKey;
    }

    public void setReportKey(String reportKey) {
        this.reportKey = reportKey;
    }
}
