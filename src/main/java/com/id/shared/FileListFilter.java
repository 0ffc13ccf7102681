package com.id.shared;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the files whose names match a pattern with the wildcards '*' and '?', such as "*.pwd";
 * case is ignored.
 */
public class FileListFilter implements FileFilter {

	private final Pattern pattern;

	public FileListFilter(String wildcardPattern) {
		StringBuilder regex = new StringBuilder();
		for (char c : wildcardPattern.toCharArray()) {
			if (c == '*') {
				regex.append(".*");
			} else if (c == '?') {
				regex.append('.');
			} else {
				// Every other character is quoted, so '.' matches only a dot. E.g. "*.pwd" accepts
				// "A.PWD" but not "a.pwdx".
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
	}

	@Override
	public boolean accept(File file) {
		// matches() needs the whole name. Directories are never accepted.
		return file.isFile() && pattern.matcher(file.getName()).matches();
	}
}
