package com.id.idlogik.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Helper functions for the InputStreamResource class.
 */
public class InputStreamResourceHelper {

	/**
	 * Liest den gesamten Inhalt einer InputStreamResource ein.
	 * @param targetArray Array, aus dessen Länge die Blockanzahl berechnet wird.
	 * @param inputResource Quelle der einzulesenden Daten.
	 * @return der gesamte Inhalt der Quelle.
	 */
	public static byte[] readFrom(final byte[] targetArray, final InputStreamResource inputResource) throws IOException {
		// Reads in 500-byte blocks until isAtEnd; the whole content is returned whatever the
		// length of targetArray.
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		final int blockSize = 500;
		// Rounds up, e.g. a length of 1200 gives 3 blocks.
		int blockCount = targetArray.length / blockSize;
		if (targetArray.length % blockSize != 0) {
			blockCount++;
		}
		int blockIndex = 0;
		while (!inputResource.isAtEnd()) {
			blockIndex++;
			ByteBlock block = inputResource.read(blockSize);
			// an empty block before the end is a failed read
			if (block.getLength() == 0) {
				throw new IOException("Read failed before the end of the resource");
			}
			bytesOut.write(block.getBytes());
		}
		return bytesOut.toByteArray();
	}

}
