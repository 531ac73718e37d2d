/*
 * Checks start-up and recovery. The start screen connects to the first tag and stops scanning, and
 * setup reads the config, the three thresholds and the firmware revision through the service
 * queue. The service timer re-issues a read that got no answer and reconnects a dropped link,
 * including after a second start screen has connected again.
 */
package org.fe57.atomtag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start finds the tag, the service sets it up and reconnects it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {
    @Test
    public void startConnectsToTheFirstTagFoundAndUnbindsWhenLeft() {
        launch(tag("v.2.0.0"));
        assertEquals(BluetoothProfile.STATE_CONNECTED, service.getConnectionState());
        // An adapter with no registered scan callbacks means the scan was stopped.
        assertTrue("scan stopped", shadowOf(adapter()).getLeScanCallbacks().isEmpty());
        start.destroy();
        // Destroying the screen unbinds its one service connection.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void setupReadsConfigThresholdsAndFirmwareThroughTheQueue() {
        launch(tag("v.2.0.0"));
        assertEquals(3000, service.getSoundFrequency());
        assertEquals(20, service.getSoundDuration());
        assertEquals(100, service.getVibroDuration());
        assertEquals(0x05, service.getSoundVibroFlags());
        assertEquals(0.5f, service.getILevel1(), 0);
        assertEquals(10f, service.getDLevel1(), 0);
        assertEquals(1.5f, service.getILevel2(), 0);
        assertEquals(20f, service.getDLevel2(), 0);
        assertEquals(4f, service.getILevel3(), 0);
        assertEquals(30f, service.getDLevel3(), 0);
        assertEquals(3, service.getLevel3cfg());
        assertEquals("v.2.0.0", service.getFirmwareRevision());
        assertTrue(service.queue.isEmpty());
    }

    @Test
    public void timerReissuesAStalledReadAfter2100Ms() {
        launch(tag(null)); // the firmware read gets no answer
        assertEquals("---", service.getFirmwareRevision());
        for (BluetoothGattService gattService : service.getSupportedGattServices())
            if (gattService.getUuid().equals(BluetoothLeService.UUID_ATOMTAG_DEVICE_INFORMATION_SERVICE))
                gattService.getCharacteristic(BluetoothLeService.UUID_ATOMTAG_FIRMWARE_REVISION).setValue("v.3.0.0".getBytes());
        // At 2000 ms the read has not been re-issued yet; by 3200 ms it has, which brackets the
        // 2100 ms in the test name.
        idleFor(2000);
        assertEquals("---", service.getFirmwareRevision());
        idleFor(1200);
        assertEquals("v.3.0.0", service.getFirmwareRevision());
        assertTrue(service.queue.isEmpty());
    }

    @Test
    public void timerReconnectsALostTag() {
        StandInTag tag = tag("v.2.0.0");
        launch(tag);
        idleFor(1100); // the timer sees the link up
        tag.drop();
        idle();
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, service.getConnectionState());
        // One timer period after the drop the link is back, on a second GATT client.
        idleFor(1100);
        assertEquals(BluetoothProfile.STATE_CONNECTED, service.getConnectionState());
        assertEquals(2, connectionsMade());
    }

    @Test
    public void timerStillReconnectsAfterTheStartConnectsAgain() {
        StandInTag tag = tag("v.2.0.0");
        launch(tag);
        Robolectric.buildActivity(DeviceScanActivity.class).setup(); // the start screen opened again
        idle();
        tag.answerScan();
        idle();
        // The second screen's scan made a second connection.
        assertEquals(2, connectionsMade());
        idleFor(1100);
        tag.drop();
        idleFor(1100);
        assertEquals(BluetoothProfile.STATE_CONNECTED, service.getConnectionState());
        // The timer still reconnects after a drop, which makes the third client.
        assertEquals(3, connectionsMade());
    }
}
