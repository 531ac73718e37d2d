/*
 * Bundles a Bluetooth LE operation code, the GATT characteristic it targets and a timestamp as
 * plain public fields.
 */
package org.fe57.atomtag.util;

import android.bluetooth.BluetoothGattCharacteristic;

public class BluetoothLeMessage {
    final public byte OP_READ = 1;
    final public byte OP_WRITE = 2;

    public byte operation;
    public BluetoothGattCharacteristic characteristic;
    public long timestamp;
    /**
     * Static, so one value is shared by every instance; it starts at zero.
     */
    public static long lasttimestamp = 0;

    public BluetoothLeMessage(){

    }
}
