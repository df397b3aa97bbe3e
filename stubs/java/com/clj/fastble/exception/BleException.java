/*
 * Stand-in for FastBle (com.clj.fastble), the BLE library of the door opener, which no package
 * registry serves. A failure of a connection or an operation, with a description.
 */
package com.clj.fastble.exception;

public class BleException {

	private final String description;

	public BleException(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return "BleException { description=" + description + " }";
	}
}
