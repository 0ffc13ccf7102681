package com.id.idlogik.io;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Output stream resource.
 * Supports appending/input stream consumation, based on a temporary file.
 */
public class TempFileOutputStreamResource extends OutputStreamResource {

	private static final Logger logger = LoggerFactory.getLogger(TempFileOutputStreamResource.class);

	private File tempFile;
	private long transferredBytes = 0L;
	private boolean closed = false;
	private boolean dontDeleteTempFile = false;

	/**
	 * Default ctor. Creates a temporary file.
	 */
	public TempFileOutputStreamResource() throws IOException {
		tempFile = TempFileUtil.createTempFile();
	}

	/**
	 * Ctor takes the base file for persisting chunks.
	 */
	public TempFileOutputStreamResource(final File fileOrDirectory) throws IOException {
		// A directory gets a new temp file inside it; any other path is used directly and deleted
		// on close.
		if (fileOrDirectory.isDirectory()) {
			tempFile = TempFileUtil.createTempFile(fileOrDirectory);
		}
		else {
			tempFile = fileOrDirectory;
		}
	}

	public synchronized void write(final ByteBlock byteBlock) {
		// Null, empty blocks and writes after close are ignored.
		if (!closed && byteBlock != null && byteBlock.getLength() > 0) {
			FileOutputStream fileOut = null;
			try {
				// Appends when the file exists, otherwise creates it.
				fileOut = new FileOutputStream(tempFile, tempFile.exists());
				fileOut.write(byteBlock.getBytes());
				// Counted before flush; the count already includes the block when flush fails.
				this.transferredBytes += byteBlock.getLength();
				fileOut.flush();
			} catch (IOException e) {
				logger.warn("", e);
				throw new UncheckedIOException(e);
			} finally {
				if (fileOut != null) {
					IOUtils.closeQuietly(fileOut);
				}
			}
		}
	}

	public synchronized long getTransferredByteCount() {
		return this.transferredBytes;
	}

	public synchronized void close() {
		if (!closed) {
			if (!dontDeleteTempFile) {
				tempFile.delete();
			}
			closed = true;
		}
	}

	public synchronized File getTempFile() {
		return tempFile;
	}

	@Override
	public InputStream getInputStreamToConsume() throws IOException {
		// Gives an empty stream when closed or unreadable, so callers never get null.
		if (closed || !tempFile.exists() || !tempFile.canRead()) {
			return new ByteArrayInputStream(new byte[0]);
		}
		else {
			return new FileInputStream(tempFile);
		}
	}

	/**
	 * Signals this class to not delete the temp file.
	 * This must be set, if a consuming input resource inherited the file and takes
	 * over the responsibility to delete it.
	 */
	void setDontDeleteTempFile(final boolean value) {
		// Package-private so that only TempFileInputStreamResource takes ownership of the file.
		dontDeleteTempFile = value;
	}

}
