package org.fe57.atomtag;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, the Android host here, with the stand-in tag:
 * {@code mvn test -Dtest=AtomTagLauncher -Dreadings=0.12,0.35,1.8} (readings in µSv/h, a default
 * set when none). Prints what each reading produced and saves the screen to target/atomtag.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AtomTagLauncher {
    private static final String ADDRESS = "C0:FE:57:00:00:01";
    private Intent lastMeasurement;

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void run() throws IOException {
        String[] readings = System.getProperty("readings", "0.12,0.25,0.4,0.9,1.6,0.3").split(",");
        Context context = RuntimeEnvironment.getApplication();
        // sound 1 ms at 4000 Hz, no vibration; alarm thresholds at 0.3, 1.2 and 5 µSv/h
        StandInTag tag = new StandInTag(ADDRESS, -64, new byte[]{0, 1, 0, (byte) 0xA0, 0x0F, 0, 0, 0},
                StandInTag.threshold(1f, 0.3f, 1), StandInTag.threshold(10f, 1.2f, 2),
                StandInTag.threshold(100f, 5f, 3), "v.1.0.1");
        BluetoothLeService service = Host.provideService();
        Activity start = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        idleFor(0);
        tag.answerScan();
        idleFor(1100);
        System.out.println("Tag " + ADDRESS + ": connection state " + service.getConnectionState()
                + ", firmware " + service.getFirmwareRevision() + ", alarm levels " + service.getILevel1()
                + " / " + service.getILevel2() + " / " + service.getILevel3() + " µSv/h");

        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                lastMeasurement = intent;
            }
        }, new IntentFilter(BluetoothLeService.ACTION_DATA_AVAILABLE));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        View screen = start.getWindow().getDecorView();
        float dose = 0;
        for (String reading : readings) {
            float intensity = Float.parseFloat(reading.trim());
            dose += intensity / 3600f; // one reading a second
            lastMeasurement = null;
            tag.send(StandInTag.frame(0, dose, intensity, Math.round(2 * (0.067f + intensity * 2.47f)), 87, 23));
            idleFor(1000);
            Host.draw(screen); // a frame, as the phone draws one after each change
            System.out.println("Reading " + intensity + " µSv/h -> " + describe(lastMeasurement)
                    + "; status: " + text(shadowOf(notifications).getNotification(0x66))
                    + "; alarm: " + text(shadowOf(notifications).getNotification(0x67)));
        }

        save(Host.draw(screen), "target/atomtag.png");

        // The buttons on the start screen open the settings screens.
        Activity settings = open(start, R.string.action_settings);
        Host.tap(settings, R.string.onClick1ms);
        idleFor(100);
        System.out.println("Settings: \"" + settings.getString(R.string.onClick1ms) + "\" wrote "
                + Arrays.toString(tag.lastWritten(BluetoothLeService.UUID_ATOMTAG_CONFIG))
                + " to the tag; sound duration now " + service.getSoundDuration() + " ms");
        save(Host.draw(settings.getWindow().getDecorView()), "target/atomtag-settings.png");
        open(start, R.string.levels);
        open(start, R.string.config);
    }

    private static Activity open(Activity start, int label) {
        Host.tap(start, label);
        Activity opened = Host.startNextActivity(start);
        idleFor(0);
        System.out.println("\"" + start.getString(label) + "\" opened " + opened.getClass().getSimpleName());
        return opened;
    }

    private static void save(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + path);
    }

    private static String describe(Intent measurement) {
        if (measurement == null) return "no broadcast";
        return "intensity " + measurement.getFloatExtra(BluetoothLeService.EXTRA_DATA_FLOAT_INTENSITY, -1) + " µSv/h ("
                + measurement.getLongExtra(BluetoothLeService.EXTRA_DATA_LONG_32S, -1) + " µR/h), dose "
                + measurement.getFloatExtra(BluetoothLeService.EXTRA_DATA_FLOAT_DOSE, -1) + ", battery "
                + measurement.getLongExtra(BluetoothLeService.EXTRA_DATA_LONG_BATTERY, -1) + ", temperature "
                + measurement.getLongExtra(BluetoothLeService.EXTRA_DATA_LONG_TEMPERATURE, -1);
    }

    private static String text(Notification notification) {
        return notification == null ? "none" : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).trim();
    }
}
