package com.id.shared.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * A file of "[section]" lines, each followed by its key=value lines; lines starting with ';' or
 * '#' are comments. Section and key names are compared without regard to case.
 */
public class IniFile {

	private final String fileName;

	public IniFile(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * The value of the key in the section, or the default when the file, the section or the key is
	 * missing.
	 */
	public String readString(String section, String key, String defaultValue) {
		List<String> lines;
		try {
			// The file is read anew on every call. ISO-8859-1 maps every byte to a character, so
			// reading never fails on the content.
			lines = Files.readAllLines(Paths.get(fileName), StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			return defaultValue;
		}
		boolean inSection = false;
		for (String line : lines) {
			String text = line.trim();
			if (text.startsWith("[") && text.endsWith("]")) {
				// A header ends the previous section. A repeated section is searched again, and
				// the first matching key wins.
				inSection = text.substring(1, text.length() - 1).trim().equalsIgnoreCase(section);
			} else if (inSection && !text.startsWith(";") && !text.startsWith("#")) {
				int index = text.indexOf('=');
				// index > 0 skips lines without a key, such as "=x".
				if (index > 0 && text.substring(0, index).trim().equalsIgnoreCase(key)) {
					// Everything after the first '=', trimmed, so "a=b=c" gives "b=c".
					return text.substring(index + 1).trim();
				}
			}
		}
		return defaultValue;
	}
}
