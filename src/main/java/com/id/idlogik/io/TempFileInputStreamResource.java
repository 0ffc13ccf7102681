/*
 * Reads a temporary file block by block, keeping a byte offset that each read advances and reset
 * sets back to zero. The file is made by TempFileUtil, taken over from a
 * TempFileOutputStreamResource that is told not to delete it, or filled by copying another output
 * resource's stream. Methods that use the offset or the closed flag are synchronized on the
 * instance. After close deletes the file, isAtEnd reports true and read returns empty blocks.
 */
package com.id.idlogik.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.commons.io.IOUtils;

/**
 * Input stream resource based on a temporary file.
 * Supports reading operations.
 */
public class TempFileInputStreamResource extends InputStreamResource implements Resetable {

	private File tempFile;
	private long currentFilePosition = 0L;
	private boolean closed;
	
	/**
	 * Default ctor. Creates a temporary file.
	 */
	public TempFileInputStreamResource() throws IOException {
		this(true);
	}

	/**
	 * @param createImmediately Erzeugt eine neue temporaere Datei, sofern createImmediately true ist.
	 */
	public TempFileInputStreamResource(final boolean createImmediately) throws IOException {
		closed = false;
		// With false, tempFile stays null until setTempFile is called, so isAtEnd and read need
		// that call first.
		if (createImmediately) {
			tempFile = TempFileUtil.createTempFile();
		}
	}

	public TempFileInputStreamResource(final File file) throws IOException {
		closed = false;
		// The argument only picks the directory; a non-directory falls back to the default temp
		// location, and its contents are never read.
		tempFile = TempFileUtil.createTempFile(file);
	}

	/**
	 * @param outputStream TempFileOutputStreamResource, deren temporaere Datei uebernommen wird,
	 *                     oder beliebige andere OutputStreamResource-Implementierung, deren Inhalt
	 *                     in eine neue temporaere Datei kopiert wird.
	 */
	@SuppressWarnings("resource")
	public TempFileInputStreamResource(final OutputStreamResource outputStream) throws IOException {
		closed = false;
		if (outputStream instanceof TempFileOutputStreamResource) {
			TempFileOutputStreamResource tfosr = (TempFileOutputStreamResource)outputStream;
			tempFile = tfosr.getTempFile();
			// Ownership passes here: the output resource's close will no longer delete the file,
			// so this resource's close must.
			tfosr.setDontDeleteTempFile(true);
		}
		else {
			tempFile = TempFileUtil.createTempFile();
			FileOutputStream fileOut = new FileOutputStream(tempFile);

			try {
				InputStream importedInputStream = outputStream.getInputStreamToConsume();
				try {
					// Copies everything written so far; both streams are closed even when the copy
					// fails.
					IOUtils.copy(importedInputStream, fileOut);
				} finally {
					IOUtils.closeQuietly(importedInputStream);
				}
			} finally {
				IOUtils.closeQuietly(fileOut);
			}
		}
	}

	public File getTempFile()
	{
		return tempFile;
	}

	public void setTempFile(File tempFile) {
		this.tempFile = tempFile;
	}

	public synchronized boolean isAtEnd() {
		if (closed) {
			return true;
		}
		else {
			// At end once the offset reaches the current length, so a file that grows later
			// becomes readable again.
			return tempFile.length() <= this.currentFilePosition;
		}
	}

	public synchronized ByteBlock read(final int length) {
		ByteBlock resultBlock;
		if (!closed && !isAtEnd()) {
			RandomAccessFile tempFileAccess = null;
			try {
				// Each read opens its own handle, seeks to the stored offset and closes the handle
				// afterwards.
				tempFileAccess = new RandomAccessFile(this.tempFile, "r");
				tempFileAccess.seek(currentFilePosition);
				byte[] actualBytes = new byte[length];
				int byteCount = tempFileAccess.read(actualBytes);
				// The block is cut to the bytes actually read: asking for 500 with 120 left gives
				// 120 bytes and moves the offset by 120.
				resultBlock = new ByteBlock(actualBytes, byteCount);
				currentFilePosition += byteCount;
			} catch (IOException e) {
				e.printStackTrace();
				// On failure the offset stays put and an empty block comes back, which
				// InputStreamResourceHelper.readFrom treats as a failed read.
				resultBlock = new ByteBlock(new byte[0]);
			} finally {
				if (tempFileAccess != null) {
					try {
						tempFileAccess.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		else {
			resultBlock = new ByteBlock(new byte[0]);
		}
		return resultBlock;
	}

	public synchronized void close() {
		if (!closed) {
			this.tempFile.delete();
			closed = true;
		}
	}

	public synchronized long getTransferredByteCount() {
		// Counts bytes read since the last reset, not the total across resets.
		return this.currentFilePosition;
	}

	@Override
	public synchronized boolean reset() {
		if (closed) {
			return false;
		}
		else {
			// Only the offset is rewound; the file itself is kept and is read again from the
			// start.
			currentFilePosition = 0L;
			return true;
		}
	}

}
