/*
 * Starts casting as the screen is created. It takes the device list from MemoDeviceServiceHelper,
 * plays the intent's url and title on the first device, and shows that device's name or a
 * no-device message. The stop button stops that device, if there is one, and closes the screen.
 */
package net.dradelio.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.memo.cable.MemoDeviceServiceHelper;

import java.util.List;

import net.dradelio.pro.R;

import org.cybergarage.upnp.Device;

/**
 * Casts a stream to the first device that the cast SDK found, shows what plays where, and stops
 * the casting on request.
 */
public class TubiControllerActivity extends AppActivity {
    /**
     * Stays null when no device was found, which the stop button checks.
     */
    private Device device;

    public static Intent createIntent(Context context, String url, String title) {
        // The extras use the keys "url" and "title", the same keys onCreate reads.
        return new Intent(context, TubiControllerActivity.class).putExtra("url", url).putExtra("title", title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast_controller);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.cast_title)).setText(title);
        TextView deviceName = findViewById(R.id.cast_device);
        List<Device> devices = MemoDeviceServiceHelper.getInstance().getDevices();
        if (devices.isEmpty()) {
            deviceName.setText(R.string.cast_no_device);
        } else {
            device = devices.get(0);
            // Playback is started on every creation of the activity, recreation included.
            device.play(getIntent().getStringExtra("url"), title);
            deviceName.setText(device.getFriendlyName());
        }
        findViewById(R.id.cast_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device != null) device.stop();
                finish();
            }
        });
    }
}
