/*
 * Stand-in for FastBle (com.clj.fastble), the BLE library of the door opener, which no package
 * registry serves. What a write reports, on the main thread.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

	/** current and total count the packets (one here). */
	public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

	public abstract void onWriteFailure(BleException exception);
}
