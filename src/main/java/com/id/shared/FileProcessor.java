package com.id.shared;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes an input file, or every file of an input folder, into an output folder. The arguments
 * are the input and the output folder; run() calls configure, init, process for each input file
 * and finish.
 */
public class FileProcessor {

	private static final Logger logger = LoggerFactory.getLogger(FileProcessor.class);

	protected final String[] args;

	protected File input;

	protected File outputDir;

	private int inputDocumentCount = 0;

	public FileProcessor(String[] args) {
		this.args = args;
	}

	/**
	 * Reads the input and the output folder from the arguments.
	 */
	public void configure() throws MissingRequiredParameter {
		// Fewer than two arguments is an error; any further arguments are ignored.
		if (args == null || args.length < 2) {
			throw new MissingRequiredParameter("Eingabe und Ausgabeverzeichnis m\u00fcssen angegeben werden.");
		}
		input = new File(args[0]);
		outputDir = new File(args[1]);
	}

	public void usage() {
		System.err.println("Usage: java [-D<PROPERTY>=<VALUE>]... " + getClass().getName() + " <INPUT> <OUTPUT_DIR>");
		System.err.println("\t<INPUT>: Eingabedatei oder Verzeichnis mit Eingabedateien");
		System.err.println("\t<OUTPUT_DIR>: Ausgabeverzeichnis");
	}

	protected void init() throws IOException {
		if (!input.exists()) {
			throw new IOException("Eingabe nicht gefunden: " + input.getAbsolutePath());
		}
		// Creates missing parent folders too and does nothing when the folder exists.
		Files.createDirectories(outputDir.toPath());
	}

	/**
	 * Writes the input's content to the output file and counts the document.
	 */
	public boolean process(final File inputFile, final File outputFile) throws IOException {
		// An existing output file is overwritten. A failed copy throws before the count goes up.
		Files.copy(inputFile.toPath(), outputFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		inputDocumentCount++;
		return true;
	}

	protected void finish() {
		logger.info(inputDocumentCount + " Dokument(e) verarbeitet.");
	}

	public int getInputDocumentCount() {
		return inputDocumentCount;
	}

	/**
	 * Without the required arguments the usage is printed and nothing runs.
	 */
	public void run() throws IOException {
		try {
			// configure must run first: init and the loop below use input and outputDir.
			configure();
		} catch (MissingRequiredParameter e) {
			System.err.println(e.getMessage());
			usage();
			return;
		}
		init();
		// Only the files directly in the folder are taken; subfolders are not entered.
		File[] inputFiles = input.isDirectory() ? input.listFiles(File::isFile) : new File[] { input };
		// Sorting by path gives the same processing order on every run.
		Arrays.sort(inputFiles);
		for (File inputFile : inputFiles) {
			// Each output file keeps the input file's name inside the output folder.
			if (!process(inputFile, new File(outputDir, inputFile.getName()))) {
				logger.warn("Not processed: " + inputFile);
			}
		}
		finish();
	}
}
