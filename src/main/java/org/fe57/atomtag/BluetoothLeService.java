/*
 * A bound Android service that keeps one GATT client link to a Bluetooth LE measuring device,
 * decodes its measurement notifications and sends the results out as broadcast intents. Public
 * methods connect, read and write. The callbacks in mGattCallback parse each reply into mirror
 * fields and advance a request queue whose head is the request in flight. A Handler loop, started
 * by the first onBind, runs every 1050 ms: it posts status notifications on state changes,
 * reconnects to the stored address and re-issues a stalled queue head. Each measurement packet is
 * decoded, may be corrected depending on the firmware revision, is stored in a ring buffer and is
 * checked against the intensity thresholds for alarms.
 */
package org.fe57.atomtag;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;

import org.fe57.atomtag.util.BluetoothLeMessage;
import org.fe57.atomtag.util.SimpleQueue;

/**
 * Clients bind and call getService() on LocalBinder to reach the public methods. Binding starts
 * the timer loop. Unbinding stops it and also stops automatic reconnection.
 */
@SuppressLint("DefaultLocale")
public class BluetoothLeService extends Service {

    private final static String TAG = BluetoothLeService.class
            .getSimpleName();

    /**
     * Fetched once by initialize(). While it or the adapter is null, connect() refuses and
     * getConnectionState reports disconnected.
     */
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Address from the last connect() call. The timer reconnects to it and getConnectionState
     * queries it, and it stays set after close().
     */
    private String mBluetoothDeviceAddress;
    /**
     * Current GATT client. close() sets it to null and connect() replaces it; callbacks and the
     * timer compare it with null before they reuse it.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * 1 while automatic reconnection is allowed. onUnbind and notify_cancel_all set it to 0, and
     * no code in this class sets it back to 1.
     */
    private int do_reconnect = 1;
    /**
     * Counts timer ticks spent not connected. It is held at 1 while connected and reset from 11 to
     * 0, and a value of 0 is the tick on which a periodic reconnect is tried.
     */
    private int timer_counter = 0;
    /**
     * Only the timer samples these, once per tick; comparing the two finds the state edges that
     * drive notifications and the reconnect after a lost link.
     */
    private int current_connection_state = BluetoothProfile.STATE_DISCONNECTED;
    private int previous_connection_state = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Incremented on every connected callback and sent with each measurement as
     * EXTRA_DATA_CONN_EVENTS, so receivers can see how often the link came up.
     */
    private int connection_events_counter = 0;
    /**
     * Guards onBind against posting a second timer loop when a client binds again.
     */
    private boolean timerTask_started = false;
    /**
     * Set to 30 by an alarm and lowered by one on each timer tick.
     */
    private int notify_alarm_timeout = 0;
    /**
     * Last value reported by onReadRemoteRssi; it stays -120 until the first reading arrives after
     * readRSSI().
     */
    private int rssi=-120;
    /**
     * Holds the value last parsed by a read or write callback; every parse branch overwrites it
     * before it indexes into it.
     */
    public byte[] char_config;

    //configuration vars
    private int VibroDuration = 0, SoundDuration = 0, SoundFrequency = 4000;
    /**
     * Level1cfg to Level3cfg take byte 9 of the matching threshold value. SoundVibroFlags takes
     * byte 7 of a config read, and write commands then change it bit by bit.
     */
    private byte SoundVibroFlags = 0,Level1cfg,Level2cfg,Level3cfg;
    /**
     * -1 marks a level not yet read. The alarm test needs ILevelN greater than 0, so alarms stay
     * off until a threshold read, a write or a setter gives a positive value.
     */
    private float ILevel1 = -1, DLevel1 = -1, ILevel2 = -1, DLevel2 = -1, ILevel3 = -1, DLevel3 = -1;
    /**
     * Stays "---" until the firmware read completes. The intensity correction matches against this
     * string, so packets that arrive before that read are never corrected.
     */
    private String FirmwareRevisionString = "---";

    //vars for last measurement
    private long valCounts,valFlags,valFlags_old,valTemperature,valBattery,val2s,val32s,val32s_old;
    private float val_dose,val_intensity;
    /**
     * Countdown of packets for which flag bit 0x04 is still masked from the reported flags. It is
     * set to 17 on a correction and lowered by one per packet.
     */
    private byte bug135;
    //ring buffer for last measurements
    public static final int max_points = 21600;
    /**
     * Ring buffer of intensities, paired slot for slot with the receive times in timems_array.
     */
    private float intensity_array[] = new float[max_points];
    private long timems_array[] = new long[max_points]; //time in milliseconds since 1-JAN-1970
    /**
     * Slot the next sample goes into; it wraps to 0 at max_points.
     */
    private int array_index = 0;
    /**
     * Count of valid samples, capped at max_points - 1 (21599), so the buffer is never reported as
     * fully filled.
     */
    private int array_filling = 0;

    //bluetooth messages queue
    public SimpleQueue<BluetoothLeMessage> queue = new SimpleQueue<BluetoothLeMessage>();

    /**
     * Stops automatic reconnection and the timer loop. The GATT client is not closed here; that
     * needs close().
     */
    @Override
    public boolean onUnbind(Intent intent) {
        do_reconnect = 0;
        if (timerTask_started) {
            handler.removeCallbacks(timedTask);
            timerTask_started = false;
        }
        return super.onUnbind(intent);
    }

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Reports link edges to receivers. The status argument is not looked at, so a link lost
        // with an error gives the same disconnected broadcast. Each connect also counts towards
        // connection_events_counter and starts service discovery.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            final String action;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connection_events_counter++;
                action = ACTION_GATT_CONNECTED;
                broadcastUpdate(action);
                Log.i(TAG, "Connected to GATT server");
                // The result of discoverServices() is only logged. Discovery runs only while a
                // client object is held.
                if(mBluetoothGatt!=null)
                    // Attempts to discover services after successful connection.
                    Log.i(TAG, "Attempting to start service discovery:" +
                            mBluetoothGatt.discoverServices());
                // getAll() is called on the request queue each time a link comes up, before
                // onServicesDiscovered queues the startup reads.
                queue.getAll();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The client stays open here. The timer, not this callback, notices the drop and
                // reconnects.
                action = ACTION_GATT_DISCONNECTED;
                Log.i(TAG, "Disconnected from GATT server.");
                broadcastUpdate(action);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On success the startup sequence runs: enable measurement notifications, then queue
            // five reads.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);

                System.out.println("-------------------------!z!--------------------------------");
                // Nothing is asked of a client that close() has already cleared.
                if (mBluetoothGatt == null) return;
                // Measurement, threshold and config characteristics sit on the main service; the
                // firmware revision is read from a separate device-information service.
                BluetoothGattService AtomTagService = mBluetoothGatt.getService(UUID_ATOMTAG_SERVICE);
                // When connected, is enabled notify metchanism
                BluetoothGattCharacteristic Characteristic = AtomTagService == null ? null : AtomTagService.getCharacteristic(UUID_ATOMTAG_MEASUREMENT);
                // The notification descriptor write goes out directly, not through the queue, just
                // before the first queued read is issued. A read that is not accepted at that
                // moment is re-issued by the timer after 2100 ms. A device without the measurement
                // characteristic gets no notification request.
                if (Characteristic != null) setCharacteristicNotification(Characteristic, true);

