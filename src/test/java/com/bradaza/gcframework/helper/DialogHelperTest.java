/*
 * Drives DialogHelper under Robolectric with a new activity for each test, checking the dialog's
 * text, whether it can be cancelled, its window size, and what OK does: restart, exit or nothing.
 * ActivityUtil's top activity is static, so it can carry from one test to the next. The fixed name
 * order lets absentTopActivityShowsNoDialog run while init has not happened yet. Dialogs are read
 * back through Robolectric's record of the latest one shown.
 */
package com.bradaza.gcframework.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.os.Process;
import android.view.WindowManager;
import android.widget.TextView;

import com.bradaza.gcframework.GcFramework;
import com.bradaza.gcframework.config.MessageConfig;
import com.bradaza.gcframework.config.MessageKey;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/**
 * Names sort the test that runs before init first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DialogHelperTest {

    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it is live when a test
        // passes it to init.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    private AlertDialog latestDialog() {
        // Null when no dialog has been shown in the current test, which the first test relies on.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private String message(AlertDialog dialog) {
        // android.R.id.message is the platform AlertDialog's message view, so this reads the text
        // set as the dialog's message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void clickOk(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main thread before the test checks the results.
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void absentTopActivityShowsNoDialog() {
        // With no init yet the top activity is null, so nothing is shown and no exception escapes.
        DialogHelper.showAlertDialog("t", "before init", true);
        assertNull(latestDialog());

        GcFramework.getInstance().init(activity);
        // Destroying the activity clears ActivityUtil's top activity through onActivityDestroyed,
        // so none of the three calls below finds an activity.
        controller.pause().stop().destroy();
        DialogHelper.showLogoutDialog(null);
        DialogHelper.showAlertDialog("t", "after destroy", true);
        DialogHelper.showAnnouncementDialog("t", "after destroy", false);
        assertNull(latestDialog());
    }

    @Test
    public void logoutDialogRestartsApp() {
        String pkg = activity.getPackageName();
        // Registers a launcher activity under the app's package, so the restart finds a launch
        // intent instead of null.
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        GcFramework.getInstance().init(activity);

        // Text that is given replaces the default message.
        DialogHelper.showLogoutDialog("text");
        assertEquals("text", message(latestDialog()));

        // null asks for the default text from MessageConfig.
        DialogHelper.showLogoutDialog(null);
        AlertDialog dialog = latestDialog();
        assertEquals(MessageConfig.getInstance().getValue(MessageKey.LOGOUT_TIP), message(dialog));
        // The logout dialog cannot be dismissed by back or an outside touch, so the player must
        // press OK.
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("sdkLogout")));

        clickOk(dialog);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // OK restarts the app: the started intent targets the registered launcher with both task
        // flags, and the process is recorded as killed.
        assertEquals(launcher, started.getComponent());
        // The mask ignores any other flags the intent may carry and checks only these two.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                started.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void alertDialogExitsOnlyWithFlag() {
        GcFramework.getInstance().init(activity);

        // With the exit flag false, OK only closes the dialog, and the activity and process keep
        // running.
        DialogHelper.showAlertDialog("title", "stay", false);
        AlertDialog dialog = latestDialog();
        assertEquals("stay", message(dialog));
        clickOk(dialog);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        DialogHelper.showAlertDialog("title", "exit", true);
        clickOk(latestDialog());
        // With the flag true, OK finishes the top activity's task and kills the process, as
        // AppUtil.exitApp does.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void announcementDialogShowsMessageInLayout() {
        GcFramework.getInstance().init(activity);
        // Finds the layout's text view by name; if it is missing, getIdentifier gives 0 and the
        // lookup below returns null.
        int textId = activity.getResources().getIdentifier("textView5", "id", activity.getPackageName());

        // The announcement puts the message into the layout's own text view, not into the standard
        // message view.
        DialogHelper.showAnnouncementDialog("title", "msg", false);
        AlertDialog dialog = latestDialog();
        assertEquals("msg", ((TextView) dialog.findViewById(textId)).getText().toString());
        WindowManager.LayoutParams size = dialog.getWindow().getAttributes();
        assertEquals(720, size.width);
        assertEquals(480, size.height);

        // An empty message shows a default text, checked only by its opening words, rather than an
        // empty view.
        DialogHelper.showAnnouncementDialog("title", "", false);
        String text = ((TextView) latestDialog().findViewById(textId)).getText().toString();
        assertTrue(text.startsWith("您好！"));
    }
}
