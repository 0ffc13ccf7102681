/*
 * Tests that drive IDLogikFileProcessor and its base FileProcessor over temporary input and output
 * folders. Against an IDLOGIKServerStandIn server that refuses the login, run throws before any
 * document is read. Without arguments, run prints the usage and never creates a client. The plain
 * FileProcessor copies every input file into the output folder.
 */
package com.id.idlogik;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.shared.Console;
import com.id.shared.FileProcessor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.IDLOGIKServerStandIn;

class IDLogikFileProcessorTest {

	@TempDir
	Path dir;

	@Test
	void initFailsOnRefusedLogin() throws IOException {
		Path input = Files.createDirectories(dir.resolve("in"));
		Files.writeString(input.resolve("a.txt"), "Herzinfarkt akut");
		// Port 0 lets the system pick a free port, and getPort reports it so the processor can be
		// pointed there.
		try (IDLOGIKServerStandIn server = new IDLOGIKServerStandIn(0)) {
			IDLogikFileProcessor processor = new IDLogikFileProcessor(new String[] { input.toString(), dir.resolve("out").toString() });
			processor.setHost("127.0.0.1");
			processor.setPort(server.getPort());
			RuntimeException e = assertThrows(RuntimeException.class, processor::run);
			assertEquals("ID LOGIK Client konnte nicht initialisiert werden.", e.getMessage());
			// The count stays 0 because client setup fails before the input folder is processed,
			// even though a.txt exists.
			assertEquals(0, processor.getInputDocumentCount());
		}
	}

	@Test
	void withoutArgumentsUsageIsPrintedAndNothingRuns() {
		IDLogikFileProcessor processor = new IDLogikFileProcessor(new String[0]);
		String usage = Console.errorsOf(() -> assertDoesNotThrow(processor::run));
		// (?s) lets "." match newlines, so the usage header and the three option lines can sit
		// anywhere in the captured error output.
		assertTrue(usage.matches("(?s).*Usage: java .*com\\.id\\.idlogik\\.IDLogikFileProcessor <INPUT> <OUTPUT_DIR>\n.*"
				+ "\t\\[-Dhost=<HOST>\\]: .*\n\t\\[-Dport=<PORT>\\]: .*\n\t\\[-Dtimeout=<TIMEOUT>\\]: .*"), usage);
		// A null client shows that run stopped at the usage and never tried to connect.
		assertNull(processor.getClient());
	}

	@Test
	void baseProcessorCopiesEveryInputFile() throws IOException {
		Path input = Files.createDirectories(dir.resolve("in"));
		Files.writeString(input.resolve("a.txt"), "eins");
		Files.writeString(input.resolve("b.txt"), "zwei");
		FileProcessor processor = new FileProcessor(new String[] { input.toString(), dir.resolve("out").toString() });
		processor.run();
		assertEquals(2, processor.getInputDocumentCount());
		// The file keeps its name and content in the output folder; with two files the count is 2.
		assertEquals("zwei", Files.readString(dir.resolve("out").resolve("b.txt")));
	}
}
