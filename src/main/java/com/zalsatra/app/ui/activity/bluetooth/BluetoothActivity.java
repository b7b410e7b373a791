/*
 * Runs a Bluetooth screen that lists bonded devices and devices found by discovery, with switches
 * for the adapter and for discoverability. onCreate calls initUI before initConfig, since
 * initConfig binds adapters to the list views initUI looks up. A receiver registered on the shared
 * Bluetooth singleton collects found devices, rebroadcasts received bytes and states as "DATA" and
 * "STATE", and drives the spinner, lists and switches. When data is prepared it sets linked, opens
 * the control screen and finishes. Each list refresh also resizes its ListView to fit all rows.
 */
package com.zalsatra.app.ui.activity.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.zalsatra.app.adapter.BluetoothPairedDeviceAdapter;
import com.zalsatra.app.adapter.BluetoothUsableDeviceAdapter;
import com.zalsatra.app.tools.WSHToast;
import com.zendania.xjkb.R;
import com.zendania.xjkb.utils.ShareedPreferencesUtils;
import com.zendania.xjkb.view.MyRelativelayout;

import java.util.ArrayList;
import java.util.List;

import library.EMChat.LogV;
import library.dialog.ProgressHUD;
import library.tools.bluetooth.Bluetooth;

public class BluetoothActivity extends Activity {

