/*
 * Wraps another SessionStore and passes every call on to it. For session ids starting with a
 * prefix, compared without regard to case, it writes an INFO line for each put, putIfAbsent and
 * remove, and an ERROR line when get returns null. Each line carries a stack trace of the caller.
 */
package com.id.idlogik.app;

import com.id.shared.FileProperties;
import com.id.shared.LogUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * This class decorates a SessionStore and logs put(), putIfAbsent(), remove() and get() calls returning null.
 */
public class LoggedSessionStore extends AbstractSessionStoreDecorator {
	/**
	 * The same name is given to the logger and to the file appender that the constructor adds.
	 */
	private static final String SESSION_STORE = "SESSION_STORE";
	private static final Logger LOGGER = LoggerFactory.getLogger(SESSION_STORE);
	private final String prefixFilter;

	public LoggedSessionStore(SessionStore sessionStore, String prefixFilter) {
		super(sessionStore);

		// Each construction adds a file appender writing sessionstore.log under the Transfer
		// directory, with date, level and message on each line.
		LogUtils.addFileAppender(SESSION_STORE, SESSION_STORE, Level.INFO, "%d %5p - %m%n",
				getTransferDir() + "/sessionstore.log", false, true);

		// A null prefixFilter throws NullPointerException here. The stored value is lower-cased so
		// shouldBeLogged can compare without regard to case.
		this.prefixFilter = prefixFilter.toLowerCase();
	}

	private static String getTransferDir() {
		// Falls back to the relative directory transfer when the Transfer property is unset.
		return FileProperties.current().getProperty("Transfer", "transfer");
	}

	private boolean shouldBeLogged(String sessionId) {
		// Example: with filter ab, the ids ABc1 and abX are logged and xab is not; a null id is
		// never logged.
		return sessionId != null
				&& (prefixFilter == null || sessionId.toLowerCase().startsWith(prefixFilter));
	}

	@Override
	public ISession get(String sessionId) {
		ISession session = super.get(sessionId);

		if (shouldBeLogged(sessionId)) {
			if (session == null) {
				// The new Exception() is not thrown; it is passed only so the log entry shows the
				// caller's stack trace.
				LOGGER.error(String.format("SessionStore.get(\"%s\") returned null!", sessionId), new Exception());
			}
		}

		return session;
	}

	@Override
	public void put(ISession session) {
		// The log line is written before the call is passed on, so it appears even if the wrapped
		// store then fails. A null session throws here.
		if (shouldBeLogged(session.getSessionID())) {
			LOGGER.info(String.format("SessionStore.put(\"%s\");", session.getSessionID()), new Exception());
		}

		super.put(session);
	}

	@Override
	public ISession putIfAbsent(ISession session) {
		if (shouldBeLogged(session.getSessionID())) {
			LOGGER.info(String.format("SessionStore.putIfAbsent(\"%s\");", session.getSessionID()), new Exception());
		}

		return super.putIfAbsent(session);
	}

	@Override
	public ISession remove(String sessionID) {
		if (shouldBeLogged(sessionID)) {
			LOGGER.info(String.format("SessionStore.remove(\"%s\");", sessionID), new Exception());
		}

		return super.remove(sessionID);
	}
}
