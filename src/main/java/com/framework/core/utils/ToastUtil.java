/*
 * Shows toasts through an application Context that init stores.
 */
package com.framework.core.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static Context sContext;

    /**
     * 在 Application.onCreate 中调用
     */
    public static void init(Context context) {
        // Keeping the application context means the static field holds no activity.
        sContext = context.getApplicationContext();
    }

    public static void showToast(String msg) {
        // This overload uses the stored context, so init must have run first.
        showToast(msg, sContext, Toast.LENGTH_SHORT);
    }

    public static void showToast(String msg, Context context, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}
