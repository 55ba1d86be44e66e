/*
 * Shows toasts from any thread. Each public method chooses the duration and placement, and show()
 * runs the toast at once on the main thread or posts it to the main looper from any other thread.
 */
package com.valravia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * @description Toast 工具，可在非主线程调用
 */
public class ToastUtil {

    public static void showShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, false);
    }

    public static void showLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG, false);
    }

    /** 屏幕中间显示 */
    public static void showMiddle(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, true);
    }

    private static void show(Context context, final String msg, final int duration,
                             final boolean middle) {
        // The application context outlives the caller, so a toast posted for later does not hold
        // on to an Activity.
        final Context appContext = context.getApplicationContext();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(appContext, msg, duration);
                if (middle) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        };
        // Comparing loopers detects the main thread. A thread without a looper gets null, so it
        // takes the posting path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
