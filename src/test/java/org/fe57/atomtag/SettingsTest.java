/*
 * Opens the settings screens from the start screen and checks what their buttons, the alarm-level
 * dialog and direct threshold writes produce. Results are checked in three places: on the tag,
 * through lastWritten per characteristic; in the service's cached settings, through its getters;
 * and in the shared preferences. Writes are checked only after idle, since they pass through the
 * service queue.
 */
package org.fe57.atomtag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screens and the writes they make. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {
    @Test
    public void commandButtonsWriteTheirFramesWhileConnectedAndTheServiceFollows() {
        StandInTag tag = tag("v.2.0.0");
        launch(tag);
        Activity settings = open(R.string.action_settings);
        Host.tap(settings, R.string.onClick1ms);
        idle();
        // The 1 ms button writes command 4 with zeros to CONFIG, and the service then reports 1 ms
        // and 4000 Hz instead of the 20 ms and 3000 Hz read at setup.
        assertArrayEquals(new byte[]{4, 0, 0, 0, 0, 0, 0, 0}, tag.lastWritten(BluetoothLeService.UUID_ATOMTAG_CONFIG));
        assertEquals(1, service.getSoundDuration());
        assertEquals(4000, service.getSoundFrequency());
        Host.tap(settings, R.string.onClickMuteAll);
        idle();
        // Mute all adds bit 0x80 to 0x05, and unmute clears it back to 0x05.
        assertEquals((byte) 0x85, service.getSoundVibroFlags());
        Host.tap(settings, R.string.onClickUnMute);
        idle();
        assertEquals(0x05, service.getSoundVibroFlags());
        Host.tap(settings, R.string.onClickCalibrate23C);
        idle();
        // Calibration goes to CONFIG2 as 17 bytes, with 0xcb first and 0x17, which is 23, at
        // offset 5.
        byte[] calibrate = tag.lastWritten(BluetoothLeService.UUID_ATOMTAG_CONFIG2);
        assertEquals(17, calibrate.length);
        assertEquals((byte) 0xcb, calibrate[0]);
        assertEquals(0x17, calibrate[5]);
        // Every write has completed, so nothing is left pending in the service queue.
        assertTrue(service.queue.isEmpty());
    }

    @Test
    public void commandButtonsWriteNothingWhileDisconnected() {
        StandInTag tag = tag("v.2.0.0");
        launch(tag);
        tag.drop();
        idle();
        Activity settings = open(R.string.action_settings);
        Host.tap(settings, R.string.onClick1ms);
        Host.tap(settings, R.string.onClickCalibrate23C);
        idle();
        // With the link down, neither button leaves a write on either characteristic.
        assertNull(tag.lastWritten(BluetoothLeService.UUID_ATOMTAG_CONFIG));
        assertNull(tag.lastWritten(BluetoothLeService.UUID_ATOMTAG_CONFIG2));
    }

    /**
     * Taps the button, types into the dialog's EditText and presses OK, then idles so the label,
     * the service and the preference are updated.
     */
    void enterAlarmLevel(Activity settings, String typed) {
        Host.tap(settings, R.string.onClickAlarmLevel);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void alarmLevelDialogSetsLabelServiceAndPreferenceWith30ForEmptyInput() {
        launch(tag("v.2.0.0"));
        Activity settings = open(R.string.action_settings);
        TextView label = settings.findViewById(R.id.textViewL1);
        enterAlarmLevel(settings, "42");
        assertEquals("Alarm level: 42", label.getText().toString());
        assertEquals(42f, service.getILevel1(), 0);
        // The file "AtomTag Preferences" and key "Alarm Level" are read directly, so renaming
        // either breaks this check.
        assertEquals(42, context.getSharedPreferences("AtomTag Preferences", Context.MODE_PRIVATE).getInt("Alarm Level", 0));
        enterAlarmLevel(settings, "");
        assertEquals("Alarm level: 30", label.getText().toString());
        assertEquals(30f, service.getILevel1(), 0);
        assertEquals(30, context.getSharedPreferences("AtomTag Preferences", Context.MODE_PRIVATE).getInt("Alarm Level", 0));
    }

    @Test
    public void thresholdWritesReachTheTagAndTheServiceLevelsFollow() {
        StandInTag tag = tag("v.2.0.0");
        launch(tag);
        // Each threshold frame holds a dose level, an intensity level and a config number. After
        // the writes, the getters must return these values rather than the 10/0.5/1, 20/1.5/2 and
        // 30/4/3 read at setup.
        service.writeThreshold1Characteristic(StandInTag.threshold(5f, 2.5f, 7));
        service.writeThreshold2Characteristic(StandInTag.threshold(6f, 3.5f, 8));
        service.writeThreshold3Characteristic(StandInTag.threshold(7f, 4.5f, 9));
        idle();
        UUID[] thresholds = {BluetoothLeService.UUID_ATOMTAG_THRESHOLD1, BluetoothLeService.UUID_ATOMTAG_THRESHOLD2,
                BluetoothLeService.UUID_ATOMTAG_THRESHOLD3};
        for (int i = 0; i < 3; i++)
            assertArrayEquals(StandInTag.threshold(5f + i, 2.5f + i, 7 + i), tag.lastWritten(thresholds[i]));
        assertEquals(5f, service.getDLevel1(), 0);
        assertEquals(2.5f, service.getILevel1(), 0);
        assertEquals(7, service.getLevel1cfg());
        assertEquals(6f, service.getDLevel2(), 0);
        assertEquals(3.5f, service.getILevel2(), 0);
        assertEquals(8, service.getLevel2cfg());
        assertEquals(7f, service.getDLevel3(), 0);
        assertEquals(4.5f, service.getILevel3(), 0);
        assertEquals(9, service.getLevel3cfg());
        assertTrue(service.queue.isEmpty());
    }

    @Test
    public void levelsAndConfigOpenFromTheStartAndShowTabSettings() {
        launch(tag("v.2.0.0"));
        // Each label opens its own class, and both screens show a content root that is a
        // LinearLayout with no children.
        for (int label : new int[]{R.string.levels, R.string.config}) {
            Activity tab = open(label);
            assertEquals(label == R.string.levels ? TabLevels.class : TabSettings.class, tab.getClass());
            ViewGroup content = tab.findViewById(android.R.id.content);
            assertTrue(content.getChildAt(0) instanceof LinearLayout);
            assertEquals(0, ((ViewGroup) content.getChildAt(0)).getChildCount());
        }
    }
}
