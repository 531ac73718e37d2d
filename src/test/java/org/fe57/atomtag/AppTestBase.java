package org.fe57.atomtag;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as a user does, with the stand-in tag, and catches what the service broadcasts. */
abstract class AppTestBase {
    static final String ADDRESS = "C0:FE:57:00:00:01";
    // command 0, sound 20 ms, 3000 Hz, vibro 100 ms, flags 0x05
    static final byte[] CONFIG = {0, 0x14, 0, (byte) 0xB8, 0x0B, 0x64, 0, 0x05};

    final Context context = RuntimeEnvironment.getApplication();
    final List<Intent> measurements = new ArrayList<Intent>();
    BluetoothLeService service;
    ActivityController<DeviceScanActivity> start;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Intensity thresholds 0.5, 1.5 and 4 µSv/h. */
    static StandInTag tag(String firmware) {
        return new StandInTag(ADDRESS, -60, CONFIG, StandInTag.threshold(10f, 0.5f, 1),
                StandInTag.threshold(20f, 1.5f, 2), StandInTag.threshold(30f, 4f, 3), firmware);
    }

    /** Launches the start screen and lets the tag answer its scan. */
    void launch(StandInTag tag) {
        service = Host.provideService();
        start = Robolectric.buildActivity(DeviceScanActivity.class).setup();
        idle();
        assertTrue("the start scans", tag.answerScan());
        idle();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                measurements.add(intent);
            }
        }, new IntentFilter(BluetoothLeService.ACTION_DATA_AVAILABLE));
    }

    /** Sends a frame and lets its broadcast arrive; returns the newest measurement broadcast. */
    Intent measure(StandInTag tag, byte[] frame) {
        tag.send(frame);
        idle();
        return measurements.isEmpty() ? null : measurements.get(measurements.size() - 1);
    }

    BluetoothAdapter adapter() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** How many GATT clients the app has made for the tag. */
    int connectionsMade() {
        return shadowOf(adapter().getRemoteDevice(ADDRESS)).getBluetoothGatts().size();
    }

    /** Taps a button on the start screen and returns the screen it opened. */
    Activity open(int label) {
        Host.tap(start.get(), label);
        Activity opened = Host.startNextActivity(start.get());
        idle();
        return opened;
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
