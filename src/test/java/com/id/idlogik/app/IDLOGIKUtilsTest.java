/*
 * Tests the static helpers of IDLOGIKUtils. They cover client creation against a server that
 * refuses login and with an unparsable port, and licence lookup in .pwd files. They also cover the
 * round trip between InfoBlock trees and ResultItems, task logging with result paths, parsing of
 * "key=value" lists, locale-independent number text, and which task statuses checkTaskResult
 * throws for.
 */
package com.id.idlogik.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.shared.app.InfoBlock;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.IDLOGIKServerStandIn;

class IDLOGIKUtilsTest {

	@TempDir
	Path dir;

	@Test
	void getClientGivesNullWhenLoginIsRefused() throws IOException {
		try (IDLOGIKServerStandIn server = new IDLOGIKServerStandIn(0)) {
			Properties properties = new Properties();
			properties.setProperty(IDLOGIKUtils.PROPERTY_HOST, "127.0.0.1");
			properties.setProperty(IDLOGIKUtils.PROPERTY_PORT, Integer.toString(server.getPort()));
			properties.setProperty(IDLOGIKUtils.PROPERTY_LICENSE, "LICENCE_KEY_PLACEHOLDER");
			// A refused login makes getClient return null instead of a half-usable client.
			assertNull(IDLOGIKUtils.getClient(properties));
		}
	}

	@Test
	void getClientWithoutValidPortPropertyUsesDefaultPort() throws Exception {
		// Listening on DEFAULT_PORT on loopback lets the test see the fallback connection. The
		// accept task closes the server after the first connection and completes true, or false on
		// an IOException.
		try (ServerSocket server = new ServerSocket(IDLOGIKUtils.DEFAULT_PORT, 1, InetAddress.getLoopbackAddress())) {
			CompletableFuture<Boolean> reached = CompletableFuture.supplyAsync(() -> {
				try (Socket socket = server.accept()) {
					server.close();
					return true;
				} catch (IOException e) {
					return false;
				}
			});
			Properties properties = new Properties();
			properties.setProperty(IDLOGIKUtils.PROPERTY_HOST, "127.0.0.1");
			properties.setProperty(IDLOGIKUtils.PROPERTY_PORT, "no number");
			// "no number" cannot be parsed as a port, so getClient connects to DEFAULT_PORT. Since
			// no login answer comes back, it returns null.
			assertNull(IDLOGIKUtils.getClient(properties));
			// Waits up to 5 seconds for the accept task to confirm a connection really reached the
			// default port.
			assertTrue(reached.get(5, TimeUnit.SECONDS));
		}
	}

	@Test
	void licenceIsTheFirstWellFormedPwdLineAndLicencesAreJoined() throws IOException {
		// The result "first" shows that "PWD=a=b" and the empty "PWD=" are passed over, and that
		// reading stops at the first accepted line, so "second" is never used.
		File first = Files.writeString(dir.resolve("diacos.pwd"), "[DIACOS]\nUser=u\nPWD=a=b\nPWD=\nPWD=first\nPWD=second\n").toFile();
		Files.writeString(dir.resolve("grouper.pwd"), "[GROUPER]\nPWD=other\n");
		Files.writeString(dir.resolve("empty.pwd"), "[EMPTY]\nUser=u\n");
		assertEquals("first", IDLOGIKUtils.getLicenseFromURL(first.toURI().toURL()));

		String userDir = System.getProperty("user.dir");
		try {
			// without a "pwd" folder in the working directory, the licences are looked up in user.dir
			System.setProperty("user.dir", dir.toString());
			// Each name becomes <name>.pwd. "missing" has no file and "empty" has no PWD line, so
			// both add nothing. The licences that are found are joined with '|' in the order of
			// the names.
			assertEquals("first|other", IDLOGIKUtils.loadLicense(new String[] { "diacos", "missing", "empty", "grouper" }));
		} finally {
			// user.dir is a global system property, so it is restored even when an assertion
			// fails.
			System.setProperty("user.dir", userDir);
		}
	}

	/**
	 * Renders a block and its sub-blocks recursively inside brackets, so one string equality
	 * compares the structure and every block's text.
	 */
	static String tree(InfoBlock block) {
		StringBuilder sb = new StringBuilder(block.toString()).append('[');
		block.getSubItems().forEach(sub -> sb.append(tree(sub)));
		return sb.append(']').toString();
	}

