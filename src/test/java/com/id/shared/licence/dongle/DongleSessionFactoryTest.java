/*
 * Tests DongleSessionFactory where no dongle is present: main's threads release each of their 100
 * sessions without ever opening one, and sessions can be requested one more time than
 * MAX_DONGLE_SESSIONS as long as each is released first.
 */
package com.id.shared.licence.dongle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.shared.Console;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class DongleSessionFactoryTest {

	@Test
	void mainRunsItsThreadsAndReleasesEverySession() {
		String text = Console.printedBy(() -> DongleSessionFactory.main(new String[0]));
		// The limit -1 keeps trailing empty pieces, so pieces minus one is the exact count of the
		// phrase, even at the end of the text.
		assertEquals(100, text.split("successfully released dongle session", -1).length - 1);
		assertFalse(text.contains("dongle session opened successfully"));
		assertTrue(text.contains("sessionCounter.getValue() = 0"));
	}

	@Test
	void sessionDoesNotOpenWithoutDongleAndReleaseFreesItsSlot() {
		// The <= bound makes MAX_DONGLE_SESSIONS + 1 requests; the timeout fails the test rather
		// than letting it hang if a request waits for a slot.
		for (int i = 0; i <= DongleSessionFactory.MAX_DONGLE_SESSIONS; i++) {
			DongleSession session = assertTimeoutPreemptively(Duration.ofSeconds(5), DongleSessionFactory::requestForDongleSession);
			DongleException e = assertThrows(DongleException.class, () -> session.open(DongleSession.DONGLE_FEATURE_NR_ID_LOGIK));
			assertEquals("license container not found", e.getMessage());
			DongleSessionFactory.releaseDongleSession(session);
		}
	}
}
