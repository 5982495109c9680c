/*
 * Exposes device identifiers to a Unity game on Android, each getter working on
 * UnityPlayer.currentActivity. Initial must run first for the OAID: on API 29 and later it loads
 * the mdid SDK by reflection and registers a dynamic proxy, whose OAIDHandler writes the shared
 * _oaid field that GetOAID returns. GetIMEI yields a value only once READ_PHONE_STATE is granted,
 * which RequestReadPhoneState asks for.
 */
package com.fenvifen.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.Stack;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class AndroidHelper {
    /**
     * Answers every method called on the listener proxy, assuming the second argument has a
     * getOAID method; any exception, such as a missing argument, is logged and leaves _oaid
     * unchanged.
     */
    static final class OAIDHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
        {
            try
            {
                String oaid = (String) args[1].getClass ().getMethod ("getOAID").invoke (args[1]);
                Log.d (TAG, "return Get OAID: " + oaid);
                _oaid = oaid;
            }
            catch (Exception ex)
            {
                Log.e (TAG, ex.getMessage ());
            }
            return null;
        }
    }
    private final static String TAG = "AndroidHelper";
    private static String _oaid = "";
    private static OAIDHandler _handler = new OAIDHandler();
    /**
     * Set before the SDK level check, so Initial does its work at most once per process, even when
     * it returns early or the SDK calls throw.
     */
    private static Boolean _initialed = false;

    public static void Initial ()
    {
        if (_initialed)
            return;
        _initialed = true;
        Activity unityActivity = UnityPlayer.currentActivity;
        // initial miit sdk
        if (Build.VERSION.SDK_INT < 29)
            return;
        try
        {
            // With the SDK absent from the build, ClassNotFoundException falls into the empty
            // catch and _oaid stays empty.
            Class<?> jLibraryCls = Class.forName ("com.bun.miitmdid.core.JLibrary");

            Method initEntryMth = jLibraryCls.getMethod ("InitEntry", Context.class);
            initEntryMth.invoke (null, unityActivity);

            Class<?> listenerCls = Class.forName ("com.bun.supplier.IIdentifierListener");
            // The proxy routes the SDK's listener callbacks to _handler, which is how the OAID
            // reaches _oaid.
            Object listener = Proxy.newProxyInstance (listenerCls.getClassLoader (), new Class[] { listenerCls }, _handler);
            long currTime = System.currentTimeMillis ();
            Class<?> helperCls = Class.forName ("com.bun.miitmdid.core.MdidSdkHelper");
            Method initMth = helperCls.getMethod ("InitSdk", Context.class, boolean.class, listenerCls);
            // The returned code is only logged, never checked.
            int ret = (Integer)initMth.invoke (null, unityActivity, true, listener);
            // Elapsed wall time of the InitSdk call, e.g. a start of 1000 and an end of 1042 logs
            // 42ms.
            currTime = System.currentTimeMillis () - currTime;
            Log.d (TAG, "consume time:" + currTime + "ms");
            Log.d (TAG, "return value: " + ret);
        }
        catch (Exception ex)
        {
        }
    }

    // IMEI
    public static String GetIMEI ()
    {
        String imei = "";
        try
        {
            // Without READ_PHONE_STATE the result stays empty, and an exception from the lookup
            // also leaves it empty.
            int ret = UnityPlayer.currentActivity.checkSelfPermission (Manifest.permission.READ_PHONE_STATE);
            if (ret != PackageManager.PERMISSION_GRANTED)
            {
                imei = "";
            }
            else
            {
                TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.getSystemService (Context.TELEPHONY_SERVICE);
                imei = Stack.getDeviceId (tm);
            }
        }
        catch (Exception ex)
        {
        }
        return imei;
    }

    /**
     * Empty until OAIDHandler has stored a value after Initial.
     */
    public static String GetOAID ()
    {
        return _oaid;
    }

    public static String GetAndroidID ()
    {
        // Unlike GetIMEI there is no catch here, so an exception from the lookup reaches the
        // caller.
        return Stack.systemGetString (UnityPlayer.currentActivity.getContentResolver (), Settings.Secure.ANDROID_ID);
    }

    public static boolean RequestReadPhoneState ()
    {
        boolean isGranted = true;
        // Below API 23 permissions are granted at install time, so no runtime request is made.
        if (Build.VERSION.SDK_INT < 23) {
            isGranted = true;
        }
        else
        {
            int ret = UnityPlayer.currentActivity.checkSelfPermission (Manifest.permission.READ_PHONE_STATE);
            if (ret != PackageManager.PERMISSION_GRANTED)
            {
                isGranted = false;
                // The request is asynchronous: this call still returns false, and the answer
                // arrives later through the activity's permission callback with request code 1, so
                // callers must check again.
                UnityPlayer.currentActivity.requestPermissions (new String[] { Manifest.permission.READ_PHONE_STATE }, 1);
            }
        }
        return isGranted;
    }
}
