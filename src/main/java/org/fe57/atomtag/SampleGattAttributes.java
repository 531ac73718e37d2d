/*
 * Holds string forms of the GATT UUIDs used to talk to the tag.
 */
package org.fe57.atomtag;

/**
 * GATT attribute UUIDs of the AtomTag. The standard Bluetooth ones carry their assigned 16-bit
 * numbers; the tag's own service and characteristics share one 128-bit base.
 */
public class SampleGattAttributes {
    /**
     * The service and its characteristics differ only in the last four digits of the first group:
     * 0000 for the service, 0001 to 0009 for the characteristics. The other digits make up the
     * shared base.
     */
    public static final String ATOMTAG_SERVICE = "fe570000-a70e-4a67-b1e5-5eafc0de0000";
    public static final String ATOMTAG_MEASUREMENT = "fe570001-a70e-4a67-b1e5-5eafc0de0000";
    public static final String ATOMTAG_MEASUREMENT2 = "fe570002-a70e-4a67-b1e5-5eafc0de0000";
    public static final String ATOMTAG_THRESHOLD1 = "fe570003-a70e-4a67-b1e5-5eafc0de0000";
    public static final String ATOMTAG_THRESHOLD2 = "fe570004-a70e-4a67-b1e5-5eafc0de0000";
    public static final String ATOMTAG_THRESHOLD3 = "fe570005-a70e-4a67-b1e5-5eafc0de0000";
    public static final String ATOMTAG_CONFIG = "fe570006-a70e-4a67-b1e5-5eafc0de0000";
    public static final String ATOMTAG_CONFIG2 = "fe570007-a70e-4a67-b1e5-5eafc0de0000";
    public static final String ATOMTAG_CALIBRATION = "fe570008-a70e-4a67-b1e5-5eafc0de0000";
    public static final String ATOMTAG_TEXT = "fe570009-a70e-4a67-b1e5-5eafc0de0000";

    /**
     * These use the Bluetooth SIG base UUID with the assigned numbers 0x180A (Device Information
     * service), 0x2A26 (Firmware Revision String) and 0x2902 (Client Characteristic Configuration
     * descriptor).
     */
    public static final String ATOMTAG_DEVICE_INFORMATION_SERVICE = "0000180a-0000-1000-8000-00805f9b34fb";
    public static final String ATOMTAG_FIRMWARE_REVISION = "00002a26-0000-1000-8000-00805f9b34fb";
    /**
     * This one is a descriptor, not a characteristic; a client writes it to turn notifications or
     * indications on.
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
