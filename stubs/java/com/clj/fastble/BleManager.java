/*
 * Stand-in for FastBle (com.clj.fastble), the BLE library of the door opener, which no package
 * registry serves. The door devices are not rebuilt: this works through Android's own BLE API
 * (BluetoothAdapter, connectGatt, discoverServices, writeCharacteristic), so the host's Bluetooth
 * plays the device. Only the members the app calls; callbacks run on the main thread.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Connects through Android's own GATT API, counts a device as connected once its services are
 * discovered, and keeps it by address until it disconnects. Each write sends the whole array as
 * one characteristic write and reports success as packet 1 of 1, unlike FastBle, which by default
 * splits data longer than 20 bytes into several packets. The connect timeout, the retries and the
 * write timeout are delayed posts on the main thread.
 */
public class BleManager {

	private static final String TAG = "FastBle";
	private static final BleManager INSTANCE = new BleManager();

	private Application context;
	private boolean log;
	private int reConnectCount;
	private long reConnectInterval;
	private long connectOverTime = 10000;
	private long operateTimeout = 5000;
	private final Handler main = new Handler(Looper.getMainLooper());
	/** Connected devices by address. */
	private final Map<String, BluetoothGatt> gatts = new HashMap<>();
	/** The write waiting for its answer, by address. */
	private final Map<String, BleWriteCallback> writes = new HashMap<>();

	public static BleManager getInstance() {
		return INSTANCE;
	}

	public void init(Application app) {
		context = app;
	}

	public BleManager enableLog(boolean enable) {
		log = enable;
		return this;
	}

	/** Failed connections are tried again count times, interval ms apart. */
	public BleManager setReConnectCount(int count, long interval) {
		reConnectCount = count;
		reConnectInterval = interval;
		return this;
	}

	public BleManager setConnectOverTime(long time) {
		connectOverTime = time;
		return this;
	}

	public BleManager setOperateTimeout(int timeout) {
		operateTimeout = timeout;
		return this;
	}

	/** Connects to the device at mac and discovers its services. */
	public BluetoothGatt connect(String mac, BleGattCallback callback) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			fail(callback, null, "Bluetooth not enable!");
			return null;
		}
		if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
			fail(callback, null, "not a Bluetooth address: " + mac);
			return null;
		}
		callback.onStartConnect();
		return connect(new BleDevice(adapter.getRemoteDevice(mac)), callback, reConnectCount);
	}

	private BluetoothGatt connect(final BleDevice device, final BleGattCallback callback, final int retries) {
		final boolean[] done = new boolean[1];
		final BluetoothGatt gatt = device.getDevice().connectGatt(context, false, new BluetoothGattCallback() {
			private boolean connected;

			@Override
			public void onConnectionStateChange(final BluetoothGatt gatt, final int status, int newState) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					gatt.discoverServices();
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED && connected) {
					connected = false;
					final boolean active = !gatts.containsKey(device.getMac());
					gatts.remove(device.getMac());
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onDisConnected(active, device, gatt, status);
						}
					});
				}
			}

			@Override
			public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
				done[0] = true;
				connected = true;
				gatts.put(device.getMac(), gatt);
				print("connected " + device.getMac());
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.onConnectSuccess(device, gatt, status);
					}
				});
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
				BleWriteCallback write = writes.remove(device.getMac());
				if (write != null) {
					answer(write, status == BluetoothGatt.GATT_SUCCESS ? characteristic.getValue() : null, "write failed: " + status);
				}
			}
		});
		// 超时没连上：断开，重连或报失败
		main.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (done[0]) {
					return;
				}
				if (gatt != null) {
					gatt.disconnect();
					gatt.close();
				}
				if (retries > 0) {
					main.postDelayed(new Runnable() {
						@Override
						public void run() {
							connect(device, callback, retries - 1);
						}
					}, reConnectInterval);
				} else {
					fail(callback, device, "Timeout Exception Occurred!");
				}
			}
		}, connectOverTime);
		return gatt;
	}

	/** Writes data to one characteristic of a connected device (one packet). */
	public void write(BleDevice bleDevice, String uuid_service, String uuid_write, byte[] data, final BleWriteCallback callback) {
		final String mac = bleDevice.getMac();
		BluetoothGatt gatt = gatts.get(mac);
		BluetoothGattService service = gatt == null ? null : gatt.getService(UUID.fromString(uuid_service));
		BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(UUID.fromString(uuid_write));
		if (data == null || characteristic == null) {
			answer(callback, null, "this characteristic not support write!");
			return;
		}
		characteristic.setValue(data);
		writes.put(mac, callback);
		if (!gatt.writeCharacteristic(characteristic)) {
			writes.remove(mac);
			answer(callback, null, "gatt writeCharacteristic fail");
			return;
		}
		main.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (writes.get(mac) == callback) {
					writes.remove(mac);
					callback.onWriteFailure(new BleException("Timeout Exception Occurred!"));
				}
			}
		}, operateTimeout);
	}

	public void disconnectAllDevice() {
		List<BluetoothGatt> all = new ArrayList<>(gatts.values());
		gatts.clear();
		for (BluetoothGatt gatt : all) {
			gatt.disconnect();
			gatt.close();
		}
	}

	private void fail(final BleGattCallback callback, final BleDevice device, final String why) {
		print(why);
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.onConnectFail(device, new BleException(why));
			}
		});
	}

	private void answer(final BleWriteCallback callback, final byte[] written, final String why) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (written != null) {
					callback.onWriteSuccess(1, 1, written);
				} else {
					callback.onWriteFailure(new BleException(why));
				}
			}
		});
	}

	private void print(String s) {
		if (log) {
			Log.i(TAG, s);
		}
	}
}
