/*
 * Lets a file listing keep directories and drop every other entry.
 */
package com.id.shared;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts directories only.
 */
public class DirectoryListFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		return file.isDirectory();
	}
}
