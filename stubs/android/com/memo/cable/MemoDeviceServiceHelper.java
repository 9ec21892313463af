/** Stand-in for the Memo TV cast SDK (not the real library): holds known cast devices and listeners. */
package com.memo.cable;

import com.memo.sdk.IMemoDeviceListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.cybergarage.upnp.Device;

public class MemoDeviceServiceHelper {
    private static final MemoDeviceServiceHelper INSTANCE = new MemoDeviceServiceHelper();

    private final List<Device> devices = new CopyOnWriteArrayList<Device>();
    private final CopyOnWriteArrayList<IMemoDeviceListener> listeners = new CopyOnWriteArrayList<IMemoDeviceListener>();

    public static MemoDeviceServiceHelper getInstance() {
        return INSTANCE;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public CopyOnWriteArrayList<IMemoDeviceListener> getListeners() {
        return listeners;
    }

    public void addDevice(Device device) {
        devices.add(device);
        for (IMemoDeviceListener l : listeners) {
            l.onDeviceAdd(device);
        }
    }

    public void removeDevice(Device device) {
        if (devices.remove(device)) {
            for (IMemoDeviceListener l : listeners) {
                l.onDeviceRemove(device);
            }
        }
    }

    public void clear() {
        devices.clear();
        listeners.clear();
    }
}
