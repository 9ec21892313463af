/*
 * Gives a hosted screen the HostComponent kept by its activity.
 */
package net.dradelio.android.activities;

import com.jtv.android.component.HostComponent;

public interface ComponentHost {
    HostComponent getHostComponent();
}
