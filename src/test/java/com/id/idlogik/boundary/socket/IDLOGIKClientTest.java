/*
 * Tests of IDLOGIKClient against an IDLOGIKServerStandIn server that refuses the licence, and
 * against a loopback port where nothing listens. They cover the state after a refused login, calls
 * and logins that cannot connect, a cancel that ends only one reconnect, and the load-balanced
 * constructor taking arrays of hosts and ports.
 */
package com.id.idlogik.boundary.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.id.idlogik.app.IDLOGIK;
import com.id.idlogik.app.Task;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import standin.IDLOGIKServerStandIn;

class IDLOGIKClientTest {

	/** The licence that IDLOGIKClientTestApp sends. */
	static final String TEST_APP_LICENCE = "LICENCE_KEY_PLACEHOLDER";

	/**
	 * Binds a free loopback port and closes it at once, so the returned port refuses connections
	 * as long as nothing else takes it.
	 */
	static int deadPort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	@Test
	void refusedLoginLeavesClientUnconnectedAndCallsComeBackWithoutSession() throws IOException {
		try (IDLOGIKServerStandIn server = new IDLOGIKServerStandIn(0)) {
			IDLOGIKClient client = new IDLOGIKClient("127.0.0.1", server.getPort());
			client.setLicence(TEST_APP_LICENCE);

			// After the refusal the client is not connected and has no modules. A later call then
			// fails with IDLOGIK_ERROR_NO_SESSION_ID, both as return value and as task status, and
			// logout still returns 0.
			assertEquals(IDLOGIK.LICENCE_NOT_VALID, client.login());
			assertFalse(client.isConnected());
			assertEquals(0, client.getAvailableModules().size());

			Task task = new Task("classification.SearchConcepts");
			task.getParameter().put("SEARCHTEXT", "Herzinfarkt akut");
			assertEquals(IDLOGIK.IDLOGIK_ERROR_NO_SESSION_ID, client.call(task));
			assertEquals(IDLOGIK.IDLOGIK_ERROR_NO_SESSION_ID, task.getStatus());
			assertEquals(0, client.logout());
		}
	}

	@Test
	void unreachableServerIsConnectionProblemWithoutReconnect() throws IOException {
		IDLOGIKClient client = new IDLOGIKClient("127.0.0.1", deadPort());
		// No reconnects and no wait dialog let the call fail at once. The 5-second preemptive
		// timeout turns a hang into a failure.
		client.setMaxReconnect(0);
		client.setUseWaitDialog(false);
		int status = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> client.call(new Task("term.ListIndices")));
		assertEquals(IDLOGIK.IDLOGIK_ERROR_NOT_CONNECTED, status);
	}

	@Test
	void loginToUnreachableServerIsConnectionProblem() throws IOException {
		IDLOGIKClient client = new IDLOGIKClient("127.0.0.1", deadPort());
		assertEquals(IDLOGIK.IDLOGIK_ERROR_NOT_CONNECTED, client.login());
	}

	@Test
	void cancelEndsOnlyTheReconnectItCanceled() throws IOException {
		AtomicInteger connects = new AtomicInteger();
		IDLOGIKClient client = new IDLOGIKClient("127.0.0.1", deadPort()) {
			@Override
			protected Socket createSocket() {
				connects.incrementAndGet();
				return super.createSocket();
			}
		};
		client.setUseWaitDialog(false);
		client.setWait(0);
		client.setMaxReconnect(1);
		// The cancel is set before any reconnect. The first reconnect uses it up and returns 0
		// without opening a socket, and the second reconnect tries once, as setMaxReconnect(1)
		// allows.
		client.cancel();
		// The second argument is a deadline five seconds ahead, and setWait(0) removes the pause
		// between tries.
		assertEquals(0, client.reconnect(IDLOGIK.IDLOGIK_ERROR_NOT_CONNECTED, System.currentTimeMillis() + 5000));
		assertEquals(0, connects.get());
		assertEquals(0, client.reconnect(IDLOGIK.IDLOGIK_ERROR_NOT_CONNECTED, System.currentTimeMillis() + 5000));
		assertEquals(1, connects.get());
	}

	@Test
	void loadBalancedLoginReturnsThePoolsRefusal() throws IOException {
		try (IDLOGIKServerStandIn server = new IDLOGIKServerStandIn(0)) {
			// Passing arrays of hosts and ports builds the load-balanced form. A user.Login call
			// then returns the pool's licence refusal rather than a connection error.
			IDLOGIKClient client = new IDLOGIKClient(new String[] { "127.0.0.1" }, new int[] { server.getPort() });
			client.setMaxReconnect(0);
			assertEquals(IDLOGIK.LICENCE_NOT_VALID, client.call(new Task("user.Login")));
		}
	}
}