	private ProgressHUD hud;
	private ProgressBar usableProgressBar;
	private ListView pairedListView;
	private ListView usableListView;
	/**
	 * Devices found by discovery, shared with usableAdapter and filled by onReceiveDevice.
	 */
	private List<BluetoothDevice> musableDevice;
	private BluetoothUsableDeviceAdapter usableAdapter;
	private BluetoothPairedDeviceAdapter pairedAdapter;
	/**
	 * Bonded devices; a refresh swaps in a new list, so pairedAdapter is rebuilt with it.
	 */
	private List<BluetoothDevice> mpairedDevice;
	private BluetoothDevice device;
	private static final String TAG = BluetoothActivity.class.getSimpleName();
	private Switch enableSwitch, discoverSwitch;
	private TextView nameTextView;
	private SharedPreferences sp;
	/**
	 * Set when data is prepared; onDestroy leaves the receiver registered only while this is true.
	 */
	private boolean linked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth);
		// finish only requests closing; onCreate still goes on to set up views and config.
		if (!Bluetooth.getInstance(this).isSurport()) {
			this.finish();
		}

		initUI();
		initConfig();
	}

	private void initUI() {
		MyRelativelayout allLayout = (MyRelativelayout)findViewById(R.id.mrl_layout);
		allLayout.finish(this);
		allLayout.setText("蓝牙连接");
		allLayout.setBackgroundColor(Color.TRANSPARENT);
		sp = ShareedPreferencesUtils.getSp();
		enableSwitch = (Switch) this.findViewById(R.id.enableSwitchBluetooth);
		// Both switches start checked to match initConfig, which opens Bluetooth and makes the
		// device discoverable.
		enableSwitch.setChecked(true);
		enableSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						LogV.Log(TAG, "isChecked:" + String.valueOf(isChecked));
						// Turning the adapter off hides both lists; turning it on shows them
						// again.
						if (isChecked) {
							Bluetooth.getInstance(BluetoothActivity.this)
									.setEnableBluetooth(true);
							pairedListView.setVisibility(View.VISIBLE);
							usableListView.setVisibility(View.VISIBLE);
						} else {
							Bluetooth.getInstance(BluetoothActivity.this)
									.setEnableBluetooth(false);
							pairedListView.setVisibility(View.GONE);
							usableListView.setVisibility(View.GONE);
						}
					}
				});

		discoverSwitch = (Switch) findViewById(R.id.discoverSwitchBluetooth);
		discoverSwitch.setChecked(true);
		discoverSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						LogV.Log(TAG, "isChecked:" + String.valueOf(isChecked));
						if (isChecked) {
							Bluetooth.getInstance(BluetoothActivity.this)
									.setDiscoverableTime(0);// 0秒一直可以被搜索
						} else {
							Bluetooth.getInstance(BluetoothActivity.this)
									.setDiscoverableTime(-1);// -1 不可以被搜索
						}
					}
				});
		usableProgressBar = (ProgressBar) findViewById(R.id.useableProgressBarBluetooth);// 蓝牙waiting

		pairedListView = (ListView) findViewById(R.id.pairedListViewBluetooth);// 已配对过了的蓝牙
		pairedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Unpairs the tapped device, then drops it from the list the adapter reads, so the
				// row goes without waiting for a bond change.
				Bluetooth.getInstance(BluetoothActivity.this).unPairDevice(
						mpairedDevice.get(position));
				if (mpairedDevice.contains(mpairedDevice.get(position))) {
					mpairedDevice.remove(mpairedDevice.get(position));
				}

				updateListView(pairedAdapter, pairedListView);
			}
		});
		usableListView = (ListView) findViewById(R.id.usableListViewBluetooth);// 可以配对的蓝牙
		usableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The spinner stays until onState reports a failed or completed connection.
				hud.show();
				Bluetooth.getInstance(BluetoothActivity.this).connectDevice(
						musableDevice.get(position));
				// The address is stored under "bluetoothAddress" as soon as the connect is asked,
				// before its result is known.
				ShareedPreferencesUtils.setString(BluetoothActivity.this, "bluetoothAddress", musableDevice.get(position).getAddress());

			}
		});

	}

	
	private void initConfig() {
		// Cancellable, so the user can close the spinner while a connect is pending.
		hud = ProgressHUD.create(this).setStyle(ProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel("正在连接中...").setCancellable(true);

		musableDevice = new ArrayList<BluetoothDevice>();
		mpairedDevice = new ArrayList<BluetoothDevice>();
		// The paired adapter below is built on this returned list, so it must be fetched first.
		mpairedDevice = Bluetooth.getInstance(this).getBondedDevices();

		pairedAdapter = new BluetoothPairedDeviceAdapter(this, mpairedDevice);
		pairedListView.setAdapter(pairedAdapter);
		updateListView(pairedAdapter, pairedListView);

		usableAdapter = new BluetoothUsableDeviceAdapter(this, musableDevice);
		usableListView.setAdapter(usableAdapter);
		updateListView(usableAdapter, usableListView);

		// Opens Bluetooth, sets auto-pairing, starts discovery, makes the device discoverable with
		// time 0, starts the server, then registers the receiver that feeds this screen.
		Bluetooth.getInstance(this).openBluetooth().setIsAutoPare(true)
				.setDiscovery(true).setDiscoverableTime(0).startServer()
				.registerBlueToothReceiver(new Bluetooth.BluetoothReceiverInterface() {

					@Override
					public void onReceiveDevice(BluetoothDevice device) {
						LogV.Log(TAG, "onReceiveDevice:" + device.getName());
						// The contains check keeps one entry per device when discovery reports it
						// again.
						if (!musableDevice.contains(device)) {
							musableDevice.add(device);
						}
						// The adapter refresh and ListView resize are posted to the UI thread,
						// where view changes must run.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								updateListView(usableAdapter, usableListView);
							}
						});
					}

					@Override
					public void onReceiveData(byte[] buffer) {
						LogV.Log(TAG, "onReceiveData" + buffer);
						// Bytes are decoded with the platform default charset. The data stays in
						// this app: only its own receivers get the broadcast.
						Intent dataIntent = new Intent("DATA").setPackage(getPackageName());
						dataIntent.putExtra("DATA",
								new String(buffer));
						BluetoothActivity.this.sendBroadcast(dataIntent);
					}

					@Override
					public void onState(Bluetooth.State state, Object... args) {
						LogV.Log(TAG, "onState:" + state.toString());

						// Every state is broadcast before this screen reacts to it.
						Intent intent = new Intent("STATE");
						intent.putExtra("STATE", state);
						BluetoothActivity.this.sendBroadcast(intent);

						if (state == Bluetooth.State.STATE_CONNECT_FAILED) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									hud.dismiss();
								}
							});
							WSHToast.ShowAtUiThread(BluetoothActivity.this,
									"连接失败", WSHToast.Duraction.LONG);
						} else if (state == Bluetooth.State.STATE_CONNECTED) {
							BluetoothDevice device = null;
							// The connected device comes as the first extra argument; without it
							// the spinner still closes and the list is redrawn.
							if (args.length > 0)
								device = (BluetoothDevice) args[0];
							if (device != null && !mpairedDevice.contains(device)) {
								mpairedDevice.add(device);
							}
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									hud.dismiss();
									updateListView(pairedAdapter,
											pairedListView);
								}
							});
						} else if (state == Bluetooth.State.DATA_PREPARED) {
							// Data ready: opens the control screen and closes this one. The
							// receiver stays, as it feeds the control screen's DATA and STATE.
							linked = true;
							WSHToast.ShowAtUiThread(BluetoothActivity.this,
									"连接成功");
							startActivity(new Intent(BluetoothActivity.this,BluetoothControlActivity.class));
							finish();
						} else if (state == Bluetooth.State.STATE_SCAN_END) {
							// The progress bar is shown from scan start until scan end.
							usableProgressBar.setVisibility(View.GONE);
						} else if (state == Bluetooth.State.STATE_SCAN_BEGIN) {
							usableProgressBar.setVisibility(View.VISIBLE);
						} else if (state == Bluetooth.State.STATE_ON) {
							// Keeps the switch in step with the adapter; setChecked fires the
							// listener, which calls setEnableBluetooth with the same state.
							enableSwitch.setChecked(true);
						} else if (state == Bluetooth.State.STATE_OFF) {
							enableSwitch.setChecked(false);
						}

					}
				});
	}

	/**
	 * Only the refresh button is handled: it empties found devices, restarts discovery and reloads
	 * the bonded list.
	 */
	public void onBluetoothClick(View v) {
		switch (v.getId()) {
		case R.id.refressBTBlurtooth:
			musableDevice.clear();
			updateListView(usableAdapter, usableListView);
			Bluetooth.getInstance(this).setDiscovery(true);
			mpairedDevice = Bluetooth.getInstance(this).getBondedDevices();
			// the adapter must show the newly fetched list
			pairedAdapter = new BluetoothPairedDeviceAdapter(this, mpairedDevice);
			pairedListView.setAdapter(pairedAdapter);
			updateListView(pairedAdapter, pairedListView);
			break;
		}
	}

	/**
	 * Every device-list change goes through here so the ListView height follows its row count.
	 */
	private void updateListView(BaseAdapter adapter, ListView listView) {
		adapter.notifyDataSetChanged();
		getTotalHeightofListView(listView);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogV.Log(TAG, "onDestroy");
		try {
			// Closed without a link: the receiver goes, so the singleton does not call this screen.
			if (!linked) {
				Bluetooth.getInstance(this).registerBlueToothReceiver(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sets the ListView height to the sum of its row heights plus the dividers between them, so
	 * every row shows at once. Three rows of 40 px with a 2 px divider give 40 × 3 + 2 × 2 = 124
	 * px. With no rows the result is minus one divider height.
	 */
	public static void getTotalHeightofListView(ListView listView) { 
        ListAdapter mAdapter = listView.getAdapter();    
        if (mAdapter == null) { 
            return; 
        } 
        int totalHeight = 0; 
        for (int i = 0; i < mAdapter.getCount(); i++) { 
            // Each row is built anew from the adapter, outside the list, only to be measured.
            View mView = mAdapter.getView(i, null, listView); 
            // A marquee row cannot be measured without layout params.
            mView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            try { 
                // UNSPECIFIED with size 0 lets each row take its natural height.
                mView.measure( 
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); 
            } catch (Exception e) { 
                e.printStackTrace(); 
            } 
            totalHeight += mView.getMeasuredHeight(); 
        }        
        ViewGroup.LayoutParams params = listView.getLayoutParams();     
        // One divider fewer than rows, since dividers sit only between rows.
        params.height = totalHeight + (listView.getDividerHeight() * (mAdapter.getCount() - 1));  
        listView.setLayoutParams(params); 
        listView.requestLayout(); 
    }  

}
