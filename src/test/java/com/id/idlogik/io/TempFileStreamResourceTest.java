/*
 * Carries ByteBlocks through a temporary file and back. An output resource collects the blocks
 * into its file, and an input resource built from it reads them back, can be reset to read them
 * again, and deletes the file on close. Further tests check that a ByteBlock survives Base64 with
 * the same CRC32, and that failed reads and writes end in an exception without counting any bytes.
 */
package com.id.idlogik.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TempFileStreamResourceTest {

	@TempDir
	Path dir;

	/**
	 * The fixed seed 7 gives the same 1234 bytes on every call, so blocks built from separate
	 * calls hold equal content.
	 */
	private static byte[] content() {
		byte[] bytes = new byte[1234];
		new Random(7).nextBytes(bytes);
		return bytes;
	}

	@Test
	void blocksWrittenAreReadBackWholeAndAgainAfterReset() throws IOException {
		byte[] content = content();
		TempFileOutputStreamResource out = new TempFileOutputStreamResource();
		// The first 1000 bytes go first and the last 234 after an empty block and a null; the
		// count of 1234 shows that the empty block and the null add nothing.
		out.write(new ByteBlock(content, 1000));
		out.write(new ByteBlock(new byte[0]));
		out.write(null);
		out.write(new ByteBlock(Arrays.copyOfRange(content, 1000, content.length)));
		assertEquals(content.length, out.getTransferredByteCount());

		// The input is built while the output is still open, and the file still exists after the
		// output closes, so closing the output leaves the file for the reader.
		TempFileInputStreamResource in = new TempFileInputStreamResource(out);
		out.close();
		assertTrue(in.getTempFile().exists());
		assertArrayEquals(content, InputStreamResourceHelper.readFrom(new byte[0], in));
		assertTrue(in.isAtEnd());
		assertEquals(content.length, in.getTransferredByteCount());

		// A reset rewinds to the start, so the second read returns the same 1234 bytes.
		assertTrue(in.reset());
		assertArrayEquals(content, InputStreamResourceHelper.readFrom(new byte[0], in));

		// After close the file is gone, reset reports false and a read returns an empty block
		// instead of throwing.
		in.close();
		assertFalse(in.getTempFile().exists());
		assertFalse(in.reset());
		assertEquals(0, in.read(10).getLength());
	}

	@Test
	void otherOutputResourceIsCopied() throws IOException {
		byte[] content = content();
		// This resource ignores writes and offers its bytes only through getInputStreamToConsume,
		// so the input resource must copy them from that stream.
		OutputStreamResource other = new OutputStreamResource() {
			public void write(ByteBlock byteBlock) {
			}

			public InputStream getInputStreamToConsume() {
				return new ByteArrayInputStream(content);
			}

			public long getTransferredByteCount() {
				return content.length;
			}

			public void close() {
			}
		};
		TempFileInputStreamResource in = new TempFileInputStreamResource(other);
		assertArrayEquals(content, InputStreamResourceHelper.readFrom(content, in));
		in.close();
	}

	@Test
	void byteBlockBase64RoundTripsAndRejectsOtherText() throws IOException {
		ByteBlock block = new ByteBlock(content());
		ByteBlock read = new ByteBlock(block.getBase64());
		assertArrayEquals(block.getBytes(), read.getBytes());
		assertEquals(block.getCrc32(), read.getCrc32());
		assertThrows(IOException.class, () -> new ByteBlock("kein Base64!"));
		// A negative length gives an empty block instead of an error.
		assertEquals(0, new ByteBlock(content(), -1).getLength());
	}

	@Test
	void failedReadsAndWritesAreReported() throws IOException {
		TempFileInputStreamResource in = new TempFileInputStreamResource(false);
		// a folder in place of the file: not at its end, but every read fails
		in.setTempFile(dir.toFile());
		// The five second timeout turns a read loop that never ends into a test failure.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertThrows(IOException.class, () -> InputStreamResourceHelper.readFrom(new byte[0], in)));

		// The parent folder "missing" does not exist, so the first write throws and the count
		// stays at 0.
		TempFileOutputStreamResource out = new TempFileOutputStreamResource(new File(dir.toFile(), "missing/file"));
		assertThrows(UncheckedIOException.class, () -> out.write(new ByteBlock(content())));
		assertEquals(0, out.getTransferredByteCount());
	}
}
