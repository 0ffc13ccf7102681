package com.id.idlogik.boundary.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.id.idlogik.app.IDLOGIK;
import com.id.idlogik.app.Task;

import java.io.IOException;
import java.io.StringWriter;
import java.time.Duration;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

import standin.IDLOGIKServerStandIn;

/**
 * Tests of IDLOGIKFailSaveLoadBalancedClient with servers added by addServer. When a dead port
 * comes before an IDLOGIKServerStandIn server, the dead one leaves the alive list but stays in the
 * full list, and calls and logins return the living server's answer. With every server dead, both
 * return IDLOGIK_ERROR_NOT_CONNECTED. With no servers, both return 0 and log one error line each.
 */
class IDLOGIKFailSaveLoadBalancedClientTest {

	/** A client with a dead port first and the stand-in second. */
	private static IDLOGIKFailSaveLoadBalancedClient deadThenLiving(IDLOGIKServerStandIn server) throws IOException {
		IDLOGIKFailSaveLoadBalancedClient client = new IDLOGIKFailSaveLoadBalancedClient();
		// The dead port is added first, so every request must fail over to the second server.
		client.addServer("127.0.0.1", IDLOGIKClientTest.deadPort());
		client.addServer("127.0.0.1", server.getPort());
		client.setLicence(IDLOGIKClientTest.TEST_APP_LICENCE);
		return client;
	}

	private static void assertOnlyLivingServerLeft(IDLOGIKFailSaveLoadBalancedClient client, IDLOGIKServerStandIn server) {
		// Alive servers print as "host:port", which is how the survivor is identified.
		List<?> alive = client.getAliveIDLOGIKServers();
		assertEquals(1, alive.size());
		assertEquals("127.0.0.1:" + server.getPort(), alive.get(0).toString());
		assertEquals(2, client.getIDLOGIKServers().size());
	}

	@Test
	void deadServerIsDroppedAndLivingOneAnswers() throws IOException {
		try (IDLOGIKServerStandIn server = new IDLOGIKServerStandIn(0)) {
			IDLOGIKFailSaveLoadBalancedClient client = deadThenLiving(server);
			// The living server answers IDLOGIK_ERROR_NO_SESSION_ID because no login has happened.
			assertEquals(IDLOGIK.IDLOGIK_ERROR_NO_SESSION_ID, client.call(new Task("classification.SearchConcepts")));
			assertOnlyLivingServerLeft(client, server);
		}
	}

	@Test
	void loginSkipsDeadServerAndReturnsTheRefusal() throws IOException {
		try (IDLOGIKServerStandIn server = new IDLOGIKServerStandIn(0)) {
			IDLOGIKFailSaveLoadBalancedClient client = deadThenLiving(server);
			// The timeout bounds the time spent trying the dead server before the refusal arrives.
			assertEquals(IDLOGIK.LICENCE_NOT_VALID, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> client.login()));
			assertOnlyLivingServerLeft(client, server);
		}
	}

	@Test
	void allServersDeadEndsCallAndLogin() throws IOException {
		IDLOGIKFailSaveLoadBalancedClient client = new IDLOGIKFailSaveLoadBalancedClient();
		client.addServer("127.0.0.1", IDLOGIKClientTest.deadPort());
		client.addServer("127.0.0.1", IDLOGIKClientTest.deadPort());
		// Both ports refuse, so failover has nowhere to go and the call returns
		// IDLOGIK_ERROR_NOT_CONNECTED.
		assertEquals(IDLOGIK.IDLOGIK_ERROR_NOT_CONNECTED, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> client.call(new Task("term.ListIndices"))));
		assertEquals(IDLOGIK.IDLOGIK_ERROR_NOT_CONNECTED, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> client.login()));
	}

	@Test
	void withoutServersCallAndLoginReportTheMissingServer() {
		StringWriter log = new StringWriter();
		// SimpleLayout writes "LEVEL - message" per line, which gives the exact lines compared at
		// the end.
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger logger = Logger.getLogger(IDLOGIKFailSaveLoadBalancedClient.class);
		logger.addAppender(appender);
		try {
			IDLOGIKFailSaveLoadBalancedClient client = new IDLOGIKFailSaveLoadBalancedClient();
			// Without servers, call and login both return 0. The logged error is the only sign
			// that nothing was sent.
			assertEquals(0, client.call(new Task("term.ListIndices")));
			assertEquals(0, client.login());
		} finally {
			logger.removeAppender(appender);
		}
		// One error line per request: one for the call and one for the login.
		assertEquals(List.of("ERROR - Kein ID-LOGIK-Server vorhanden.", "ERROR - Kein ID-LOGIK-Server vorhanden."), log.toString().lines().toList());
	}
}
