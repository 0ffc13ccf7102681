/*
 * Serves reads of a RandomAccessFile from a 64 KiB window of the file, so a read only reaches the
 * file once the window is used up. The position callers see is the window's start plus an offset
 * into it. seek only moves that offset while the target lies inside the window; otherwise it
 * empties the window at the target, and the next read refills it from there.
 */
package com.id.idlogik.app;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A RandomAccessFile that reads through a buffer, so readInt and small reads do not each reach
 * the file.
 */
public class BufferedRandomAccessFile extends RandomAccessFile {

	private static final int BUFFER_SIZE = 64 * 1024;

	private final byte[] buffer = new byte[BUFFER_SIZE];

	/** File position of buffer[0]. */
	private long bufferStart = 0;

	/**
	 * Number of valid bytes in buffer; 0 means empty, and the next read calls fill.
	 */
	private int bufferLength = 0;

	private int bufferPosition = 0;

	public BufferedRandomAccessFile(File file, String mode) throws FileNotFoundException {
		super(file, mode);
	}

	@Override
	public int read() throws IOException {
		if (bufferPosition >= bufferLength && !fill()) {
			return -1;
		}
		return buffer[bufferPosition++] & 0xFF;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (bufferPosition >= bufferLength && !fill()) {
			return -1;
		}
		// Returns only what is left in the window, so the count may be below len; callers read
		// again for the rest.
		int count = Math.min(len, bufferLength - bufferPosition);
		System.arraycopy(buffer, bufferPosition, b, off, count);
		bufferPosition += count;
		return count;
	}

	@Override
	public long getFilePointer() {
		return bufferStart + bufferPosition;
	}

	@Override
	public void seek(long position) throws IOException {
		if (position >= bufferStart && position < bufferStart + bufferLength) {
			bufferPosition = (int) (position - bufferStart);
		} else {
			bufferStart = position;
			bufferLength = 0;
			bufferPosition = 0;
		}
	}

	private boolean fill() throws IOException {
		// After a seek the underlying file pointer can differ from the logical one, so it is moved
		// to the logical position before the read.
		bufferStart = getFilePointer();
		super.seek(bufferStart);
		bufferLength = Math.max(0, super.read(buffer, 0, BUFFER_SIZE));
		bufferPosition = 0;
		return bufferLength > 0;
	}
}
