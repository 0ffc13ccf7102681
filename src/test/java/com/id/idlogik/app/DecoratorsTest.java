/*
 * Checks two decorators. DebugLogIDLOGIKDecorator is tested by briefly attaching a writer appender
 * to its log4j logger and matching the captured text. LoggedSessionStore wraps a map-backed
 * SessionStore and logs calls on ids with a chosen prefix to sessionstore.log, in the Transfer
 * folder named by a properties file. FileProperties keeps the file name in static state, so it is
 * cleared after each test.
 */
package com.id.idlogik.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.shared.FileProperties;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DecoratorsTest {

	@TempDir
	Path dir;

	/**
	 * Clears the static properties file name so later tests do not read a Transfer folder inside a
	 * deleted temp directory.
	 */
	@AfterEach
	void forgetProperties() {
		FileProperties.setFileName(null);
	}

	/**
	 * The "%m%n" layout writes only the message and a newline, so assertions can match exact
	 * lines. Removing the appender in finally keeps a failing run from leaving it on the shared
	 * logger.
	 */
	private static String logOf(Runnable run) {
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
		Logger logger = Logger.getLogger(DebugLogIDLOGIKDecorator.class);
		logger.addAppender(appender);
		try {
			run.run();
		} finally {
			logger.removeAppender(appender);
		}
		return log.toString();
	}

	@Test
	void debugLogShowsServiceTimeRequestAndResponseAlsoWhenTheCallThrows() {
		// With a null delegate and call overridden, this decorator answers on its own: one TOP
		// item with a SUB child, and status 0.
		IDLOGIK answering = new AbstractIDLOGIKDecorator(null) {
			@Override
			public int call(Task task) {
				ResultItem item = new ResultItem("TOP", "oben");
				item.addSubElement(new ResultItem("SUB", "unten"));
				task.addResultItem(item);
				return 0;
			}
		};
		Task task = new Task("term.ListIndices");
		task.getParameter().put("CHAIN", "A B");
		String log = logOf(() -> assertEquals(0, new DebugLogIDLOGIKDecorator(answering).call(task)));
		// The first line names the service and the elapsed milliseconds. The request and response
		// follow, with sub-items indented two spaces per level, as the SUB lines show.
		assertTrue(log.matches("(?s)IDLOGIK: Service term.ListIndices - Time \\d+ ms\n.*"), log);
		assertTrue(log.contains("ServiceName: term.ListIndices\nParameters: {CHAIN=A B}\nResponse: \n"), log);
		assertTrue(log.contains("Name: TOP\nValue: oben\nAttributes: {}\n  Name: SUB\n  Value: unten\n"), log);

		// The second decorator throws from call. The log must still be written, and the exception
		// must still reach the caller unchanged.
		IDLOGIK throwing = new AbstractIDLOGIKDecorator(null) {
			@Override
			public int call(Task task) {
				throw new IllegalStateException("kaputt");
			}
		};
		String failed = logOf(() -> assertThrows(IllegalStateException.class, () -> new DebugLogIDLOGIKDecorator(throwing).call(new Task("x.Y"))));
		assertTrue(failed.contains("IDLOGIK: Service x.Y - Time") && failed.contains("ServiceName: x.Y"), failed);
	}

	/**
	 * The proxy answers getSessionID with the given id and returns null for every other method
	 * name, which is all the store needs here.
	 */
	private static ISession session(String id) {
		return (ISession) Proxy.newProxyInstance(ISession.class.getClassLoader(), new Class<?>[] { ISession.class },
				(proxy, method, args) -> method.getName().equals("getSessionID") ? id : null);
	}

	@Test
	void loggedSessionStoreWritesChangesAndMissesOfPrefixedIds() throws IOException {
		// Transfer points at the temp directory, which is where LoggedSessionStore writes
		// sessionstore.log.
		FileProperties.setFileName(Files.writeString(dir.resolve("diacos.properties"), "Transfer=" + dir.toUri().getPath()).toString());
		Map<String, ISession> sessions = new HashMap<>();
		// A plain map is the inner store, so the test can check its final keys directly.
		SessionStore store = new LoggedSessionStore(new SessionStore() {
			public ISession get(String id) {
				return sessions.get(id);
			}

			public void put(ISession session) {
				sessions.put(session.getSessionID(), session);
			}

			public ISession putIfAbsent(ISession session) {
				return sessions.putIfAbsent(session.getSessionID(), session);
			}

			public ISession remove(String id) {
				return sessions.remove(id);
			}

			public Collection<ISession> getAll() {
				return List.copyOf(sessions.values());
			}
		}, "ABC");

		store.put(session("abc-1"));
		store.putIfAbsent(session("ABC-2"));
		store.put(session("xyz-1"));
		// A successful get is not logged, as the last assertion checks; only the miss on
		// "abc-missing" is.
		assertNotNull(store.get("ABC-2"));
		assertEquals(null, store.get("abc-missing"));
		assertEquals(null, store.get("xyz-missing"));
		store.remove("abc-1");

		// Every call still reaches the inner store: "xyz-1" is stored although unlogged, and
		// "abc-1" is gone after the remove.
		assertEquals(Set.of("ABC-2", "xyz-1"), sessions.keySet());
		String log = Files.readString(dir.resolve("sessionstore.log"));
		for (String call : new String[] { "put(\"abc-1\");", "putIfAbsent(\"ABC-2\");", "get(\"abc-missing\") returned null!",
				"remove(\"abc-1\");" }) {
			assertTrue(log.contains(" - SessionStore." + call), call);
		}
		assertFalse(log.contains("xyz") || log.contains("get(\"ABC-2\")"));
	}
}