	@Test
	void infoBlockTreeSurvivesResultItems() {
		// The backslash and tab in the root's fields check that the round trip keeps such
		// characters intact.
		InfoBlock root = new InfoBlock(1, 0, "Titel", "a\\b", "mit\ttab", "", "");
		InfoBlock child = new InfoBlock(2, 1, "Kind", "", "", "", "");
		child.add(new InfoBlock(3, 2, "Enkel", "x", "", "", ""));
		root.add(child);
		root.add(new InfoBlock(2, 1, "Kind 2", "", "", "", ""));

		// A time of -1 adds no wrapper, so converting there and back gives the same tree.
		assertEquals(tree(root), tree(IDLOGIKUtils.toInfoBlock(IDLOGIKUtils.toResultItem(root, -1))));

		// A time of 12 wraps the tree in a container titled IDLOGIK_INFO_BLOCK_TITLE. Its first
		// child carries "SEARCHTIME: 12 ms" and its second is the original tree.
		ResultItem withTime = IDLOGIKUtils.toResultItem(root, 12);
		assertEquals(IDLOGIKUtils.IDLOGIK_INFO_BLOCK_TITLE, withTime.getValue());
		InfoBlock container = IDLOGIKUtils.toInfoBlock(withTime);
		assertEquals(2, container.getSubItems().size());
		assertTrue(container.getSubItems().get(0).toString().contains("SEARCHTIME: 12 ms"));
		assertEquals(tree(root), tree(container.getSubItems().get(1)));
		// A ResultItem that was not built from an InfoBlock converts to null.
		assertNull(IDLOGIKUtils.toInfoBlock(new ResultItem("plain text")));
	}

	@Test
	void logTaskWritesTreePathsOrErrorText() {
		Task task = new Task("term.ListIndices");
		ResultItem item = new ResultItem("NAME", "top");
		item.addSubElement(new ResultItem("first"));
		ResultItem second = item.addSubElement();
		second.setValue("second");
		second.addSubElement(new ResultItem("LEAF", "leaf"));
		task.addResultItem(item);
		StringBuilder sb = new StringBuilder();
		IDLOGIKUtils.logTask(task, true, sb);
		assertTrue(sb.toString().contains("ResultItem[0] NAME= \"top\""), sb.toString());
		// Each line names its item by an index path. The leaf is sub-item 0 of sub-item 1 of item
		// 0, and its line is indented by depth as the expected text shows.
		assertTrue(sb.toString().contains("\n    ResultItem[0][1][0] LEAF= \"leaf\""), sb.toString());

		// Once the task has an error status, the log ends with the code and its text instead of
		// the result tree.
		task.setStatus(IDLOGIK.IDLOGIK_ERROR_NO_SESSION_ID);
		StringBuilder failed = new StringBuilder();
		IDLOGIKUtils.logTask(task, true, failed);
		assertTrue(failed.toString().endsWith(" ERROR (1006): Missing session id"));
	}

	@Test
	void parametersNeedKeyAndAssignment() {
		Properties properties = new Properties();
		// Entries split at commas, and each splits at its first "=" with key and value trimmed, so
		// " A = 1" gives A=1 and "B=x=y" keeps "x=y".
		IDLOGIKUtils.parseParameters(" A = 1,B=x=y", properties);
		assertEquals(Map.of("A", "1", "B", "x=y"), properties);
		// An entry without "=" or with a blank key is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> IDLOGIKUtils.parseParameters("A=1,B", properties));
		assertThrows(IllegalArgumentException.class, () -> IDLOGIKUtils.parseParameters(" =1", properties));
	}

	@Test
	void numbersUseDotWhateverTheLocale() {
		Locale locale = Locale.getDefault();
		try {
			// The German locale would write a decimal comma; these helpers must still write a dot.
			Locale.setDefault(Locale.GERMANY);
			assertEquals("1234.57", IDLOGIKUtils.roundToNonLocalisedString(1234.5678, 2));
			assertEquals("2.35", IDLOGIKUtils.roundToNonLocalisedString(2.345f, 2));
			assertEquals("0.1", IDLOGIKUtils.toString(0.1f));
			assertEquals("1234567.5", IDLOGIKUtils.toString(1234567.5));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	void taskResultThrowsForServiceErrorsOnly() {
		Task task = new Task("ling.Parse");
		// Statuses 2001 to 2003 make checkTaskResult throw. Statuses 0, 1005 and 2004 pass and
		// return true, and a null task throws as well.
		for (int status : new int[] { 2001, 2002, 2003 }) {
			task.setStatus(status);
			assertThrows(RuntimeException.class, () -> IDLOGIKUtils.checkTaskResult(task));
		}
		for (int status : new int[] { 0, 1005, 2004 }) {
			task.setStatus(status);
			assertTrue(IDLOGIKUtils.checkTaskResult(task));
		}
		assertThrows(RuntimeException.class, () -> IDLOGIKUtils.checkTaskResult(null));
	}
}
