/*
 * Checks AndroidHelper's device identifiers under Robolectric. Before each test it sets
 * UnityPlayer.currentActivity to a new activity, the only context the tests supply. The IMEI needs
 * READ_PHONE_STATE, the Android ID comes from secure settings, and the OAID must stay the same
 * across repeated Initial calls.
 */
package com.fenvifen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AndroidHelperTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any AndroidHelper call, since every test reads through this field.
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void oaidComesFromSdkListener() {
        AndroidHelper.Initial();
        String oaid = AndroidHelper.GetOAID();
        // Initial must give a non-empty OAID, and calling it again keeps the first value.
        assertNotEquals("", oaid);

        AndroidHelper.Initial();
        assertEquals(oaid, AndroidHelper.GetOAID());
    }

    @Test
    public void imeiOnlyWithPhoneStatePermission() {
        // The device id is set first, so the empty result without permission comes from the
        // permission check and not from a missing id.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("", AndroidHelper.GetIMEI());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("356938035643809", AndroidHelper.GetIMEI());
    }

    @Test
    public void androidIdFromSettings() {
        // Writes the ID into Robolectric's secure settings, so the helper reads back exactly this
        // value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", AndroidHelper.GetAndroidID());
    }

    @Test
    public void requestReadPhoneStateAsksWhenNotGranted() {
        // Without the permission the call returns false and asks for it with request code 1; once
        // the permission is granted it returns true.
        assertFalse(AndroidHelper.RequestReadPhoneState());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(AndroidHelper.RequestReadPhoneState());
    }
}
