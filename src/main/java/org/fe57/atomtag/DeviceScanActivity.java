/*
 * Runs the start screen. Once BluetoothLeService is bound and initialized, it starts an LE scan
 * limited to the AtomTag service UUID. The scan callback hands the first device reported to the
 * service's connect and stops the scan, and from then on the service holds the link. Broadcasts
 * from the service drive the display: each ACTION_DATA_AVAILABLE is copied onto the gauges along
 * with the service's three alarm levels, and every broadcast refreshes the queue view. The
 * receiver is registered before binding and returns early until the service is connected.
 * onDestroy undoes the registration, the scan and the binding in turn.
 */
package org.fe57.atomtag;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import java.util.UUID;

/**
 * Start screen: binds BluetoothLeService, scans for a tag that advertises the AtomTag service
 * and connects to the first one found. Each measurement the service broadcasts is shown on the
 * gauges, and buttons open the settings screens.
 */
public class DeviceScanActivity extends Activity {
    private final static String TAG = DeviceScanActivity.class.getSimpleName();

    private BluetoothLeService mBluetoothLeService;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning = false;
    private AnalogView mAnalogView;
    private BatteryView mBatteryView;
    private AntennaView mAntennaView;
    private QueueView mQueueView;
    private ShapeView mShapeView;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // If initialize fails the screen closes before the adapter is fetched or a scan
            // starts, so mScanning stays false.
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
                return;
            }
            mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            // mScanning records whether the scan actually started; if startLeScan returns false,
            // the callback drops any result it might still get.
            mScanning = mBluetoothAdapter.startLeScan(new UUID[]{BluetoothLeService.UUID_ATOMTAG_SERVICE}, mLeScanCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the reference makes the receiver ignore later broadcasts instead of reading
            // a service that is gone.
            mBluetoothLeService = null;
        }
    };

    // Only the first tag found is taken: a second connect() would close the first link.
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Results can keep arriving after stopLeScan; the flag makes the first one win and
            // turns every later one into a no-op.
            if (!mScanning) return;
            mScanning = false;
            mBluetoothAdapter.stopLeScan(this);
            mBluetoothLeService.connect(device.getAddress());
        }
    };

    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive between registerReceiver in onCreate and the service
            // connection; those are skipped.
            if (mBluetoothLeService == null) return;
            if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(intent.getAction())) {
                // Levels are in uSv/h and -1 until read; the gauge is in uR/h and hides a 0 marker.
                float level1 = mBluetoothLeService.getILevel1();
                float level2 = mBluetoothLeService.getILevel2();
                float level3 = mBluetoothLeService.getILevel3();
                mAnalogView.setValue(intent.getLongExtra(BluetoothLeService.EXTRA_DATA_LONG_32S, 0));
                // A level of 0.5 uSv/h gives a marker of 57 uR/h; a level still at -1 is clamped
                // to 0.
                mAnalogView.setMarker1(Math.max(level1, 0) * 114);
                mAnalogView.setMarker2(Math.max(level2, 0) * 114);
                mAnalogView.setMarker3(Math.max(level3, 0) * 114);
                mAnalogView.setUnits(getString(R.string.label_urh));
                mBatteryView.showBattery((int) intent.getLongExtra(BluetoothLeService.EXTRA_DATA_LONG_BATTERY, -1), false);
                // -100 dBm shows no bars and -50 dBm all of them; -120, not read yet, crosses them out.
                mAntennaView.showAntenna(2 * ((int) intent.getLongExtra(BluetoothLeService.EXTRA_DATA_LONG_RSSI, -120) + 100));
                // Asks for a fresh signal reading, so the antenna follows the link in later
                // measurements rather than only the first.
                mBluetoothLeService.readRSSI();
                // Unlike the markers, the shape receives the three levels unconverted, in uSv/h.
                mShapeView.showShape(intent.getFloatArrayExtra(BluetoothLeService.EXTRA_DATA_ARRAY_FLOAT_INTENSITY),
                        intent.getLongArrayExtra(BluetoothLeService.EXTRA_DATA_ARRAY_LONG_TIMEMS),
                        (int) intent.getLongExtra(BluetoothLeService.EXTRA_DATA_LONG_ARRAY_INDEX, 0),
                        (int) intent.getLongExtra(BluetoothLeService.EXTRA_DATA_LONG_ARRAY_FILLING, 0),
                        1, level1, level2, level3, false);
            }
            // Runs for ACTION_QUEUE_CHANGED as well as for data, so the bar tracks pending GATT
            // operations between measurements.
            mQueueView.showQueue(mBluetoothLeService.queue.size(), false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mAnalogView = findViewById(R.id.analog_area);
        mBatteryView = findViewById(R.id.battery_area);
        mAntennaView = findViewById(R.id.antenna_area);
        mQueueView = findViewById(R.id.queue_area);
        mShapeView = findViewById(R.id.shape_area);
        IntentFilter filter = new IntentFilter(BluetoothLeService.ACTION_DATA_AVAILABLE);
        filter.addAction(BluetoothLeService.ACTION_QUEUE_CHANGED);
        registerReceiver(mUpdateReceiver, filter);
        bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Each of these three handlers starts its screen on top of this one and passes no extras.
     */
    public void onClickSettings(View v) {
        startActivity(new Intent(this, ActivitySettings.class));
    }

    public void onClickLevels(View v) {
        startActivity(new Intent(this, TabLevels.class));
    }

    public void onClickConfig(View v) {
        startActivity(new Intent(this, TabSettings.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is removed first so no late broadcast touches views of a finished screen.
        unregisterReceiver(mUpdateReceiver);
        // stopLeScan is called only if the scan is still running, meaning no tag has answered yet.
        if (mScanning) mBluetoothAdapter.stopLeScan(mLeScanCallback);
        unbindService(mServiceConnection);
    }
}
