/*
 * Checks how BluetoothLeService turns each tag notification into an ACTION_DATA_AVAILABLE intent.
 * It covers every extra of a full frame, history growth over two frames, and a short frame that
 * produces no broadcast. It also covers the firmware v.1.0.0 correction: a hit on a rising flag
 * 0x04 is blended, and the flag stays masked until a miss.
 */
package org.fe57.atomtag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Notifications from the tag become measurement broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementTest extends AppTestBase {
    @Test
    public void eachFrameOfThirteenBytesOrMoreBecomesOneBroadcast() {
        StandInTag tag = tag("v.2.0.0");
        launch(tag);
        Intent first = measure(tag, StandInTag.frame(0x21, 0.5f, 1.0f, 272, 200, 255));
        assertEquals(0.5f, first.getFloatExtra(BluetoothLeService.EXTRA_DATA_FLOAT_DOSE, 0), 0);
        assertEquals(1.0f, first.getFloatExtra(BluetoothLeService.EXTRA_DATA_FLOAT_INTENSITY, 0), 0);
        assertEquals(4446000, first.getLongExtra(BluetoothLeService.EXTRA_DATA_LONG, 0)); // counts
        assertEquals(272, first.getLongExtra(BluetoothLeService.EXTRA_DATA_LONG_2S, 0));
        // 1.0 uSv/h gives 114 here, the same factor the start screen uses for its markers.
        assertEquals(114, first.getLongExtra(BluetoothLeService.EXTRA_DATA_LONG_32S, 0));
        assertEquals(200, first.getLongExtra(BluetoothLeService.EXTRA_DATA_LONG_BATTERY, 0));
        // 255 in the last frame field comes back as temperature -1.
        assertEquals(-1, first.getLongExtra(BluetoothLeService.EXTRA_DATA_LONG_TEMPERATURE, 0));
        assertEquals(0x21, first.getLongExtra(BluetoothLeService.EXTRA_DATA_LONG_FLAGS, 0));
        assertEquals(ADDRESS, first.getStringExtra(BluetoothLeService.EXTRA_DATA_STRING_ADDRESS));
        assertEquals(0, first.getLongExtra(BluetoothLeService.EXTRA_DATA_LONG_ARRAY_INDEX, -1));

        // a hit on the rising edge of flag 0x04, which only firmware v.1.0.0 corrects
        Intent second = measure(tag, StandInTag.frame(0x04, 0.6f, 1.8f, 1, 199, 23));
        assertEquals(1.8f, second.getFloatExtra(BluetoothLeService.EXTRA_DATA_FLOAT_INTENSITY, 0), 0);
        assertEquals(0x04, second.getLongExtra(BluetoothLeService.EXTRA_DATA_LONG_FLAGS, 0));
        assertEquals(1, second.getLongExtra(BluetoothLeService.EXTRA_DATA_LONG_ARRAY_INDEX, -1));
        float[] history = second.getFloatArrayExtra(BluetoothLeService.EXTRA_DATA_ARRAY_FLOAT_INTENSITY);
        assertEquals(1.0f, history[0], 0);
        assertEquals(1.8f, history[1], 0);

        // Cut to 12 bytes, the frame is one short of 13, so the count stays at the two earlier
        // broadcasts.
        measure(tag, Arrays.copyOf(StandInTag.frame(0, 1f, 1f, 1, 1, 1), 12));
        assertEquals("a 12-byte frame is dropped", 2, measurements.size());
    }

    @Test
    public void firmware100BlendsAHitOnTheRisingEdgeOfFlag4AndMasksTheFlag() {
        StandInTag tag = tag("v.1.0.0");
        launch(tag);
        // This frame sets the 0.10 uSv/h baseline that the next hit is blended with.
        measure(tag, StandInTag.frame(0, 0, 0.10f, 1, 90, 20));
        // hit: (17*1 - 10)^2 < 9*17*(17*1 + 10), and flag 0x04 rises
        Intent blended = measure(tag, StandInTag.frame(0x04, 0, 1.80f, 1, 90, 20));
        assertEquals(0.20f, blended.getFloatExtra(BluetoothLeService.EXTRA_DATA_FLOAT_INTENSITY, 0), 1e-6);
        assertEquals(0, blended.getLongExtra(BluetoothLeService.EXTRA_DATA_LONG_FLAGS, -1));
        // DEBUG3 reports 17 while the correction is active, and 0 once a miss ends it, as the last
        // frame shows.
        assertEquals(17f, blended.getFloatExtra(BluetoothLeService.EXTRA_DATA_FLOAT_DEBUG3, 0), 0);
        // still a hit but no rising edge: no blend, the flag stays masked
        Intent held = measure(tag, StandInTag.frame(0x04, 0, 2.0f, 1, 90, 20));
        assertEquals(2.0f, held.getFloatExtra(BluetoothLeService.EXTRA_DATA_FLOAT_INTENSITY, 0), 0);
        assertEquals(0, held.getLongExtra(BluetoothLeService.EXTRA_DATA_LONG_FLAGS, -1));
        // no hit: (0 - 160)^2 >= 9*17*160 ends the masking
        Intent missed = measure(tag, StandInTag.frame(0x04, 0, 2.0f, 0, 90, 20));
        assertEquals(0x04, missed.getLongExtra(BluetoothLeService.EXTRA_DATA_LONG_FLAGS, -1));
        assertEquals(0f, missed.getFloatExtra(BluetoothLeService.EXTRA_DATA_FLOAT_DEBUG3, -1), 0);
    }
}
