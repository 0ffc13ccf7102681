package com.id.idlogik.io;

import com.id.shared.FileProperties;

import java.io.File;
import java.io.IOException;

/**
 * Temporäre Datei erzeugen.
 * Nutzt entweder das in den FileProperties angegebene Verzeichnis 'Transfer'
 * oder ein übergebenes Verzeichnis.
 */
public final class TempFileUtil {

	private TempFileUtil() {
		// utility class
	}

	public static File createTempFile() throws IOException {
		// The "Transfer" property is the target directory; if it is not a directory, the system
		// temp directory is used.
		String transfer = FileProperties.current().getProperty("Transfer");
		return createTempFile(transfer == null ? null : new File(transfer));
	}

	public static File createTempFile(final File targetDir) throws IOException {
		File resultFile;
		if (targetDir != null && targetDir.isDirectory()) {
			resultFile = File.createTempFile("tfi", ".buf", targetDir);
		}
		else {
			resultFile = File.createTempFile("tfi", ".buf");
		}
		// Marked for deletion when the JVM exits, in case close is never called.
		resultFile.deleteOnExit();
		return resultFile;
	}
}
