/*
 * A Bluetooth picker whose list is the very list object held by bluetoothservice.mDevicesArray, so
 * the index it returns points into the data the service reads. onCreate clears that list, fills it
 * with bonded devices and registers a receiver. The Scan button starts discovery; the receiver
 * adds each newly found unbonded device once, and when discovery ends it restores the title and
 * the button. The static deviceListActivity reference lets bluetoothservice close the picker
 * through setFoxMsg, and onDestroy clears it again.
 */
package com.fenrovio.fox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Set;

/**
 * Bluetooth device picker started by bluetoothservice.startDiscovery. It fills
 * bluetoothservice.mDevicesArray with "name\naddress" for the paired devices and for the devices
 * found by a scan, and returns RESULT_OK with EXTRA_DEVICE_ADDRESS = the index of the chosen entry
 * (a decimal string). Back returns RESULT_CANCELED.
 */
@SuppressLint("MissingPermission")
public class DeviceListActivity extends Activity
{
	private static final String TAG = "DeviceListActivity";

	/**
	 * For example, picking the third entry puts "2" here.
	 */
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	/**
	 * Result of a close asked by setFoxMsg (an incoming connection was accepted): it is neither a
	 * choice nor a cancel, so bluetoothservice leaves its state as the connection set it.
	 */
	private static final int RESULT_INCOMING_CONNECTION = RESULT_FIRST_USER;

	/** The open picker, or null. */
	public static DeviceListActivity deviceListActivity = null;

	/**
	 * Null on devices with no Bluetooth; every use checks for this.
	 */
	private BluetoothAdapter mBtAdapter = null;
	/**
	 * Shared with bluetoothservice, and the adapter wraps it directly, so each change needs
	 * notifyDataSetChanged.
	 */
	private ArrayList<String> mDevices;
	private ArrayAdapter<String> mDevicesAdapter;
	private TextView mEmptyView;
	private Button mScanButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set first so that bluetoothservice can reach the picker as soon as it exists.
		deviceListActivity = this;
		// Back, or any close without a choice, returns this result.
		setResult(Activity.RESULT_CANCELED);
		setTitle(R.string.select_device);

		mDevices = bluetoothservice.getInstance().mDevicesArray;
		// Clearing the list restarts the indices at 0 and drops entries from an earlier pick.
		mDevices.clear();

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		ListView listView = new ListView(this);
		mDevicesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mDevices);
		listView.setAdapter(mDevicesAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stops a scan that is still running before the picker closes.
				if (mBtAdapter != null)
					mBtAdapter.cancelDiscovery();
				Log.d(TAG, "selected " + position + ": " + mDevices.get(position));
				Intent intent = new Intent();
				intent.putExtra(EXTRA_DEVICE_ADDRESS, Integer.toString(position));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		// Height 0 with weight 1 gives the list the space left over by the text and the button.
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

		mEmptyView = new TextView(this);
		mEmptyView.setText(R.string.none_paired);
		layout.addView(mEmptyView);
		// The text shows while the list is empty; it reads none_paired, then none_found after an
		// empty scan.
		listView.setEmptyView(mEmptyView);

		mScanButton = new Button(this);
		mScanButton.setText(R.string.button_scan);
		mScanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDiscovery();
				// The button stays hidden until ACTION_DISCOVERY_FINISHED shows it again.
				v.setVisibility(View.GONE);
			}
		});
		layout.addView(mScanButton);

		setContentView(layout);

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Registered in onCreate and unregistered in onDestroy.
		registerReceiver(mReceiver, filter);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBtAdapter != null)
		{
			Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
			if (pairedDevices != null)
			{
				for (BluetoothDevice device : pairedDevices)
					mDevices.add(device.getName() + "\n" + device.getAddress());
			}
		}
		mDevicesAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops a scan if the picker closes in the middle of one.
		if (mBtAdapter != null)
			mBtAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
		// Only clears the reference if it still points here, so a newer picker stays reachable.
		if (deviceListActivity == this)
			deviceListActivity = null;
	}

	/**
	 * Called from a background thread of bluetoothservice. MESSAGE_STOP_DEVICELISTACTIVITY closes
	 * the picker.
	 */
	public void setFoxMsg(int msg)
	{
		if (msg == bluetoothservice.MESSAGE_STOP_DEVICELISTACTIVITY)
		{
			// setResult and finish must run on the UI thread, and this is called from a worker
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setResult(RESULT_INCOMING_CONNECTION);
					finish();
				}
			});
		}
	}

	private void doDiscovery()
	{
		if (mBtAdapter == null)
			return;
		setTitle(R.string.scanning);
		// A scan that is running is cancelled and started again.
		if (mBtAdapter.isDiscovering())
			mBtAdapter.cancelDiscovery();
		mBtAdapter.startDiscovery();
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action))
			{
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices are skipped because onCreate already listed them.
				if (device == null || device.getBondState() == BluetoothDevice.BOND_BONDED)
					return;
				String entry = device.getName() + "\n" + device.getAddress();
				// ACTION_FOUND can repeat for the same device, so the same entry is added only
				// once.
				if (!mDevices.contains(entry))
				{
					mDevices.add(entry);
					mDevicesAdapter.notifyDataSetChanged();
				}
			}
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
			{
				setTitle(R.string.select_device);
				// The text changes only when the list is still empty at the end of the scan.
				if (mDevices.isEmpty())
					mEmptyView.setText(R.string.none_found);
				mScanButton.setVisibility(View.VISIBLE);
			}
		}
	};
}