                //after succefull connect, read parameters configurations
                readConfigCharacteristic();
                // The reads are queued in call order. Config goes first and is issued at once if
                // nothing is in flight. Thresholds 1 to 3 and the firmware revision wait and are
                // started one by one from onCharacteristicRead.
                readTreshold1Characteristic();
                readTreshold2Characteristic();
                readTreshold3Characteristic();
                // The firmware is read last, so the first measurement packets see "---" and skip
                // the correction.
                readFirmwareCharacteristic();
                System.out.println("-------------------------!z!--------------------------------");
            } else {
                // On failed discovery the link is dropped and closed; the timer keeps running and
                // reconnects it.
                Log.w(TAG, "onServicesDiscovered  received: " + status);
                //try disconnect and close
                disconnect();
                // disconnect() followed by close() releases the client at once. The timer's state
                // sampling notices the change and schedules the reconnect.
                close();
            }
        }

        // Handles one completed read: broadcast the value, update the mirror fields for known
        // characteristics, then pop the finished request and issue the next. On a failed status
        // nothing is parsed or popped, so the same head stays and the timer's watchdog issues it
        // again.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            System.out.println("-------------------------!!!--------------------------------");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A value that is not a measurement goes out as text plus hex in EXTRA_DATA under
                // ACTION_READDATA_AVAILABLE.
                broadcastUpdate(ACTION_READDATA_AVAILABLE, characteristic);

            //parsing read config parameters from some UUID's
                if (UUID_ATOMTAG_CONFIG.equals(characteristic.getUuid()) && hasLength(characteristic, 8)) {
                    // Config layout: bytes 1-2 sound duration, bytes 3-4 sound frequency, bytes
                    // 5-6 vibro duration (each little-endian), byte 7 flags. Each pair fills the
                    // low two bytes of a zeroed big-endian int, so the result is 0..65535.
                    // Example: 0xA0 at [3] and 0x0F at [4] give 0x00000FA0 = 4000.
                    byte bytes[];
                    char_config = characteristic.getValue();
                    bytes = new byte[]{0, 0, 0, 0};
                    ByteBuffer buffer;
                    bytes[3] = char_config[3];
                    bytes[2] = char_config[4];
                    buffer = ByteBuffer.wrap(bytes);
                    SoundFrequency = buffer.getInt();
                    bytes[3] = char_config[1];
                    bytes[2] = char_config[2];
                    buffer = ByteBuffer.wrap(bytes);
                    SoundDuration = buffer.getInt();
                    bytes[3] = char_config[5];
                    bytes[2] = char_config[6];
                    buffer = ByteBuffer.wrap(bytes);
                    VibroDuration = buffer.getInt();
                    SoundVibroFlags = char_config[7];
                }
                // Threshold layout: bytes 0-3 are the DLevel float and bytes 4-7 the ILevel float,
                // both little-endian; byte 8 is not read and byte 9 is the level config. The bytes
                // are reversed into the big-endian buffer, so 00 00 80 3F decodes to 1.0f.
                if (UUID_ATOMTAG_THRESHOLD1.equals(characteristic.getUuid()) && hasLength(characteristic, 10)) {
                    byte bytes[];
                    char_config = characteristic.getValue();
                    bytes = new byte[]{0, 0, 0, 0};
                    ByteBuffer buffer;
                    bytes[3] = char_config[0];
                    bytes[2] = char_config[1];
                    bytes[1] = char_config[2];
                    bytes[0] = char_config[3];
                    buffer = ByteBuffer.wrap(bytes);
                    DLevel1 = buffer.getFloat();
                    bytes[3] = char_config[4];
                    bytes[2] = char_config[5];
                    bytes[1] = char_config[6];
                    bytes[0] = char_config[7];
                    buffer = ByteBuffer.wrap(bytes);
                    ILevel1 = buffer.getFloat();
                    Level1cfg = char_config[9];
                }
                // Same layout as threshold 1, stored in the level-2 mirrors.
                if (UUID_ATOMTAG_THRESHOLD2.equals(characteristic.getUuid()) && hasLength(characteristic, 10)) {
                    byte bytes[];
                    char_config = characteristic.getValue();
                    bytes = new byte[]{0, 0, 0, 0};
                    ByteBuffer buffer;
                    bytes[3] = char_config[0];
                    bytes[2] = char_config[1];
                    bytes[1] = char_config[2];
                    bytes[0] = char_config[3];
                    buffer = ByteBuffer.wrap(bytes);
                    DLevel2 = buffer.getFloat();
                    bytes[3] = char_config[4];
                    bytes[2] = char_config[5];
                    bytes[1] = char_config[6];
                    bytes[0] = char_config[7];
                    buffer = ByteBuffer.wrap(bytes);
                    ILevel2 = buffer.getFloat();
                    Level2cfg = char_config[9];
                }
                // Same layout as threshold 1, stored in the level-3 mirrors.
                if (UUID_ATOMTAG_THRESHOLD3.equals(characteristic.getUuid()) && hasLength(characteristic, 10)) {
                    byte bytes[];
                    char_config = characteristic.getValue();
                    bytes = new byte[]{0, 0, 0, 0};
                    ByteBuffer buffer;
                    bytes[3] = char_config[0];
                    bytes[2] = char_config[1];
                    bytes[1] = char_config[2];
                    bytes[0] = char_config[3];
                    buffer = ByteBuffer.wrap(bytes);
                    DLevel3 = buffer.getFloat();
                    bytes[3] = char_config[4];
                    bytes[2] = char_config[5];
                    bytes[1] = char_config[6];
                    bytes[0] = char_config[7];
                    buffer = ByteBuffer.wrap(bytes);
                    ILevel3 = buffer.getFloat();
                    Level3cfg = char_config[9];
                }
                // Decoded with the platform default charset. There is no length check, and an
                // empty value gives an empty string, which never matches the version marker.
                if (UUID_ATOMTAG_FIRMWARE_REVISION.equals(characteristic.getUuid()))
                    FirmwareRevisionString = new String(characteristic.getValue());
                // The completed request is the queue head; get() is called on it before the next
                // head is looked at.
                queue.get();
                if (!queue.isEmpty()) //if queue not empty, call operation read or write with first element of queue
                {
                    BluetoothLeMessage mBluetoothLeMessage = queue.peek();
                    // A queued write sends whatever value the characteristic object holds now.
                    // WRITE_TYPE_DEFAULT is set again so the write asks for a response.
                    if (mBluetoothLeMessage.operation == mBluetoothLeMessage.OP_READ) {
                        mBluetoothGatt.readCharacteristic(mBluetoothLeMessage.characteristic);
                    } else {
                        mBluetoothLeMessage.characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        mBluetoothGatt.writeCharacteristic(mBluetoothLeMessage.characteristic);
                    }
                // Stamps the issue time that the timer's 2100 ms watchdog compares against.
                BluetoothLeMessage.lasttimestamp = System.currentTimeMillis();
                }
            }
            Log.w(TAG, "onCharacteristicRead: " + status);
        }
        // Runs on every write completion whatever the status: the value just sent is read back
        // from the characteristic into the mirror fields and the queue advances. Config writes are
        // commands keyed by byte 0; threshold writes use the same layout as threshold reads.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            //parsing write config parameters & send sound/vibro commands for connected device
            if (UUID_ATOMTAG_CONFIG.equals(characteristic.getUuid())) {
                // Byte 0 is always read. Command 1 reads up to byte 6, and commands 0x13 and 0x14
                // read bytes 1 and 2, so a config value sent with those commands must be that
                // long.
                byte bytes[];
                char_config = characteristic.getValue();
                // Command 1 carries a full sound and vibro setting in the read layout: bytes 1-2
                // duration, 3-4 frequency, 5-6 vibro. Flags are not copied from it.
                if (char_config[0] == 1) {
                    bytes = new byte[]{0, 0, 0, 0};
                    ByteBuffer buffer;
                    bytes[3] = char_config[3];
                    bytes[2] = char_config[4];
                    buffer = ByteBuffer.wrap(bytes);
                    SoundFrequency = buffer.getInt();
                    bytes[3] = char_config[1];
                    bytes[2] = char_config[2];
                    buffer = ByteBuffer.wrap(bytes);
                    SoundDuration = buffer.getInt();
                    bytes[3] = char_config[5];
                    bytes[2] = char_config[6];
                    buffer = ByteBuffer.wrap(bytes);
                    VibroDuration = buffer.getInt();
                }
                // Commands 0x04 to 0x07 are presets whose fixed values are mirrored here; for
                // example 0x07 gives frequency 4000, sound 20 and vibro 100.
                if (char_config[0] == 0x04) {
                    SoundFrequency = 4000;
                    SoundDuration = 1;
                    VibroDuration = 0;
                }
                if (char_config[0] == 0x05) {
                    SoundFrequency = 4000;
                    SoundDuration = 20;
                    VibroDuration = 0;
                }
                if (char_config[0] == 0x06) {
                    SoundFrequency = 4000;
                    SoundDuration = 1;
                    VibroDuration = 10;
                }
                if (char_config[0] == 0x07) {
                    SoundFrequency = 4000;
                    SoundDuration = 20;
                    VibroDuration = 100;
                }
                // 0x08 zeros both durations and leaves the frequency as it was.
                if (char_config[0] == 0x08) {
                    SoundDuration = 0;
                    VibroDuration = 0;
                }
                // 0x0A and 0x10 set and clear bit 0x80 of the flags.
                if (char_config[0] == 0x0A)
                    SoundVibroFlags |= 0x80;
                if (char_config[0] == 0x10)
                    SoundVibroFlags &= ~0x80;
                //commands 0x13/0x14 set/clear a flag bit selected by char_config[1]
                if (char_config[0] == 0x13 && char_config[1] == 0x04 && char_config[2] == 0)
                    SoundVibroFlags |= 0x08;
                if (char_config[0] == 0x14 && char_config[1] == 0x04 && char_config[2] == 0)
                    SoundVibroFlags &= ~0x08;
                if (char_config[0] == 0x13 && char_config[1] == 0x05 && char_config[2] == 0)
                    SoundVibroFlags |= 0x10;
                if (char_config[0] == 0x14 && char_config[1] == 0x05 && char_config[2] == 0)
                    SoundVibroFlags &= ~0x10;
                if (char_config[0] == 0x13 && char_config[1] == 0x06 && char_config[2] == 0)
                    SoundVibroFlags |= 0x20;
                if (char_config[0] == 0x14 && char_config[1] == 0x06 && char_config[2] == 0)
                    SoundVibroFlags &= ~0x20;
                // Byte 1 picks the bit: 1 to 0x01, 2 to 0x02, 3 to 0x04, 4 to 0x08, 5 to 0x10 and
                // 6 to 0x20, and byte 2 must be 0. So 13 01 00 sets 0x01 and 14 01 00 clears it;
                // other byte-1 values change nothing.
                if (char_config[0] == 0x13 && char_config[1] == 0x01 && char_config[2] == 0)
                    SoundVibroFlags |= 0x01;
                if (char_config[0] == 0x14 && char_config[1] == 0x01 && char_config[2] == 0)
                    SoundVibroFlags &= ~0x01;
                if (char_config[0] == 0x13 && char_config[1] == 0x02 && char_config[2] == 0)
                    SoundVibroFlags |= 0x02;
                if (char_config[0] == 0x14 && char_config[1] == 0x02 && char_config[2] == 0)
                    SoundVibroFlags &= ~0x02;
                if (char_config[0] == 0x13 && char_config[1] == 0x03 && char_config[2] == 0)
                    SoundVibroFlags |= 0x04;
                if (char_config[0] == 0x14 && char_config[1] == 0x03 && char_config[2] == 0)
                    SoundVibroFlags &= ~0x04;
            }
            // The threshold value sent must be at least 10 bytes, because byte 9 is read without a
            // length check.
            if (UUID_ATOMTAG_THRESHOLD1.equals(characteristic.getUuid())) {
                byte bytes[];
                char_config = characteristic.getValue();
                bytes = new byte[]{0, 0, 0, 0};
                ByteBuffer buffer;
                bytes[3] = char_config[0];
                bytes[2] = char_config[1];
                bytes[1] = char_config[2];
                bytes[0] = char_config[3];
                buffer = ByteBuffer.wrap(bytes);
                DLevel1 = buffer.getFloat();
                bytes[3] = char_config[4];
                bytes[2] = char_config[5];
                bytes[1] = char_config[6];
                bytes[0] = char_config[7];
                buffer = ByteBuffer.wrap(bytes);
                ILevel1 = buffer.getFloat();
                Level1cfg = char_config[9];
            }
            if (UUID_ATOMTAG_THRESHOLD2.equals(characteristic.getUuid())) {
                byte bytes[];
                char_config = characteristic.getValue();
                bytes = new byte[]{0, 0, 0, 0};
                ByteBuffer buffer;
                bytes[3] = char_config[0];
                bytes[2] = char_config[1];
                bytes[1] = char_config[2];
                bytes[0] = char_config[3];
                buffer = ByteBuffer.wrap(bytes);
                DLevel2 = buffer.getFloat();
                bytes[3] = char_config[4];
                bytes[2] = char_config[5];
                bytes[1] = char_config[6];
                bytes[0] = char_config[7];
                buffer = ByteBuffer.wrap(bytes);
                ILevel2 = buffer.getFloat();
                Level2cfg = char_config[9];
            }
            if (UUID_ATOMTAG_THRESHOLD3.equals(characteristic.getUuid())) {
                byte bytes[];
                char_config = characteristic.getValue();
                bytes = new byte[]{0, 0, 0, 0};
                ByteBuffer buffer;
                bytes[3] = char_config[0];
                bytes[2] = char_config[1];
                bytes[1] = char_config[2];
                bytes[0] = char_config[3];
                buffer = ByteBuffer.wrap(bytes);
                DLevel3 = buffer.getFloat();
                bytes[3] = char_config[4];
                bytes[2] = char_config[5];
                bytes[1] = char_config[6];
                bytes[0] = char_config[7];
                buffer = ByteBuffer.wrap(bytes);
                ILevel3 = buffer.getFloat();
                Level3cfg = char_config[9];
            }
            Log.w(TAG, "onCharacteristicWrite: " + status);
            // Writes advance the queue on any status; reads, in contrast, keep their head when
            // they fail.
            queue.get();
            if (!queue.isEmpty()) //if queue not empty, call operation read or write with first element of queue
            {
                BluetoothLeMessage mBluetoothLeMessage = queue.peek();
                if (mBluetoothLeMessage.operation == mBluetoothLeMessage.OP_READ) {
                    mBluetoothGatt.readCharacteristic(mBluetoothLeMessage.characteristic);
                } else {
                    mBluetoothLeMessage.characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    mBluetoothGatt.writeCharacteristic(mBluetoothLeMessage.characteristic);
                }
                BluetoothLeMessage.lasttimestamp = System.currentTimeMillis();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications go straight to the decoder. onServicesDiscovered enables them only for
            // the measurement characteristic.
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt,
                                     final int RSSI, int success) {
            // Stored whatever the status argument is, and sent with the next measurement
            // broadcast.
            rssi = RSSI;

        }

    };

    /**
     * Broadcast with no extras, used for link, discovery and queue-change events.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Returns false for a null value as well as a short one, so the parsers above can index up to
     * length - 1.
     */
    private static boolean hasLength(BluetoothGattCharacteristic characteristic, int length) {
        final byte[] value = characteristic.getValue();
        return value != null && value.length >= length;
    }

    /**
     * Turns a characteristic into an intent and broadcasts it. Measurement packets of 13 bytes or
     * more are unpacked into the val fields, stored in the ring buffer and checked against the
     * thresholds; shorter ones return with no broadcast at all. Any other characteristic goes out
     * as text plus hex.
     */
    private void broadcastUpdate(final String action,
                                 final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        if (UUID_ATOMTAG_MEASUREMENT.equals(characteristic.getUuid())) { //measurement notification
            final byte[] data = characteristic.getValue();
            // Packet layout: byte 0 flags, bytes 1-4 dose float, bytes 5-8 intensity float, bytes
            // 9-10 unsigned 16-bit value, byte 11 battery, byte 12 temperature; the multi-byte
            // fields are little-endian.
            if (data == null || data.length < 13)
                return;
            byte bytes[] = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
            ByteBuffer buffer = ByteBuffer.allocate(8);
            // ByteBuffer.wrap is static and returns a fresh big-endian view of bytes each time.
            // Copying data[4..1] into bytes[0..3] reverses the little-endian order, and getFloat
            // reads only the first four bytes, so the zeros after them do not matter.
            for (int k = 0; k < 4; k++)
                bytes[k] = data[4 - k];
            val_dose = buffer.wrap(bytes).getFloat();
            // Worked number: a dose of 0.001 gives 0.001 * 1000 * 114 * 78 = 8892 after
            // truncation.
            valCounts = (long) (val_dose * 1000 * 114 * 78); //Counts
            for (int k = 0; k < 4; k++) {
                bytes[k] = 0;
                bytes[k] = data[8 - k];
            }
            val_intensity = buffer.wrap(bytes).getFloat();
            // The previous value is kept for the hit test in the correction below.
            val32s_old=val32s;
            // Example: intensity 0.10 gives 32 * (0.067 + 0.247) = 10.048, stored as 10.
            val32s = (long) (32 * (0.067 + val_intensity * 2.47));
            for (int k = 0; k < 8; k++)
                bytes[k] = 0;
            // Bytes 10 and 9 fill the two lowest positions, so val2s is unsigned, 0..65535; for
            // example 2C at [9] and 01 at [10] give 0x012C = 300.
            for (int k = 0; k <2 ; k++)
                bytes[k + 6] = data[10 - k];
            val2s=buffer.wrap(bytes).getLong();
            for (int k = 0; k < 8; k++)
                bytes[k] = 0;
            // One byte in the lowest position of a zeroed long reads as 0..255, so 0xC8 gives 200.
            for(int k=0;k<1;k++) //battery long uint8_t
                bytes[k+7]=data[11-k];
            valBattery=buffer.wrap(bytes).getLong();
            for (int k = 0; k < 8; k++)
                bytes[k] = 0;
            // A single byte in the lowest position of a zeroed long is not sign-extended; the cast
            // to byte makes it signed, -128..127, so 0xFF reads as -1 degree.
            for(int k=0;k<1;k++) //temperature long int8_t
                bytes[k+7]=data[12-k];
            valTemperature=(byte)buffer.wrap(bytes).getLong();
            for (int k = 0; k < 8; k++)
                bytes[k] = 0;
            // The flags byte is read as the battery is, 0..255. The old value is kept above for the
            // rising-edge test on bit 0x04.
            for(int k=0;k<1;k++) //Flags long uint8_t
                bytes[k+7]=data[0-k];
            buffer = ByteBuffer.wrap(bytes);
            valFlags_old=valFlags;
            valFlags = buffer.getLong();

            //intensity correction, applied only for FW v.1.0.0
            if(FirmwareRevisionString.indexOf("v.1.0.0")!=-1){
                // Hit test: the square of (17 * val2s - val32s_old) must be under 9 * 17 * (17 *
                // val2s + val32s_old). Example: val2s 1 and val32s_old 10 give 7 * 7 = 49 against
                // 153 * 27 = 4131, so the test holds. When it fails, bug135 is reset to 0.
                if((17*val2s-val32s_old)*(17*val2s-val32s_old)<(9*17*(17*val2s+val32s_old))) //hit condition
                {
                    // Only a rising edge of flag bit 0x04 triggers a correction. The intensity is
                    // then blended 1 to 16 with the last stored sample, so a new 1.8 after 0.1
                    // becomes (1.8 + 1.6) / 17 = 0.2.
                    if((valFlags&0x04)!=0 && (valFlags_old&0x04)==0) {
                        bug135 = 17;
                        // At index 0 the last stored sample is the final slot, max_points - 1. On
                        // the very first packet that slot still holds 0.
                        if (array_index != 0)
                            val_intensity = (float) ((val_intensity+16.0 * intensity_array[array_index - 1])/17.0);
                        else
                            val_intensity = (float) ((val_intensity+16.0 * intensity_array[max_points - 1])/17.0);
                    }
                }
                else bug135=0;
            }
            // These debug extras are filled on every packet, whether or not the correction branch
            // ran.
            intent.putExtra(EXTRA_DATA_FLOAT_DEBUG1, (float)val2s);
            intent.putExtra(EXTRA_DATA_FLOAT_DEBUG2, (float)val32s_old/17);
            intent.putExtra(EXTRA_DATA_FLOAT_DEBUG3, (float)bug135);
            // correction-->end

            intent.putExtra(EXTRA_DATA_FLOAT_DOSE, val_dose);
            intent.putExtra(EXTRA_DATA_FLOAT_INTENSITY, val_intensity);

            // While the countdown runs, bit 0x04 is removed from the reported flags (for 17
            // packets after a trigger unless the hit test fails first). valFlags itself keeps the
            // bit for the next edge test.
            if(bug135>0) {
                --bug135;
                intent.putExtra(EXTRA_DATA_LONG_FLAGS, valFlags&(~0x04));
            } else
            intent.putExtra(EXTRA_DATA_LONG_FLAGS, valFlags);

            intent.putExtra(EXTRA_DATA_LONG, valCounts);
            // Raw flags byte as a signed byte, next to the unsigned long sent as
            // EXTRA_DATA_LONG_FLAGS.
            intent.putExtra(EXTRA_DATA_BYTE, data[0]);
            intent.putExtra(EXTRA_DATA_LONG_2S, val2s);
            // Derived from the intensity, which may have been corrected, and not from val32s; 0.2
            // * 114 = 22.8 is sent as 22.
            intent.putExtra(EXTRA_DATA_LONG_32S, (long)(val_intensity*114));
            intent.putExtra(EXTRA_DATA_LONG_BATTERY, valBattery);
            intent.putExtra(EXTRA_DATA_LONG_TEMPERATURE, valTemperature);
            intent.putExtra(EXTRA_DATA_LONG_RSSI, (long)rssi);
            intent.putExtra(EXTRA_DATA_CONN_EVENTS, (long)connection_events_counter);

            //saving measurements to ring buffer
            intensity_array[array_index] = val_intensity;
            // The slot is written before the bundle is built, and the index sent is that slot, so
            // receivers find the newest sample at EXTRA_DATA_LONG_ARRAY_INDEX.
            timems_array[array_index] = System.currentTimeMillis();
            Bundle mBundle = new Bundle();
            // Both whole arrays, 21600 entries each, go into every measurement broadcast, not just
            // the new sample.
            mBundle.putFloatArray(EXTRA_DATA_ARRAY_FLOAT_INTENSITY, intensity_array);
            mBundle.putLongArray(EXTRA_DATA_ARRAY_LONG_TIMEMS, timems_array);
            mBundle.putLong(EXTRA_DATA_LONG_ARRAY_INDEX, array_index);
            mBundle.putLong(EXTRA_DATA_LONG_ARRAY_FILLING, array_filling);
            intent.putExtras(mBundle);

            // The index advances after the bundle is built; for example 21599 wraps to 0, and the
            // next packet overwrites the oldest sample.
            ++array_index;
            if (array_index >= max_points)
                array_index = 0;
            if (array_filling < max_points - 1)
                array_filling++;
            // Receivers get "---" when no connect() has stored an address.
            if (mBluetoothDeviceAddress != null)
                intent.putExtra(EXTRA_DATA_STRING_ADDRESS, mBluetoothDeviceAddress);
            else
                intent.putExtra(EXTRA_DATA_STRING_ADDRESS, "---");

            // Each level is tested on its own, so crossing all three posts the alarm three times
            // for one packet. A level of 0 or below is off.
            if((ILevel1 > 0) && (val_intensity > ILevel1))
                notify_about_service(STATE_ALARM);
            if((ILevel2 > 0) && (val_intensity > ILevel2))
                notify_about_service(STATE_ALARM);
            if((ILevel3 > 0) && (val_intensity > ILevel3))
                notify_about_service(STATE_ALARM);
            // The status notification is refreshed on every packet. After an alarm call, firstTime
            // is true again, so this call also restores the connected icon and ticker on the
            // shared builder.
            notify_about_service(STATE_CONNECTED);
        } else {
            // For all other profiles, writes the data formatted in HEX.
            final byte[] data = characteristic.getValue();
            // Example: bytes 31 32 give the text "12", a newline, then "31 32 ". A null or empty
            // value sends the intent without EXTRA_DATA.
            if (data != null && data.length > 0) {
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for(byte byteChar : data)
                    stringBuilder.append(String.format("%02X ", byteChar));
                intent.putExtra(EXTRA_DATA, new String(data) + "\n" +
                        stringBuilder.toString());

            }
        }
        sendBroadcast(intent);
    }

    /**
     * Starts the 1050 ms timer on the first bind; later binds find timerTask_started set and post
     * no second loop.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if(!timerTask_started) handler.post(timedTask);
        timerTask_started = true;
        return mBinder;
    }

    /**
     * Gives clients in the same process the service object itself; getService is package-private,
     * so only classes in this package can call it.
     */
    public class LocalBinder extends Binder {
        BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Must return true before connect(), which refuses while the adapter is null. The manager is
     * fetched once, but the adapter is read again on each call.
     */
    public boolean initialize() {
        // We got a reference to the local Bluetooth adapter.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter");
            return false;
        }

        return true;
    }

    //connect to device by address
    public boolean connect(final String address) {
        // Returns false only for a missing adapter, a null address or an unknown device; otherwise
        // it returns true even when no new connection was started.
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Any existing client is disconnected and closed first; the timer loop keeps running.
        if (mBluetoothGatt != null) {
            disconnect();
            close();
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        // The state checked belongs to the address still stored from the previous call. On the
        // first call that address is null, so the state reads as disconnected and the connection
        // is opened.
        if(getConnectionState()==BluetoothProfile.STATE_DISCONNECTED) {
            // With autoConnect false this is a single direct attempt; retries come from the timer.
            mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
            Log.d(TAG, "Trying to create a new connection.");
            mBluetoothDeviceAddress = address;
            notify_about_service(BluetoothProfile.STATE_CONNECTING);
        }

        return true;
    }

    /**
     * Only asks the client to drop the link. The result arrives later in onConnectionStateChange,
     * unless close() runs first.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
    }

    /**
     * After this, getSupportedGattServices returns null and the callbacks and watchdog skip client
     * work until connect() opens a new client.
     */
    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            // The timer loop belongs to the binding, not to the client: onUnbind stops it.
        }
    }

    /**
     * Issues a read directly, outside the queue. Its completion still runs onCharacteristicRead,
     * which pops the queue head.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }
    /**
     * Queues a read of threshold 1. It is issued at once only when the queue is empty, meaning
     * nothing is in flight; otherwise it waits for the earlier requests. The entry is queued in
     * both cases because completion callbacks pop the head. Needs an open client, as
     * mBluetoothGatt is used without a null test.
     */
    public void readTreshold1Characteristic() {
        BluetoothGattService AtomTagService = mBluetoothGatt.getService(UUID_ATOMTAG_SERVICE);
        if(AtomTagService == null)
        {
            System.out.println("AtomTagService null");
            return;
        }
        BluetoothGattCharacteristic AtomTagChar = AtomTagService.getCharacteristic(UUID_ATOMTAG_THRESHOLD1);
        if(AtomTagChar == null)
        {
            System.out.println("AtomTagChar null");
            return;
        }
        if(queue.isEmpty()) {
            boolean status = mBluetoothGatt.readCharacteristic(AtomTagChar);
            BluetoothLeMessage.lasttimestamp = System.currentTimeMillis();
            System.out.println("Read Status: " + status);
        }
            //put message to queue; the head of queue is the operation in progress
            BluetoothLeMessage mBluetoothLeMessage = new BluetoothLeMessage();
            mBluetoothLeMessage.characteristic = AtomTagChar;
            mBluetoothLeMessage.operation = mBluetoothLeMessage.OP_READ;
            queue.put(mBluetoothLeMessage);
        broadcastUpdate(ACTION_QUEUE_CHANGED);
        System.out.println("Read treshold1 = = =");
        return;
    }
    /**
     * Same queued read as readTreshold1Characteristic, for threshold 2.
     */
    public void readTreshold2Characteristic() {
        BluetoothGattService AtomTagService = mBluetoothGatt.getService(UUID_ATOMTAG_SERVICE);
        if(AtomTagService == null)
        {
            System.out.println("AtomTagService null");
            return;
        }
        BluetoothGattCharacteristic AtomTagChar = AtomTagService.getCharacteristic(UUID_ATOMTAG_THRESHOLD2);
        if(AtomTagChar == null)
        {
            System.out.println("AtomTagChar null");
            return;
        }
        if(queue.isEmpty()) {
            boolean status = mBluetoothGatt.readCharacteristic(AtomTagChar);
            BluetoothLeMessage.lasttimestamp = System.currentTimeMillis();
            System.out.println("Read Status: " + status);
        }
        //put message to queue; the head of queue is the operation in progress
        BluetoothLeMessage mBluetoothLeMessage = new BluetoothLeMessage();
        mBluetoothLeMessage.characteristic = AtomTagChar;
        mBluetoothLeMessage.operation = mBluetoothLeMessage.OP_READ;
        queue.put(mBluetoothLeMessage);
        broadcastUpdate(ACTION_QUEUE_CHANGED);
        return;
    }
    /**
     * Same queued read as readTreshold1Characteristic, for threshold 3.
     */
    public void readTreshold3Characteristic() {
        BluetoothGattService AtomTagService = mBluetoothGatt.getService(UUID_ATOMTAG_SERVICE);
        if(AtomTagService == null)
        {
            System.out.println("AtomTagService null");
            return;
        }
        BluetoothGattCharacteristic AtomTagChar = AtomTagService.getCharacteristic(UUID_ATOMTAG_THRESHOLD3);
        if(AtomTagChar == null)
        {
            System.out.println("AtomTagChar null");
            return;
        }
        if(queue.isEmpty()) {
            boolean status = mBluetoothGatt.readCharacteristic(AtomTagChar);
            BluetoothLeMessage.lasttimestamp = System.currentTimeMillis();
            System.out.println("Read Status: " + status);
        }
        //put message to queue; the head of queue is the operation in progress
        BluetoothLeMessage mBluetoothLeMessage = new BluetoothLeMessage();
        mBluetoothLeMessage.characteristic = AtomTagChar;
        mBluetoothLeMessage.operation = mBluetoothLeMessage.OP_READ;
        queue.put(mBluetoothLeMessage);
        broadcastUpdate(ACTION_QUEUE_CHANGED);
        return;
    }

    /**
     * Queued read of the config characteristic; its completion fills the sound, vibro and flag
     * mirrors.
     */
    public void readConfigCharacteristic() {
        BluetoothGattService AtomTagService = mBluetoothGatt.getService(UUID_ATOMTAG_SERVICE);
        if(AtomTagService == null)
        {
            System.out.println("AtomTagService null");
            return;
        }
        BluetoothGattCharacteristic AtomTagChar = AtomTagService.getCharacteristic(UUID_ATOMTAG_CONFIG);
        if(AtomTagChar == null)
        {
            System.out.println("AtomTagChar null");
            return;
        }
        if(queue.isEmpty()) {
            boolean status = mBluetoothGatt.readCharacteristic(AtomTagChar);
            BluetoothLeMessage.lasttimestamp = System.currentTimeMillis();
            System.out.println("Read Status: " + status);
        }
        //put message to queue; the head of queue is the operation in progress
        BluetoothLeMessage mBluetoothLeMessage = new BluetoothLeMessage();
        mBluetoothLeMessage.characteristic = AtomTagChar;
        mBluetoothLeMessage.operation = mBluetoothLeMessage.OP_READ;
        queue.put(mBluetoothLeMessage);
        broadcastUpdate(ACTION_QUEUE_CHANGED);
        System.out.println("Read config ===");
        return;
    }
    /**
     * Looks on the device-information service rather than the main one; the completion sets
     * FirmwareRevisionString.
     */
    public void readFirmwareCharacteristic() {
        BluetoothGattService AtomTagService = mBluetoothGatt.getService(UUID_ATOMTAG_DEVICE_INFORMATION_SERVICE);
        if(AtomTagService == null)
        {
            System.out.println("AtomTagService null");
            return;
        }
        BluetoothGattCharacteristic AtomTagChar = AtomTagService.getCharacteristic(UUID_ATOMTAG_FIRMWARE_REVISION);
        if(AtomTagChar == null)
        {
            System.out.println("AtomTagChar null");
            return;
        }
        if(queue.isEmpty()) {
            boolean status = mBluetoothGatt.readCharacteristic(AtomTagChar);
            BluetoothLeMessage.lasttimestamp = System.currentTimeMillis();
            System.out.println("Read Status: " + status);
        }
        //put message to queue; the head of queue is the operation in progress
        BluetoothLeMessage mBluetoothLeMessage = new BluetoothLeMessage();
        mBluetoothLeMessage.characteristic = AtomTagChar;
        mBluetoothLeMessage.operation = mBluetoothLeMessage.OP_READ;
        queue.put(mBluetoothLeMessage);
        broadcastUpdate(ACTION_QUEUE_CHANGED);
        return;
    }
    /**
     * Queues a config command or setting. The value lives on the characteristic object, and a
     * queued write sends whatever that object holds when it is finally issued. On completion
     * onCharacteristicWrite mirrors the command locally.
     */
    public void writeConfigCharacteristic(byte[] value) {
        BluetoothGattService AtomTagService = mBluetoothGatt.getService(UUID_ATOMTAG_SERVICE);
        if(AtomTagService == null)
        {
            System.out.println("AtomTagService null");
            return;
        }
        BluetoothGattCharacteristic AtomTagChar = AtomTagService.getCharacteristic(UUID_ATOMTAG_CONFIG);
        if(AtomTagChar == null)
        {
            System.out.println("AtomTagChar null");
            return;
        }
        AtomTagChar.setValue(value);
        AtomTagChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if(queue.isEmpty()) {
            boolean status = mBluetoothGatt.writeCharacteristic(AtomTagChar);
            BluetoothLeMessage.lasttimestamp = System.currentTimeMillis();
            System.out.println("Read Status: " + status);
        }
        //put message to queue; the head of queue is the operation in progress
        BluetoothLeMessage mBluetoothLeMessage = new BluetoothLeMessage();
        mBluetoothLeMessage.characteristic = AtomTagChar;
        mBluetoothLeMessage.operation = mBluetoothLeMessage.OP_WRITE;
        queue.put(mBluetoothLeMessage);
        broadcastUpdate(ACTION_QUEUE_CHANGED);
        System.out.println("Write config ===");
        // Toast.makeText needs a thread with a Looper, so this method must be called from such a
        // thread, for example the main thread.
        Toast toast=Toast.makeText(getApplicationContext(),"Send to device, please wait...", Toast.LENGTH_SHORT);
        toast.show();
        return;
    }
    /**
     * Queued write to the second config characteristic. onCharacteristicWrite has no branch for
     * it, so only the queue advances.
     */
    public void writeConfig2Characteristic(byte[] value) {
        BluetoothGattService AtomTagService = mBluetoothGatt.getService(UUID_ATOMTAG_SERVICE);
        if(AtomTagService == null)
        {
            System.out.println("AtomTagService null");
            return;
        }
        BluetoothGattCharacteristic AtomTagChar = AtomTagService.getCharacteristic(UUID_ATOMTAG_CONFIG2);
        if(AtomTagChar == null)
        {
            System.out.println("AtomTagChar null");
            return;
        }
        AtomTagChar.setValue(value);
        AtomTagChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if(queue.isEmpty()) {
            boolean status = mBluetoothGatt.writeCharacteristic(AtomTagChar);
            BluetoothLeMessage.lasttimestamp = System.currentTimeMillis();
            System.out.println("Read Status: " + status);
        }
        //put message to queue; the head of queue is the operation in progress
        BluetoothLeMessage mBluetoothLeMessage = new BluetoothLeMessage();
        mBluetoothLeMessage.characteristic = AtomTagChar;
        mBluetoothLeMessage.operation = mBluetoothLeMessage.OP_WRITE;
        queue.put(mBluetoothLeMessage);
        broadcastUpdate(ACTION_QUEUE_CHANGED);
        System.out.println("Write config2 ===");
        return;
    }
    /**
     * Queued write of threshold 1; on completion the sent value is copied into DLevel1, ILevel1
     * and Level1cfg.
     */
    public void writeThreshold1Characteristic(byte[] value) {
        BluetoothGattService AtomTagService = mBluetoothGatt.getService(UUID_ATOMTAG_SERVICE);
        if(AtomTagService == null)
        {
            System.out.println("AtomTagService null");
            return;
        }
        BluetoothGattCharacteristic AtomTagChar = AtomTagService.getCharacteristic(UUID_ATOMTAG_THRESHOLD1);
        if(AtomTagChar == null)
        {
            System.out.println("AtomTagChar null");
            return;
        }
        AtomTagChar.setValue(value);
        AtomTagChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if(queue.isEmpty()) {
            boolean status = mBluetoothGatt.writeCharacteristic(AtomTagChar);
            BluetoothLeMessage.lasttimestamp = System.currentTimeMillis();
            System.out.println("Read Status: " + status);
        }
        //put message to queue; the head of queue is the operation in progress
        BluetoothLeMessage mBluetoothLeMessage = new BluetoothLeMessage();
        mBluetoothLeMessage.characteristic = AtomTagChar;
        mBluetoothLeMessage.operation = mBluetoothLeMessage.OP_WRITE;
        queue.put(mBluetoothLeMessage);
        broadcastUpdate(ACTION_QUEUE_CHANGED);
        System.out.println("Write threshold ===");
        return;
    }
    /**
     * Same as writeThreshold1Characteristic, for threshold 2.
     */
    public void writeThreshold2Characteristic(byte[] value) {
        BluetoothGattService AtomTagService = mBluetoothGatt.getService(UUID_ATOMTAG_SERVICE);
        if(AtomTagService == null)
        {
            System.out.println("AtomTagService null");
            return;
        }
        BluetoothGattCharacteristic AtomTagChar = AtomTagService.getCharacteristic(UUID_ATOMTAG_THRESHOLD2);
        if(AtomTagChar == null)
        {
            System.out.println("AtomTagChar null");
            return;
        }
        AtomTagChar.setValue(value);
        AtomTagChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if(queue.isEmpty()) {
            boolean status = mBluetoothGatt.writeCharacteristic(AtomTagChar);
            BluetoothLeMessage.lasttimestamp = System.currentTimeMillis();
            System.out.println("Read Status: " + status);
        }
        //put message to queue; the head of queue is the operation in progress
        BluetoothLeMessage mBluetoothLeMessage = new BluetoothLeMessage();
        mBluetoothLeMessage.characteristic = AtomTagChar;
        mBluetoothLeMessage.operation = mBluetoothLeMessage.OP_WRITE;
        queue.put(mBluetoothLeMessage);
        broadcastUpdate(ACTION_QUEUE_CHANGED);
        return;
    }
    /**
     * Same as writeThreshold1Characteristic, for threshold 3.
     */
    public void writeThreshold3Characteristic(byte[] value) {
        BluetoothGattService AtomTagService = mBluetoothGatt.getService(UUID_ATOMTAG_SERVICE);
        if(AtomTagService == null)
        {
            System.out.println("AtomTagService null");
            return;
        }
        BluetoothGattCharacteristic AtomTagChar = AtomTagService.getCharacteristic(UUID_ATOMTAG_THRESHOLD3);
        if(AtomTagChar == null)
        {
            System.out.println("AtomTagChar null");
            return;
        }
        AtomTagChar.setValue(value);
        AtomTagChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if(queue.isEmpty()) {
            boolean status = mBluetoothGatt.writeCharacteristic(AtomTagChar);
            BluetoothLeMessage.lasttimestamp = System.currentTimeMillis();
            System.out.println("Read Status: " + status);
        }
        //put message to queue; the head of queue is the operation in progress
        BluetoothLeMessage mBluetoothLeMessage = new BluetoothLeMessage();
        mBluetoothLeMessage.characteristic = AtomTagChar;
        mBluetoothLeMessage.operation = mBluetoothLeMessage.OP_WRITE;
        queue.put(mBluetoothLeMessage);
        broadcastUpdate(ACTION_QUEUE_CHANGED);
        return;
    }
    /**
     * Enables local delivery for any characteristic. Only the measurement characteristic also gets
     * its client configuration descriptor written, which is what makes the device send
     * notifications; that descriptor must exist.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        // enable notifications on the measurement characteristic
        if (UUID_ATOMTAG_MEASUREMENT.equals(characteristic.getUuid())) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                    UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Null when no client is open; otherwise the services the client currently knows.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) return null;
        return mBluetoothGatt.getServices();
    }
    /**
     * Needs an open client; the value arrives later in onReadRemoteRssi.
     */
    public boolean readRSSI() {
       return mBluetoothGatt.readRemoteRssi();
    }
    /**
     * Separate ids keep the status notification and the alarm apart, so an alarm does not replace
     * the status line.
     */
    private static final int NOTIFY_ID0 = 0x66;
    private static final int NOTIFY_ID = 0x67;
    /**
     * One builder shared by every notification and static across service instances; the connected
     * branch relies on firstTime to know when its icon and title must be set again.
     */
    private static NotificationCompat.Builder onl_builder=null;
    /**
     * True whenever the last call was not a connected update, so the next connected update
     * rewrites the icon, ticker and title.
     */
    private boolean firstTime = true;

    /**
     * Posts the notification for id 0 to 3. Disconnected, connecting and connected share
     * NOTIFY_ID0 and cannot be swiped away; the alarm uses NOTIFY_ID with sound and vibration. Any
     * other id posts nothing but still sets firstTime.
     */
    @SuppressLint("DefaultLocale")
    private void notify_about_service(int id)
    {
        //notify state of service/device
        //id = 0 -- disconnected
        //id = 1 -- establishing connection
        //id = 2 -- connected
        //id = 3 -- alarm

        Context context = getApplicationContext();
        Intent notificationIntent;
        notificationIntent = new Intent(context, DeviceScanActivity.class);
        // A tap opens DeviceScanActivity. Request code 0 with flags 0 gives every notification the
        // same PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context,0, notificationIntent,0);
        NotificationManager nm;
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification n;
        if(onl_builder==null) onl_builder = new NotificationCompat.Builder(context);

        if(id==STATE_DISCONNECTED) { //disconnnected notify...
            onl_builder.setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.notify_disconnected)
                    .setTicker("AtomTag disconnected")
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle("AtomTag")
                    .setContentText("Disconnected");
            n = onl_builder.build();

            // Assigning flags replaces the auto-cancel flag that the builder set, leaving only
            // FLAG_NO_CLEAR.
            n.defaults = 0;
            n.flags=Notification.FLAG_NO_CLEAR;
            nm.notify(NOTIFY_ID0, n);
        }
        if(id==STATE_CONNECTING) { //establishing connection
            onl_builder.setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.notify_connect)
                    .setTicker("AtomTag connection...")
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle("AtomTag")
                    .setContentText("Establish connection...");
            n = onl_builder.build();

            n.defaults = 0;
            n.flags=Notification.FLAG_NO_CLEAR;
            nm.notify(NOTIFY_ID0, n);
        }
        if(id==STATE_CONNECTED) { //status connected without alarm
            if(firstTime) { //one time refresh static parts of view
                onl_builder.setContentIntent(contentIntent)
                        .setSmallIcon(R.drawable.notify_white)
                        .setTicker("AtomTag connected")
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle("AtomTag");
                firstTime=false;
            }
            //update dinamic parts of view
            if(notify_in_uRh)
                onl_builder.setContentText(" " + String.valueOf(val32s) + " \u03bcR/h"); //in uR/h
            else
                onl_builder.setContentText(" " + String.format("%1.2f",val_intensity) + " \u03bcSv/h"); //in uSv/h

            // In μSv/h an intensity of 0.1234 shows as " 0.12 μSv/h", with the default locale's
            // decimal mark.
            n = onl_builder.build();
            if(Build.VERSION.SDK_INT>=11)
                n.tickerView =null;
            n.defaults = 0;
            n.flags= Notification.FLAG_NO_CLEAR;
            nm.notify(NOTIFY_ID0, n);
        } else firstTime=true;
        // The alarm text always uses val32s, whatever notify_in_uRh says.
        if(id==STATE_ALARM) { //catch alarm
            onl_builder.setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.notify_alarm)
                    .setTicker("AtomTag alarm")
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle("AtomTag")
                    .setContentText(" " + String.valueOf(val32s) + "\u03bcR/h at ");
            n = onl_builder.build();
            // Here flags is or-ed, so the builder's auto-cancel stays and the alarm can be
            // dismissed; sound and vibration use the system defaults.
            n.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            nm.notify(NOTIFY_ID, n);
            // Lowered once per timer tick, so it reaches 0 about 30 ticks, roughly 31.5 s, later.
            notify_alarm_timeout = 30;
        }
    }

    /**
     * Also turns off automatic reconnection. cancelAll removes this app's status and alarm
     * notifications alike.
     */
    public void notify_cancel_all()
    {
        do_reconnect=0;
        Context context = getApplicationContext();
        NotificationManager nm;
        nm =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }
    //timer task for automatically reconnect
    private Handler handler = new Handler();
    /**
     * One tick: update the not-connected counter, sample the link state, announce changes,
     * reconnect when due, age the alarm timeout and re-issue a stalled queue head. Handler() took
     * the looper of the thread that built the service object, so ticks run on that thread.
     */
    private Runnable timedTask = new Runnable(){
        @Override
        public void run(){
            // Trace while disconnected: the counter goes 1, 2 ... 10, then 11 is reset to 0, so a
            // periodic retry falls every 11 ticks, about 11.5 s.
            if(current_connection_state!=BluetoothProfile.STATE_CONNECTED) timer_counter++;
            else timer_counter=1;
            if(timer_counter>10)timer_counter=0;
            previous_connection_state = current_connection_state;
            current_connection_state = getConnectionState();
            // The notification ids match the BluetoothProfile state values 0, 1 and 2, so the
            // state is passed straight through as the id; disconnecting (3) is the alarm's id and
            // is not passed.
            if(current_connection_state!=previous_connection_state && current_connection_state!=BluetoothProfile.STATE_DISCONNECTING)
            {
                 notify_about_service(current_connection_state);
            }
            // A retry runs on the periodic 0 tick, or at once on the tick that sees connected turn
            // into any other state. connect() closes the old client before opening a new one.
            if(do_reconnect==1 && (timer_counter==0 || (current_connection_state!=BluetoothProfile.STATE_CONNECTED && previous_connection_state==BluetoothProfile.STATE_CONNECTED)))
            {
                if(current_connection_state!=BluetoothProfile.STATE_CONNECTED)
                {
                    if(mBluetoothDeviceAddress!=null) {
                        if(connect(mBluetoothDeviceAddress)){
                            Log.d(TAG, "Trying AutoReconnect");
                            notify_about_service(BluetoothProfile.STATE_CONNECTING); //try to reconnect
                        }
                    }
                }
            }
            if(notify_alarm_timeout>0) notify_alarm_timeout--;

            // Watchdog: a head that has been in flight more than 2100 ms, two to three ticks, is
            // issued again. Each issue refreshes lasttimestamp, so a stuck request is retried at
            // that pace.
            if(mBluetoothGatt!=null)
            if(System.currentTimeMillis() - BluetoothLeMessage.lasttimestamp>2100) {
                if (!queue.isEmpty()) //if queue not empty, call operation read or write with first element of queue
                {
                    BluetoothLeMessage mBluetoothLeMessage = queue.peek();
                    if (mBluetoothLeMessage.operation == mBluetoothLeMessage.OP_READ) {
                        mBluetoothGatt.readCharacteristic(mBluetoothLeMessage.characteristic);
                    } else {
                        mBluetoothLeMessage.characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        mBluetoothGatt.writeCharacteristic(mBluetoothLeMessage.characteristic);
                    }
                    BluetoothLeMessage.lasttimestamp = System.currentTimeMillis();
                }
            }

            // Re-arms itself every 1050 ms. onUnbind stops it by removing pending posts.
            handler.postDelayed(this, 1050);
        }
    };
    //get conn state of this device
    public int getConnectionState() {
        // Without initialize() or a stored address the answer is disconnected. Otherwise it is the
        // system's GATT connection state for the stored address, one of BluetoothProfile's state
        // values.
        if(mBluetoothManager==null || mBluetoothAdapter==null || mBluetoothDeviceAddress==null) return BluetoothProfile.STATE_DISCONNECTED;
        return mBluetoothManager.getConnectionState(mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress), BluetoothProfile.GATT);
    }
    //next setter & getter block for some config params
    public int getVibroDuration() {
        return VibroDuration;
    }

    public int getSoundDuration() {
        return SoundDuration;
    }

    public int getSoundFrequency() {
        return SoundFrequency;
    }

    public byte getSoundVibroFlags() {
        return SoundVibroFlags;
    }

    /**
     * Setters change only the local mirror and send nothing to the device. The next read or write
     * completion of the matching characteristic overwrites the value.
     */
    public void setSoundVibroFlags(byte x) {
        SoundVibroFlags = x;
    }

    /**
     * Byte 9 of the last threshold value read or written, or 0 before any.
     */
    public byte getLevel1cfg() {
        return Level1cfg;
    }
    public byte getLevel2cfg() {
        return Level2cfg;
    }
    public byte getLevel3cfg() {
        return Level3cfg;
    }
    public void setLevel1cfg(byte x)
    {
        Level1cfg = x;
    }
    public void setLevel2cfg(byte x)
    {
        Level2cfg = x;
    }
    public void setLevel3cfg(byte x)
    {
        Level3cfg = x;
    }
    /**
     * -1 until threshold 1 has been read, written or set.
     */
    public float getILevel1() {
        return ILevel1;
    }
    public float getDLevel1() {
        return DLevel1;
    }
    /**
     * A positive value turns the level-1 alarm test on for the following packets; 0 or below turns
     * it off.
     */
    public void setILevel1(float x){
        ILevel1=x;
    }
    public void setDLevel1(float x){
        DLevel1=x;
    }
    public float getILevel2() {
        return  ILevel2;
    }
    public float getDLevel2() {
        return  DLevel2;
    }
    public void setILevel2(float x){
        ILevel2=x;
    }
    public void setDLevel2(float x){
        DLevel2=x;
    }
    public float getILevel3() {
        return  ILevel3;
    }
    public float getDLevel3() {
        return  DLevel3;
    }
    public void setILevel3(float x) {
        ILevel3=x;
    }
    public void setDLevel3(float x) {
        DLevel3=x;
    }
    /**
     * "---" until the firmware revision has been read.
     */
    public String getFirmwareRevision() {return FirmwareRevisionString;}

    //intents flags
    public final static String ACTION_GATT_CONNECTED = "org.fe57.atomtag.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "org.fe57.atomtag.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "org.fe57.atomtag.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "org.fe57.atomtag.ACTION_DATA_AVAILABLE";
    public final static String ACTION_READDATA_AVAILABLE = "org.fe57.atomtag.ACTION_READDATA_AVAILABLE";
    /**
     * Sent with no extras each time a read or write is queued.
     */
    public final static String ACTION_QUEUE_CHANGED = "org.fe57.atomtag.ACTION_QUEUE_CHANGED";

    public final static String EXTRA_DATA_STRING_ADDRESS = "org.fe57.atomtag.EXTRA_DATA_STRING_ADDRESS";
    public final static String EXTRA_DATA = "org.fe57.atomtag.EXTRA_DATA";
    public final static String EXTRA_DATA_BYTE = "org.fe57.atomtag.EXTRA_DATA_BYTE";

    public final static String EXTRA_DATA_CONN_EVENTS = "org.fe57.atomtag.EXTRA_DATA_CONN_EVENTS";

    public final static String EXTRA_DATA_FLOAT = "org.fe57.atomtag.EXTRA_DATA_FLOAT";
    public final static String EXTRA_DATA_FLOAT_DOSE = "org.fe57.atomtag.EXTRA_DATA_FLOAT_DOSE";
    public final static String EXTRA_DATA_FLOAT_INTENSITY = "org.fe57.atomtag.EXTRA_DATA_FLOAT_INTENSITY";
    public final static String EXTRA_DATA_ARRAY_FLOAT_INTENSITY = "org.fe57.atomtag.EXTRA_DATA_ARRAY_FLOAT_INTENSITY";

    public final static String EXTRA_DATA_LONG = "org.fe57.atomtag.EXTRA_DATA_LONG";
    public final static String EXTRA_DATA_LONG_2S = "org.fe57.atomtag.EXTRA_DATA_LONG_2S";
    public final static String EXTRA_DATA_LONG_32S = "org.fe57.atomtag.EXTRA_DATA_LONG_32S";
    public final static String EXTRA_DATA_ARRAY_LONG_TIMEMS = "org.fe57.atomtag.EXTRA_DATA_ARRAY_LONG_TIMEMS";
    public final static String EXTRA_DATA_ARRAY_LONG_COUNTS = "org.fe57.atomtag.EXTRA_DATA_ARRAY_LONG_COUNTS";
    public final static String EXTRA_DATA_ARRAY_LONG_COUNTS32 = "org.fe57.atomtag.EXTRA_DATA_ARRAY_LONG_COUNTS32";
    public final static String EXTRA_DATA_ARRAY_STRING_DATETIME = "org.fe57.atomtag.EXTRA_DATA_ARRAY_STRING_DATETIME";
    public final static String EXTRA_DATA_LONG_ARRAY_INDEX = "org.fe57.atomtag.EXTRA_DATA_LONG_ARRAY_INDEX";
    public final static String EXTRA_DATA_LONG_ARRAY_FILLING = "org.fe57.atomtag.EXTRA_DATA_LONG_ARRAY_FILLING";
    public final static String EXTRA_DATA_LONG_BATTERY = "org.fe57.atomtag.EXTRA_DATA_LONG_BATTERY";
    public final static String EXTRA_DATA_LONG_FLAGS = "org.fe57.atomtag.EXTRA_DATA_LONG_FLAGS";
    public final static String EXTRA_DATA_LONG_RSSI = "org.fe57.atomtag.EXTRA_DATA_LONG_RSSI";
    public final static String EXTRA_DATA_LONG_TEMPERATURE = "org.fe57.atomtag.EXTRA_DATA_LONG_TEMPERATURE";
    /**
     * The debug keys carry val2s, val32s_old / 17 and the bug135 countdown.
     */
    public final static String EXTRA_DATA_FLOAT_DEBUG1 = "org.fe57.atomtag.EXTRA_DATA_FLOAT_DEBUG1";
    public final static String EXTRA_DATA_FLOAT_DEBUG2 = "org.fe57.atomtag.EXTRA_DATA_FLOAT_DEBUG2";
    public final static String EXTRA_DATA_FLOAT_DEBUG3 = "org.fe57.atomtag.EXTRA_DATA_FLOAT_DEBUG3";
    // UUIDs

    //measurement charactristic
    public final static UUID UUID_ATOMTAG_MEASUREMENT =
            UUID.fromString(SampleGattAttributes.ATOMTAG_MEASUREMENT);

    //measurement2 charactristic
    public final static UUID UUID_ATOMTAG_MEASUREMENT2 =
            UUID.fromString(SampleGattAttributes.ATOMTAG_MEASUREMENT2);
    //threshold charcteristic
    public final static UUID UUID_ATOMTAG_THRESHOLD1 =
            UUID.fromString(SampleGattAttributes.ATOMTAG_THRESHOLD1);
    //threshold charcteristic
    public final static UUID UUID_ATOMTAG_THRESHOLD2 =
            UUID.fromString(SampleGattAttributes.ATOMTAG_THRESHOLD2);
    //threshold charcteristic
    public final static UUID UUID_ATOMTAG_THRESHOLD3 =
            UUID.fromString(SampleGattAttributes.ATOMTAG_THRESHOLD3);
    //config charactristic
    public final static UUID UUID_ATOMTAG_CONFIG =
            UUID.fromString(SampleGattAttributes.ATOMTAG_CONFIG);
    //calibration charactristic
    public final static UUID UUID_ATOMTAG_CALIBRATION =
            UUID.fromString(SampleGattAttributes.ATOMTAG_CALIBRATION);
    //config2 charcteristic
    public final static UUID UUID_ATOMTAG_CONFIG2 =
            UUID.fromString(SampleGattAttributes.ATOMTAG_CONFIG2);
    //text charcteristic
    public final static UUID UUID_ATOMTAG_TEXT =
            UUID.fromString(SampleGattAttributes.ATOMTAG_TEXT);

    /**
     * Main service holding the measurement, threshold and config characteristics.
     */
    public final static UUID UUID_ATOMTAG_SERVICE =
            UUID.fromString(SampleGattAttributes.ATOMTAG_SERVICE);
    /**
     * Service that holds the firmware revision string.
     */
    public final static UUID UUID_ATOMTAG_DEVICE_INFORMATION_SERVICE =
            UUID.fromString(SampleGattAttributes.ATOMTAG_DEVICE_INFORMATION_SERVICE);
    public final static UUID UUID_ATOMTAG_FIRMWARE_REVISION =
            UUID.fromString(SampleGattAttributes.ATOMTAG_FIRMWARE_REVISION);

    public static final int STATE_DISCONNECTED = 0; //BluetoothProfile.STATE_DISCONNECTED
    public static final int STATE_CONNECTING = 1;//BluetoothProfile.STATE_CONNECTING
    public static final int STATE_CONNECTED = 2;//BluetoothProfile.STATE_CONNECTED
    public static final int STATE_ALARM = 3; //alarm only for UI
    /**
     * Chooses the unit of the connected notification: true shows val32s in μR/h, false shows the
     * intensity with two decimals in μSv/h.
     */
    public boolean notify_in_uRh = false;
}
