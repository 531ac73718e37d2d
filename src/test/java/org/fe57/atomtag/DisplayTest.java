/*
 * Drives the start screen with a tag that answers its scan and sends measurement frames, then
 * checks the state each view keeps. Where a view has no getter, its private fields are read by
 * reflection through AppTestBase.field. Those names are looked up as strings, so renaming a field
 * in a view breaks these tests only at run time. The tests cover the gauges after two frames,
 * panning and point keeping in the history plot, redraws for unknown values, the analog pointer
 * animation stopping once detached, and the queue bar staying inside its bounds.
 */
package org.fe57.atomtag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start screen shows each measurement on its five views. */
@RunWith(RobolectricTestRunner.class)
public class DisplayTest extends AppTestBase {
    @Test
    public void viewsShowTheLastMeasurement() throws ReflectiveOperationException {
        StandInTag tag = tag(null); // the firmware read stays pending
        launch(tag);
        measure(tag, StandInTag.frame(0, 0, 0.3f, 1, 77, 20));
        measure(tag, StandInTag.frame(0, 0, 0.9f, 1, 66, 20));
        Activity screen = start.get();

        BatteryView battery = screen.findViewById(R.id.battery_area);
        assertTrue(battery.battery_available);
        assertEquals(66, battery.percents);
        AntennaView antenna = screen.findViewById(R.id.antenna_area);
        assertTrue(antenna.antenna_available);
        assertEquals("-60 dBm, read after the first measurement", 80, antenna.percents);
        // The firmware read that never gets an answer stays at the head of the service queue, so
        // the queue view shows 1.
        assertEquals(1, ((QueueView) screen.findViewById(R.id.queue_area)).queue_length);

        AnalogView analog = screen.findViewById(R.id.analog_area);
        assertEquals(102f, (Float) field(analog, "mValue_digital"), 0); // 0.9 uSv/h in uR/h
        // Marker 1 is 0.5 uSv/h times 114, which is 57 uR/h, so the expected position is log10(57)
        // / 5.
        assertEquals((float) (Math.log10(0.5 * 114) / 5), (Float) field(analog, "mMarkerPos1"), 1e-6);
        assertEquals(screen.getString(R.string.label_urh), field(analog, "mUnitsText"));
        ShapeView shape = screen.findViewById(R.id.shape_area);
        assertEquals(1, field(shape, "array_index"));
        // The second frame went into history slot 1, as array_index shows, and the value is kept
        // in uSv/h.
        assertEquals(0.9f, ((float[]) field(shape, "y"))[1], 0);
        // The tag's third threshold, 4 uSv/h, reaches the shape unconverted.
        assertEquals(4f, (Float) field(shape, "alarm_level3"), 0);
    }

