package com.id.shared.app;

import org.apache.commons.codec.binary.Hex;

/**
 * Binary value of a result item; its text form is the bytes in hex, two characters a byte.
 */
public class RawData {

	private final byte[] data;

	public RawData(byte[] data) {
		this.data = data;
	}

	public byte[] get() {
		return data;
	}

	public int getSize() {
		return data.length;
	}

	@Override
	public String toString() {
		// false selects upper case, e.g. bytes 0x0A, 0xFF give "0AFF".
		return Hex.encodeHexString(data, false);
	}
}
