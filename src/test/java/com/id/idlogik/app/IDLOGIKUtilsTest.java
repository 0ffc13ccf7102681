package com.id.idlogik.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.IDLOGIKServerStandIn;

class IDLOGIKUtilsTest {

	@TempDir
	Path dir;

	@Test
	void getClientGivesNullWhenLoginIsRefused() throws IOException {
		try (IDLOGIKServerStandIn server = new IDLOGIKServerStandIn(0)) {
			Properties properties = new Properties();
			properties.setProperty(IDLOGIKUtils.PROPERTY_HOST, "127.0.0.1");
			properties.setProperty(IDLOGIKUtils.PROPERTY_PORT, Integer.toString(server.getPort()));
			properties.setProperty(IDLOGIKUtils.PROPERTY_LICENSE, "LICENCE_KEY_PLACEHOLDER");
			assertNull(IDLOGIKUtils.getClient(properties));
		}
	}

	@Test
	void licenceIsTheFirstWellFormedPwdLineAndLicencesAreJoined() throws IOException {
		File first = Files.writeString(dir.resolve("diacos.pwd"), "[DIACOS]\nUser=u\nPWD=a=b\nPWD=\nPWD=first\nPWD=second\n").toFile();
		Files.writeString(dir.resolve("grouper.pwd"), "[GROUPER]\nPWD=other\n");
		Files.writeString(dir.resolve("empty.pwd"), "[EMPTY]\nUser=u\n");
		assertEquals("first", IDLOGIKUtils.getLicenseFromURL(first.toURI().toURL()));

		String userDir = System.getProperty("user.dir");
		try {
			// without a "pwd" folder in the working directory, the licences are looked up in user.dir
			System.setProperty("user.dir", dir.toString());
			assertEquals("first|other", IDLOGIKUtils.loadLicense(new String[] { "diacos", "missing", "empty", "grouper" }));
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}
}