    @Test
    public void dragOnTheHistoryMovesItsTimeWindow() throws ReflectiveOperationException {
        StandInTag tag = tag("v.2.0.0");
        launch(tag);
        ShapeView shape = start.get().findViewById(R.id.shape_area);
        // Three frames 10 s apart, with a draw after each, so timeR_ms follows the newest point
        // before the drag.
        for (int i = 0; i < 3; i++) {
            measure(tag, StandInTag.frame(0, 0, 0.2f * (i + 1), 1, 90, 20));
            Host.draw(shape);
            idleFor(10000);
        }
        long right = (Long) field(shape, "timeR_ms");
        long now = SystemClock.uptimeMillis();
        shape.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 50, 0));
        // Dragging right shifts the window back in time. The check only needs a shift of more than
        // the 10 s between frames, but the width must stay exactly 60000 ms.
        shape.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 40 + shape.getWidth() / 4, 50, 0));
        long movedRight = (Long) field(shape, "timeR_ms");
        assertTrue("the window moved back in time", movedRight < right - 10000);
        assertEquals(60000, movedRight - (Long) field(shape, "timeL_ms"));
    }

    @Test
    public void gaugesRedrawWhenTheirValueBecomesUnknownAndTheDialStopsWithItsScreen() {
        StandInTag tag = tag("v.2.0.0");
        launch(tag);
        measure(tag, StandInTag.frame(0, 0, 0.3f, 1, 77, 20));
        Activity screen = start.get();
        AntennaView antenna = screen.findViewById(R.id.antenna_area);
        // The flag is cleared first so that only the call below can set it.
        shadowOf(antenna).clearWasInvalidated();
        antenna.showAntenna(-2); // below -100 dBm
        assertTrue("crossed-out scale drawn", shadowOf(antenna).wasInvalidated());
        BatteryView battery = screen.findViewById(R.id.battery_area);
        shadowOf(battery).clearWasInvalidated();
        battery.showBattery(-1, true);
        assertTrue("charging mark drawn", shadowOf(battery).wasInvalidated());

        AnalogView analog = screen.findViewById(R.id.analog_area);
        ((ViewGroup) analog.getParent()).removeView(analog);
        shadowOf(analog).clearWasInvalidated();
        idleFor(500);
        assertFalse("the pointer animation stopped", shadowOf(analog).wasInvalidated());
        analog.setValue(100);
        idleFor(500);
        assertTrue("setValue starts it again", shadowOf(analog).wasInvalidated());
    }

    /**
     * Native graphics gives the drawn Bitmap real pixels, so getPixel can check colours.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void queueBarStaysInsideItsViewForALongQueue() throws ReflectiveOperationException {
        launch(tag("v.2.0.0"));
        QueueView queue = start.get().findViewById(R.id.queue_area);
        Host.draw(queue);
        // seg_max is read after one draw and is the number of segments the test expects to fit.
        int fits = (Integer) field(queue, "seg_max");
        queue.showQueue(50, false);
        Bitmap bar = Host.draw(queue);
        int h = queue.getHeight(), step = h / 5 + 2;
        // Segments are step pixels apart after an offset of h/10 + h/5 + 3. For example, h = 50
        // with fits = 10 gives step 12 and pastTheLast 18 + 120 = 138: pixel 126 must be red and
        // pixel 138 transparent.
        int pastTheLast = h / 10 + h / 5 + 3 + step * fits; // inside a segment that does not fit
        assertTrue(pastTheLast < queue.getWidth());
        assertEquals(Color.RED, bar.getPixel(pastTheLast - step, h / 2));
        assertEquals(0, bar.getPixel(pastTheLast, h / 2));
    }

    /** Sends one reading in uSv/h after each gap in ms and returns the drawn history. */
    ShapeView history(float intensity, long... gaps) {
        StandInTag tag = tag("v.2.0.0");
        launch(tag);
        ShapeView shape = start.get().findViewById(R.id.shape_area);
        Host.draw(shape);
        for (long gap : gaps) {
            measure(tag, StandInTag.frame(0, 0, intensity, 1, 90, 20));
            idleFor(gap);
        }
        return shape;
    }

    @Test
    public void historyAboveTheAlarmLinesKeepsEveryPoint() throws ReflectiveOperationException {
        long[] gaps = new long[400];
        // 400 frames 150 ms apart span 60000 ms, the width of the plot window.
        Arrays.fill(gaps, 150);
        ShapeView shape = history(1f, gaps); // above the 0.5 uSv/h line
        // N is the count of points kept for plotting. At 1 uSv/h every point is above the lowest
        // alarm line, so none may be dropped, and a redraw must not change the count.
        int points = (Integer) field(shape, "N");
        assertTrue(points > 300);
        Host.draw(shape);
        assertEquals(points, field(shape, "N"));
    }

    @Test
    public void redrawsWhilePanningPlotTheSameTimes() throws ReflectiveOperationException {
        ShapeView shape = history(0.1f, 1000, 500, 1000, 1000, 500, 1000, 1000, 0); // two pairs 0.5 s apart
        // X holds the pixel x of each plotted point; only its first N entries are in use.
        int[] plotted = Arrays.copyOf((int[]) field(shape, "X"), (Integer) field(shape, "N"));
        long now = SystemClock.uptimeMillis();
        shape.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 50, 0));
        // Moves with no distance must leave every x unchanged, even for points only 0.5 s apart.
        for (int move = 1; move <= 2; move++) {
            shape.dispatchTouchEvent(MotionEvent.obtain(now, now + move, MotionEvent.ACTION_MOVE, 40, 50, 0));
            assertArrayEquals(plotted, Arrays.copyOf((int[]) field(shape, "X"), (Integer) field(shape, "N")));
        }
    }
}
