package com.id.idlogik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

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
		try (IDLOGIKServerStandIn server = new IDLOGIKServerStandIn(0)) {
			IDLogikFileProcessor processor = new IDLogikFileProcessor(new String[] { input.toString(), dir.resolve("out").toString() });
			processor.setHost("127.0.0.1");
			processor.setPort(server.getPort());
			RuntimeException e = assertThrows(RuntimeException.class, processor::run);
			assertEquals("ID LOGIK Client konnte nicht initialisiert werden.", e.getMessage());
			assertEquals(0, processor.getInputDocumentCount());
		}
	}
}
