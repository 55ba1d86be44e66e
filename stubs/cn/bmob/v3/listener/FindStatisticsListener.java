// Stand-in for the backend SDK (cn.bmob.v3): keeps data on the device.
package cn.bmob.v3.listener;

public abstract class FindStatisticsListener {
    public abstract void onSuccess(Object result);

    public abstract void onFailure(int code, String msg);
}
