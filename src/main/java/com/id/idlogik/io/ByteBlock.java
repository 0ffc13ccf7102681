package com.id.idlogik.io;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

import org.apache.commons.codec.binary.Base64;

/**
 * Data transfer object for blockwise data transmission
 */
public class ByteBlock {

	private byte[] buffer;
	private long crc32;

	/**
	 * Keeps the given array itself rather than a copy; the CRC covers the whole array.
	 */
	public ByteBlock(final byte[] buffer) {
		this.buffer = buffer;
		this.crc32 = calcCrc32(this.buffer);
	}

	public ByteBlock(final byte[] buffer, final int byteCount) {
		int length = byteCount;
		// A negative count (e.g. -1 from a read at end of file) gives an empty block.
		if (length < 0) {
			length = 0;
		}
		// Copies only when trimming; a count at or past the length keeps the original array
		// unchanged.
		if (length < buffer.length) {
			this.buffer = arrayCopy(buffer, length);
		}
		else {
			this.buffer = buffer;
		}
		this.crc32 = calcCrc32(this.buffer);
	}

	/**
	 * @param base64 Base64-kodierter Inhalt des Blocks.
	 * @throws IOException falls der Text nicht Base64-kodiert ist.
	 */
	public ByteBlock(final String base64) throws IOException {
		// Text that is not valid Base64 raises an IOException instead of decoding to partial data.
		byte[] byteStr = base64.getBytes("ASCII");
		if (Base64.isArrayByteBase64(byteStr)) {
			this.buffer = Base64.decodeBase64(byteStr);
			this.crc32 = calcCrc32(this.buffer);
		}
		else {
			String msg = String.format("Nicht Base64 kodiert: \"%s\"", base64);
			throw new IOException(msg);
		}
	}

	/**
	 * Kopiert ein byte-Array in ein neues byte-Array mit reduzierter Länge.
	 * @param inputArr das byte-Array, dessen Inhalt (teilweise) kopiert werden soll.
	 * @param byteCount die Länge des resultierenden byte-Arrays.
	 * @return das resultierende byte-Array.
	 */
	private static byte[] arrayCopy(final byte[] inputArr, final int byteCount) {
		// Clamps the count to 0..inputArr.length, so arraycopy cannot go out of range.
		int length = Math.max(0, byteCount);
		length = Math.min(inputArr.length, length);
		byte[] outputArr = new byte[length];
		System.arraycopy(inputArr, 0, outputArr, 0, length);
		return outputArr;
	}

	/**
	 * Returns the internal array; changing it leaves the stored CRC stale.
	 */
	public byte[] getBytes() {
		return buffer;
	}

	public int getLength() {
		return buffer.length;
	}

	public long getCrc32() {
		return crc32;
	}

	public String getBase64() {
		try {
			// On failure this prints the trace and returns an empty string.
			return new String(Base64.encodeBase64(this.buffer), "ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Berechnet die Prüfsumme über ein byte-Array
	 * @param buffer das byte-Array
	 * @return die Pruefsumme
	 */
	private static long calcCrc32(byte[] buffer) {
		CRC32 result = new CRC32();
		result.update(buffer);
		return result.getValue();
	}

}
