/*
 * Settings screen that binds to BluetoothLeService for its whole lifetime and turns button taps
 * into fixed byte frames passed to the service's config write methods. onCreate binds and
 * onDestroy unbinds, and the connection callbacks set and clear the service field that every
 * handler reads. Most handlers pass an 8-byte frame to writeConfigCharacteristic, while the two
 * calibration handlers pass 17-byte frames to writeConfig2Characteristic. The alarm-level handler
 * opens a dialog instead, then sends the parsed number to the on-screen label, the service and
 * shared preferences.
 */
package org.fe57.atomtag;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class ActivitySettings extends Activity {
	/**
	 * Null until onServiceConnected runs, and null again after onServiceDisconnected; the handlers
	 * read it with no null check, so they rely on the binding having completed.
	 */
	private BluetoothLeService mBluetoothLeService;
	private TextView mAlarmLevelView;
	/**
	 * The binder is cast to BluetoothLeService.LocalBinder, so the service must hand back that
	 * binder type or the cast throws ClassCastException.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
		}
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		mAlarmLevelView = findViewById(R.id.textViewL1);
		// BIND_AUTO_CREATE creates the service if needed; the connection callback arrives later,
		// not before this method returns.
		bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the bindService call in onCreate and must pass the same ServiceConnection
		// instance.
		unbindService(mServiceConnection);
	}
	/**
	 * Every handler below follows one pattern: build a fixed frame and write it only when
	 * getConnectionState() returns STATE_CONNECTED. In any other state the tap is dropped
	 * silently, with no retry or message.
	 */
	public void onClickNoBeeps(View v) {
		// Frames for writeConfigCharacteristic are 8 bytes long; here every byte after the first
		// is zero.
		byte[] b =new byte[] {(byte)0xAA,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
		if (mBluetoothLeService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
			mBluetoothLeService.writeConfigCharacteristic(b);
		}
	}
	public void onClickLongBeeps(View v) {
	}
	public void onClickFindMe(View v) {
		// Same bytes as onClickNoBeeps; onClickFindMe2 and onClickFindMe3 change only the second
		// byte, to 0x01 and 0x02.
		byte[] b =new byte[] {(byte)0xAA,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
		if (mBluetoothLeService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
			mBluetoothLeService.writeConfigCharacteristic(b);
		}
	}
	public void onClickFindMe2(View v) {
		byte[] b =new byte[] {(byte)0xAA,0x01,0x00,0x00,0x00,0x00,0x00,0x00};
		if (mBluetoothLeService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
			mBluetoothLeService.writeConfigCharacteristic(b);
		}
	}
	public void onClickFindMe3(View v) {
		byte[] b =new byte[] {(byte)0xAA,0x02,0x00,0x00,0x00,0x00,0x00,0x00};
		if (mBluetoothLeService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
			mBluetoothLeService.writeConfigCharacteristic(b);
		}
	}
	/**
	 * This handler and the next three differ only in the first byte, 0x04 through 0x07 in order.
	 */
	public void onClick1ms(View v) {
		byte[] b =new byte[] {(byte)0x04,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
		if (mBluetoothLeService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
			mBluetoothLeService.writeConfigCharacteristic(b);
		}
	}
	public void onClick20ms(View v) {
		byte[] b =new byte[] {(byte)0x05,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
		if (mBluetoothLeService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
			mBluetoothLeService.writeConfigCharacteristic(b);
		}
	}
	public void onClick1ms_vibro(View v) {
		byte[] b =new byte[] {(byte)0x06,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
		if (mBluetoothLeService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
			mBluetoothLeService.writeConfigCharacteristic(b);
		}
	}
	public void onClick20ms_vibro(View v) {
		byte[] b =new byte[] {(byte)0x07,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
		if (mBluetoothLeService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
			mBluetoothLeService.writeConfigCharacteristic(b);
		}
	}
	public void onClickNoTicks(View v) {
		byte[] b =new byte[] {(byte)0x08,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
		if (mBluetoothLeService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
			mBluetoothLeService.writeConfigCharacteristic(b);
		}
	}
	public void onClickMuteAll(View v) {
		byte[] b =new byte[] {(byte)0x0a,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
		if (mBluetoothLeService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
			mBluetoothLeService.writeConfigCharacteristic(b);
		}
	}
	public void onClickUnMute(View v) {
		byte[] b =new byte[] {(byte)0x10,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
		if (mBluetoothLeService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
			mBluetoothLeService.writeConfigCharacteristic(b);
		}
	}
	public void onClickMuteAlarm(View v) {
		byte[] b =new byte[] {(byte)0x13,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
		if (mBluetoothLeService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
			mBluetoothLeService.writeConfigCharacteristic(b);
		}
	}
	public void onClickUnMuteAlarm(View v) {
		byte[] b =new byte[] {(byte)0x14,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
		if (mBluetoothLeService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
			mBluetoothLeService.writeConfigCharacteristic(b);
		}
	}
	public void onClick1k20ms(View v) {
		// Unlike the frames above, this one carries nonzero bytes after the first while keeping
		// the 8-byte length.
		byte[] b =new byte[] {(byte)0x01,0x14,0x00,(byte)0xe8,0x03,0x00,0x00,0x00};
		if (mBluetoothLeService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
			mBluetoothLeService.writeConfigCharacteristic(b);
		}
	}
	public void onClickCalibrate23C(View v) {
		// Calibration frames are 17 bytes and go to writeConfig2Characteristic rather than
		// writeConfigCharacteristic.
		byte[] b =new byte[] {(byte)0xcb,(byte)0xac,(byte)0xce,0x00,0x00,0x17,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
		if (mBluetoothLeService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
			mBluetoothLeService.writeConfig2Characteristic(b);
		}
	}
	public void onClickCalibrate23C_commit(View v) {
		// A second 17-byte frame on the same characteristic; nothing here checks that
		// onClickCalibrate23C ran first, so the order of the two taps rests with the user.
		byte[] b =new byte[] {(byte)0xca,0x57,(byte)0xfe,(byte)0xac,(byte)0xce,(byte)0xd0,(byte)0xca,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
		if (mBluetoothLeService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
			mBluetoothLeService.writeConfig2Characteristic(b);
		}
	}
	public void onClickAlarmLevel(View v) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Alarm level ");
		alert.setMessage("Enter the level in μR/h:");

		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				// Fallback when parsing fails: empty text or "abc" throws NumberFormatException,
				// the message goes to standard output and 30 is used. "-5" parses and is kept,
				// since no range check follows.
				int intvalue = 30;
				try {
				    intvalue = Integer.parseInt(value);
				} catch (NumberFormatException nfe) {
				    System.out.println("Could not parse " + nfe);
				}
				// Label, service and preferences all receive the same value, in this order.
				mAlarmLevelView.setText("Alarm level: "+String.valueOf(intvalue));
				mBluetoothLeService.setILevel1(intvalue);
				// Private preferences file "AtomTag Preferences", key "Alarm Level"; any reader
				// must use both names exactly.
				SharedPreferences settings = getSharedPreferences("AtomTag Preferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefEditor = settings.edit();
		        prefEditor.putInt("Alarm Level", intvalue);
		        // commit writes synchronously on the UI thread.
		        prefEditor.commit();
			}
		});

		alert.setNegativeButton("Cancel",
		  new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    }
		  });

		// show returns at once; the Ok listener runs later, on the user's tap.
		alert.show();
		
		
	}
	
}
