/*
 * Stand-in for FastBle (com.clj.fastble), the BLE library of the door opener, which no package
 * registry serves. A remote BLE device, known by its address.
 */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {

	private final BluetoothDevice device;

	public BleDevice(BluetoothDevice device) {
		this.device = device;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public String getMac() {
		return device.getAddress();
	}
}
