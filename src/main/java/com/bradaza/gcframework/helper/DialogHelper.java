/*
 * Shows modal dialogs on whichever activity ActivityUtil reports as topmost, and does nothing when
 * there is none. The logout flow asks GcFramework to log out and then shows a dialog whose OK
 * button restarts the app. The alert dialog can end the app on OK. The announcement dialog
 * inflates a layout looked up by name and fixes its window size. All three dialogs use
 * setCancelable(false), so back presses and outside taps do not dismiss them.
 */
package com.bradaza.gcframework.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.bradaza.gcframework.GcFramework;
import com.bradaza.gcframework.callback.GCFrameworkCallback;
import com.bradaza.gcframework.config.MessageConfig;
import com.bradaza.gcframework.config.MessageKey;
import com.bradaza.gcframework.utils.ActivityUtil;
import com.bradaza.gcframework.utils.AppUtil;
import com.bradaza.gcframework.utils.ResourceUtil;
import com.bradaza.gcframework.utils.SizeUtil;
import com.google.gson.JsonObject;

public class DialogHelper {

    /**
     * 退出登录
     *
     * @param tipDesc 提示内容，为空时使用默认提示
     */
    public static void showLogoutDialog(String tipDesc) {
        // Only null falls back to the configured logout text; an empty string is shown as is.
        if (tipDesc == null) {
            tipDesc = MessageConfig.getInstance().getValue(MessageKey.LOGOUT_TIP);
        }

        final Activity activity = ActivityUtil.getTopActivity();

        if (activity == null)
            return;

        JsonObject gcsdkJsonData = new JsonObject();
        String params = gcsdkJsonData.toString();
        // The logout request goes out with an empty JSON object as params, and every result is
        // ignored. The dialog below is shown straight after this call, without waiting for any
        // callback.
        GcFramework.getInstance().sdkLogout(activity, params, new GCFrameworkCallback() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onFailed(String data) {

            }

            @Override
            public void onCancel(String data) {

            }
        });

        new AlertDialog.Builder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(tipDesc)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Since the dialog cannot be cancelled, tapping OK is the only way to
                        // close it, and it always restarts the app.
                        AppUtil.restartApp();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Alert Dialog
     */
    public static void showAlertDialog(String title, String msg, final Boolean flag) {

        final Activity activity = ActivityUtil.getTopActivity();

        if (activity == null)
            return;

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // flag is unboxed here, so it must be non-null; false just closes the
                        // dialog.
                        if (flag) {
                            AppUtil.exitApp();
                        }
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * 公告
     */

    public static void showAnnouncementDialog(final String title, final String message, final Boolean flag) {

        final Activity activity = ActivityUtil.getTopActivity();

        if(activity == null)
            return;

        int layoutId = ResourceUtil.getLayoutId(activity, "gc_dialog_announcement");
        View view = View.inflate(activity, layoutId, null);
        // Layout and view ids are resolved by name at run time, so the inflated layout must
        // contain a TextView with the id textView5.
        int tvID = ResourceUtil.getId(activity,"textView5");
        TextView tv = view.findViewById(tvID);

        String content = message;
        if (null == message || "".equals(message)) {
            content = "您好！ 服务器正在维护中，感谢您的理解与支持，请您稍后再试。 ";
        }
        tv.setText(content);


        AlertDialog dlg = new AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(false)
                .create();

        dlg.show();
        // The 360 by 240 dp size is set after show(), once the dialog window exists, and is
        // converted to pixels for this activity's density.
        dlg.getWindow().setLayout(SizeUtil.dp2px(activity, 360),SizeUtil.dp2px(activity, 240));

    }
}
