package com.id.shared.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A file of key=value lines, read once when the object is made; a missing or unreadable file
 * holds no keys.
 */
public class PropertiesFile {

	private final String fileName;

	private final Properties properties = new Properties();

	public PropertiesFile(String fileName) {
		this.fileName = fileName;
		try (InputStream in = new FileInputStream(fileName)) {
			// Properties.load reads ISO-8859-1 with backslash escapes.
			properties.load(in);
		} catch (IOException e) {
			// no file: no keys
		}
	}

	public String getFileName() {
		return fileName;
	}

	public String readString(String key, String defaultValue) {
		String value = properties.getProperty(key);
		// Only a found value is trimmed; the default is returned as given.
		return value == null ? defaultValue : value.trim();
	}
}
