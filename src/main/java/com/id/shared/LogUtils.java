package com.id.shared;

import java.io.IOException;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.slf4j.event.Level;

/**
 * Sets up the log4j 1.2 API of reload4j, the backend behind slf4j.
 */
public final class LogUtils {

	private static final String DEFAULT_PATTERN = "%d %5p [%c{1}] - %m%n";

	private LogUtils() {
	}

	/**
	 * Keeps the configuration that log4j.properties gives; without one, logs INFO to the console.
	 */
	public static void configureLogging() {
		// Only the root logger's appenders are checked; appenders on other loggers do not count.
		if (!LogManager.getRootLogger().getAllAppenders().hasMoreElements()) {
			addRootConsoleAppender(Level.INFO, DEFAULT_PATTERN);
		}
	}

	/**
	 * Removes every appender and level that has been configured.
	 */
	public static void resetLoggers() {
		LogManager.resetConfiguration();
	}

	public static void addRootConsoleAppender(Level level, String pattern) {
		Logger root = LogManager.getRootLogger();
		// Each call adds one more appender, so calling it twice prints every line twice.
		root.addAppender(new ConsoleAppender(new PatternLayout(pattern)));
		root.setLevel(toLog4jLevel(level));
	}

	/**
	 * Adds a file appender to the named logger; with additivity false its lines no longer reach the
	 * root logger's appenders, with append false an existing file is overwritten.
	 */
	public static void addFileAppender(String loggerName, String appenderName, Level level, String pattern, String fileName,
			boolean additivity, boolean append) {
		Logger logger = LogManager.getLogger(loggerName);
		try {
			// The file is opened here. When that fails, the logger keeps its old level and
			// additivity.
			FileAppender appender = new FileAppender(new PatternLayout(pattern), fileName, append);
			appender.setName(appenderName);
			logger.addAppender(appender);
			logger.setLevel(toLog4jLevel(level));
			logger.setAdditivity(additivity);
		} catch (IOException e) {
			LogManager.getRootLogger().error("Cannot open log file " + fileName, e);
		}
	}

	private static org.apache.log4j.Level toLog4jLevel(Level level) {
		// Any level not listed, INFO included, maps to INFO.
		switch (level) {
		case ERROR:
			return org.apache.log4j.Level.ERROR;
		case WARN:
			return org.apache.log4j.Level.WARN;
		case DEBUG:
			return org.apache.log4j.Level.DEBUG;
		case TRACE:
			return org.apache.log4j.Level.TRACE;
		default:
			return org.apache.log4j.Level.INFO;
		}
	}
}
