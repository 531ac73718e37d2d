package org.fe57.atomtag;

import static org.robolectric.Shadows.shadowOf;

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
import android.os.Handler;
import android.os.Looper;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;

/**
 * Stand-in for the AtomTag itself, a BLE device that cannot be had here: it plays the tag over
 * Robolectric's Bluetooth shadows. It answers the scan, serves the tag's service and the
 * device-information service with the values it is given, reports its link to the
 * BluetoothManager shadow, keeps what the app writes, and sends measurement frames.
 * Every callback reaches the app later on the main looper, as a phone's stack delivers it, not
 * nested inside the call that caused it.
 */
public class StandInTag {
    private final String address;
    private final BluetoothManager manager;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothGattService tagService =
            new BluetoothGattService(BluetoothLeService.UUID_ATOMTAG_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattService informationService =
            new BluetoothGattService(BluetoothLeService.UUID_ATOMTAG_DEVICE_INFORMATION_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic measurement;
    private final Map<UUID, byte[]> written = new HashMap<UUID, byte[]>();
    private BluetoothGatt gatt;
    private Forwarder forwarder;
    private int rssi;

    /**
     * Thresholds are 10 bytes each: DLevel and ILevel as little-endian floats, a spare byte and
     * the level config byte.
     */
    public StandInTag(String address, int rssi, byte[] config, byte[] threshold1, byte[] threshold2,
                      byte[] threshold3, String firmwareRevision) {
        this.address = address;
        this.rssi = rssi;
        Context context = RuntimeEnvironment.getApplication();
        manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager.getAdapter();
        device = adapter.getRemoteDevice(address);
        measurement = characteristic(tagService, BluetoothLeService.UUID_ATOMTAG_MEASUREMENT, null,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        measurement.addDescriptor(new BluetoothGattDescriptor(
                UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG), BluetoothGattDescriptor.PERMISSION_WRITE));
        int readWrite = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE;
        characteristic(tagService, BluetoothLeService.UUID_ATOMTAG_CONFIG, config, readWrite);
        characteristic(tagService, BluetoothLeService.UUID_ATOMTAG_CONFIG2, null, BluetoothGattCharacteristic.PROPERTY_WRITE);
        characteristic(tagService, BluetoothLeService.UUID_ATOMTAG_THRESHOLD1, threshold1, readWrite);
        characteristic(tagService, BluetoothLeService.UUID_ATOMTAG_THRESHOLD2, threshold2, readWrite);
        characteristic(tagService, BluetoothLeService.UUID_ATOMTAG_THRESHOLD3, threshold3, readWrite);
        characteristic(informationService, BluetoothLeService.UUID_ATOMTAG_FIRMWARE_REVISION,
                firmwareRevision == null ? null : firmwareRevision.getBytes(), BluetoothGattCharacteristic.PROPERTY_READ);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, byte[] value, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.setValue(value);
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /** Advertises to every scan in progress; false when nobody scans. */
    public boolean answerScan() {
        byte[] record = advertisingRecord(BluetoothLeService.UUID_ATOMTAG_SERVICE);
        boolean heard = false;
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, rssi, record);
            heard = true;
        }
        return heard;
    }

    /** Flags, then the complete list of 128-bit service UUIDs, as a tag advertises them. */
    private static byte[] advertisingRecord(UUID service) {
        ByteBuffer record = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
        record.put((byte) 2).put((byte) 0x01).put((byte) 0x06);
        record.put((byte) 17).put((byte) 0x07);
        record.putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
        return record.array();
    }

    /** The app made a GATT client for this tag: take it over and finish connecting later. */
    private void accept(BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        forwarder = new Forwarder(shadow.getGattCallback());
        shadow.setGattCallback(forwarder);
        shadow.addDiscoverableService(tagService);
        shadow.addDiscoverableService(informationService);
        shadow.allowCharacteristicNotification(measurement);
        shadow.setRssi(rssi);
        gatt = newGatt;
        main.post(() -> shadow.notifyConnection(address));
    }

    /** The tag goes out of range. */
    public void drop() {
        shadowOf(gatt).notifyDisconnection(address);
    }

    /** Sends one measurement notification with the given payload. */
    public void send(final byte[] payload) {
        final BluetoothGattCallback app = forwarder.app;
        main.post(() -> {
            measurement.setValue(payload);
            app.onCharacteristicChanged(gatt, measurement);
        });
    }

    /**
     * The 13-byte measurement frame, little-endian: flags, dose float, intensity float, 16-bit
     * 2-second value, battery, temperature.
     */
    public static byte[] frame(int flags, float dose, float intensity, int twoSeconds, int battery, int temperature) {
        return ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) flags).putFloat(dose).putFloat(intensity).putShort((short) twoSeconds)
                .put((byte) battery).put((byte) temperature).array();
    }

    /** A 10-byte threshold value in the layout the tag keeps. */
    public static byte[] threshold(float dose, float intensity, int config) {
        return ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN)
                .putFloat(dose).putFloat(intensity).put((byte) 0).put((byte) config).array();
    }

    /** The last value the app wrote to a characteristic, or null if none. */
    public byte[] lastWritten(UUID characteristic) {
        return written.get(characteristic);
    }

    /** Keeps the link state and the writes, and hands each event to the app later. */
    private class Forwarder extends BluetoothGattCallback {
        final BluetoothGattCallback app;

        Forwarder(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
            } else {
                // The shadow cannot forget one device; this tag is the only one it holds.
                ShadowBluetoothManager.reset();
            }
            main.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            main.post(() -> app.onCharacteristicRead(g, c, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            written.put(c.getUuid(), c.getValue().clone());
            main.post(() -> app.onCharacteristicWrite(g, c, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            main.post(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            main.post(() -> app.onReadRemoteRssi(g, value, status));
        }
    }
}
