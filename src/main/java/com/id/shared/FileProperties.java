package com.id.shared;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The settings of the running program, read from one properties file relative to the working
 * directory. The file named by setFileName is loaded on the next call of current(); without a
 * name or without the file no property is set.
 */
public class FileProperties {

	private static final Logger LOGGER = LoggerFactory.getLogger(FileProperties.class);

	private static String fileName = null;

	private static FileProperties current = null;

	private final String loadedFileName;

	private final Properties properties = new Properties();

	private FileProperties(String fileName) {
		this.loadedFileName = fileName;
		// A missing file gives empty settings without a message; only a failing load is logged.
		if (fileName != null && new File(fileName).isFile()) {
			try (InputStream in = new FileInputStream(fileName)) {
				properties.load(in);
			} catch (IOException e) {
				LOGGER.error("Error loading property file " + fileName, e);
			}
		}
	}

	public static synchronized String getFileName() {
		return fileName;
	}

	public static synchronized void setFileName(String name) {
		fileName = name;
	}

	public static synchronized FileProperties current() {
		// A new object is loaded only when the name has changed since the last load. With the same
		// name the cached settings are returned, so edits to the file are not seen.
		if (current == null || !Objects.equals(current.loadedFileName, fileName)) {
			current = new FileProperties(fileName);
		}
		return current;
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public String getProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	/**
	 * The folder of the properties file, or the working directory when no file is named.
	 */
	public String getServerHome() {
		if (loadedFileName == null) {
			return System.getProperty("user.dir");
		}
		// The absolute form makes a bare name such as "x.properties" still have a parent folder.
		return new File(loadedFileName).getAbsoluteFile().getParent();
	}
}
