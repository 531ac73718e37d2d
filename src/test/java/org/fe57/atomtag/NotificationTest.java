/*
 * Reads the status notification (id 0x66) and the alarm notification (id 0x67) through
 * Robolectric's NotificationManager shadow. It follows the status text through connecting,
 * measuring and a lost link, and checks that the alarm appears only when the intensity passes a
 * positive level.
 */
package org.fe57.atomtag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** Status and alarm notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends AppTestBase {
    static final int STATUS = 0x66, ALARM = 0x67;

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    String text(int id) {
        Notification notification = notifications().getNotification(id);
        // Returns null when the id is not posted, so a missing notification is told apart from its
        // text.
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void statusFollowsTheLinkAndCancelAllStopsReconnecting() {
        StandInTag tag = tag("v.2.0.0");
        launch(tag);
        assertEquals("Establish connection...", text(STATUS));
        measure(tag, StandInTag.frame(0, 0, 0.25f, 1, 90, 20));
        assertEquals(" 0.25 \u03bcSv/h", text(STATUS));

        service.notify_cancel_all();
        assertTrue(notifications().getAllNotifications().isEmpty());
        idleFor(1100); // the timer sees the link up
        tag.drop();
        idleFor(1100);
        assertEquals("Disconnected", text(STATUS));
        // 15 s is far past the 1100 ms in which the timer otherwise reconnects, yet after
        // notify_cancel_all no new GATT client appears.
        idleFor(15000);
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, service.getConnectionState());
        assertEquals("no reconnect", 1, connectionsMade());
    }

    @Test
    public void alarmOnlyWhenTheIntensityPassesAPositiveThreshold() {
        StandInTag tag = tag("v.2.0.0");
        launch(tag);
        measure(tag, StandInTag.frame(0, 0, 0.4f, 1, 90, 20));
        assertNull(notifications().getNotification(ALARM));
        measure(tag, StandInTag.frame(0, 0, 0.6f, 1, 90, 20));
        assertNotNull(notifications().getNotification(ALARM));
        assertEquals(" 49\u03bcR/h at ", text(ALARM)); // 32 * (0.067 + 0.6 * 2.47)

        service.notify_cancel_all();
        // Levels of 0 and -1 are not positive, so even 50 uSv/h must not raise the alarm.
        service.setILevel1(0);
        service.setILevel2(-1);
        service.setILevel3(0);
        measure(tag, StandInTag.frame(0, 0, 50f, 1, 90, 20));
        assertNull(notifications().getNotification(ALARM));
    }
}
