package org.fe57.atomtag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: the start screen shows each measurement on its five views. */
@RunWith(RobolectricTestRunner.class)
public class DisplayTest extends AppTestBase {
    @Test
    public void viewsShowTheLastMeasurement() throws ReflectiveOperationException {
        StandInTag tag = tag(null); // the firmware read stays pending
        launch(tag);
        measure(tag, StandInTag.frame(0, 0, 0.3f, 1, 77, 20));
        measure(tag, StandInTag.frame(0, 0, 0.9f, 1, 66, 20));
        Activity screen = start.get();

        BatteryView battery = (BatteryView) screen.findViewById(R.id.battery_area);
        assertTrue(battery.battery_available);
        assertEquals(66, battery.percents);
        AntennaView antenna = (AntennaView) screen.findViewById(R.id.antenna_area);
        assertTrue(antenna.antenna_available);
        assertEquals("-60 dBm, read after the first measurement", 80, antenna.percents);
        assertEquals(1, ((QueueView) screen.findViewById(R.id.queue_area)).percents);

        AnalogView analog = (AnalogView) screen.findViewById(R.id.analog_area);
        assertEquals(102f, (Float) field(analog, "mValue_digital"), 0); // 0.9 uSv/h in uR/h
        assertEquals((float) (Math.log10(0.5 * 114) / 5), (Float) field(analog, "mMarkerPos1"), 1e-6);
        assertEquals(screen.getString(R.string.label_urh), field(analog, "mUnitsText"));
        ShapeView shape = (ShapeView) screen.findViewById(R.id.shape_area);
        assertEquals(1, field(shape, "array_index"));
        assertEquals(0.9f, ((float[]) field(shape, "y"))[1], 0);
        assertEquals(4f, (Float) field(shape, "alarm_level3"), 0);
    }

    @Test
    public void dragOnTheHistoryMovesItsTimeWindow() throws ReflectiveOperationException {
        StandInTag tag = tag("v.2.0.0");
        launch(tag);
        ShapeView shape = (ShapeView) start.get().findViewById(R.id.shape_area);
        for (int i = 0; i < 3; i++) {
            measure(tag, StandInTag.frame(0, 0, 0.2f * (i + 1), 1, 90, 20));
            shape.draw(new Canvas(Bitmap.createBitmap(shape.getWidth(), shape.getHeight(), Bitmap.Config.ARGB_8888)));
            idleFor(10000);
        }
        long right = (Long) field(shape, "timeR_ms");
        long now = SystemClock.uptimeMillis();
        shape.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 50, 0));
        shape.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 40 + shape.getWidth() / 4, 50, 0));
        long movedRight = (Long) field(shape, "timeR_ms");
        assertTrue("the window moved back in time", movedRight < right - 10000);
        assertEquals(60000, movedRight - (Long) field(shape, "timeL_ms"));
    }
}
