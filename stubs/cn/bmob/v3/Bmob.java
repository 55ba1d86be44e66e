// Stand-in for the backend SDK (cn.bmob.v3): keeps data on the device.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.GetServerTimeListener;

public class Bmob {
    /** Opens the store in the app's files folder, replacing any store opened before. */
    public static void initialize(Context ctx, String appId) {
        Store.open(ctx);
    }

    public static void getServerTime(Context ctx, final GetServerTimeListener l) {
        final long now = System.currentTimeMillis() / 1000L;
        Store.post(() -> l.onSuccess(now));
    }
}
