/** Stand-in for the Memo TV cast SDK (not the real library): device discovery callbacks. */
package com.memo.sdk;

import org.cybergarage.upnp.Device;

public interface IMemoDeviceListener {
    void onDeviceAdd(Device device);

    void onDeviceRemove(Device device);

    void onDeviceCheated(String deviceId, String reason);
}
