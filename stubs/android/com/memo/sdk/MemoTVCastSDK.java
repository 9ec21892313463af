/** Stand-in for the Memo TV cast SDK (not the real library): "searching" reports the devices the helper holds. */
package com.memo.sdk;

import android.content.Context;
import android.util.Log;
import com.memo.cable.MemoDeviceServiceHelper;
import org.cybergarage.upnp.Device;

public final class MemoTVCastSDK {
    private static final String TAG = "MemoTVCastSDK";

    public static void onResume(Context context) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause");
    }

    public static void registerDeviceListener(IMemoDeviceListener listener) {
        MemoDeviceServiceHelper.getInstance().getListeners().addIfAbsent(listener);
    }

    public static void unRegisterDeviceListener(IMemoDeviceListener listener) {
        MemoDeviceServiceHelper.getInstance().getListeners().remove(listener);
    }

    public static void startSearchLiveDevice() {
        MemoDeviceServiceHelper helper = MemoDeviceServiceHelper.getInstance();
        Log.i(TAG, "search: " + helper.getDevices().size() + " device(s)");
        for (Device d : helper.getDevices()) {
            for (IMemoDeviceListener l : helper.getListeners()) {
                l.onDeviceAdd(d);
            }
        }
    }
}
