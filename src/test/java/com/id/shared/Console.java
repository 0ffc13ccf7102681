/*
 * Swaps standard output or standard error for an in-memory UTF-8 print stream while the program
 * runs, then puts the original stream back and returns the captured text.
 */
package com.id.shared;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/**
 * Runs a program and returns what it printed to standard output or standard error.
 */
public final class Console {

	private Console() {
	}

	public static String printedBy(Runnable program) {
		// The current System.out is read before the swap, so it is the stream put back afterwards.
		return captured(program, System.out, System::setOut);
	}

	public static String errorsOf(Runnable program) {
		return captured(program, System.err, System::setErr);
	}

	/**
	 * The finally block puts the original stream back even when the program throws; otherwise
	 * later output would keep going into the dead buffer. The print stream flushes on its own and
	 * uses the same charset as the decoding, so no printed text is lost or garbled.
	 */
	private static String captured(Runnable program, PrintStream original, Consumer<PrintStream> setter) {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			setter.accept(new PrintStream(printed, true, StandardCharsets.UTF_8));
			program.run();
		} finally {
			setter.accept(original);
		}
		return printed.toString(StandardCharsets.UTF_8);
	}
}
