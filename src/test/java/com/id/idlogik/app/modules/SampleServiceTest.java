/*
 * IDLOGIKCallUtils.callIDLogikServiceTask finds the service named by the task, here
 * modules.SampleService, and calls it. SampleService puts the session id it received into a result
 * item and returns the status given in STATUS. The current session id is set through a static
 * setter, so it is reset after each test.
 */
package com.id.idlogik.app.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.id.idlogik.app.AbstractIDLOGIKDecorator;
import com.id.idlogik.app.AbstractService;
import com.id.idlogik.app.IDLOGIK;
import com.id.idlogik.app.IDLOGIKCallUtils;
import com.id.idlogik.app.Task;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * IDLOGIKCallUtils calling SampleService; being SampleService's test class, it also makes it a
 * tested service for IDLogikServiceTestCoverageChecker.
 */
class SampleServiceTest {

	/** A service inside a test class: the service checks leave it out. */
	public static class InnerService extends AbstractService {
	}

	/**
	 * An anonymous decorator over null with nothing overridden. It only serves as the non-null
	 * IDLOGIK handed to the call.
	 */
	private final IDLOGIK idlogik = new AbstractIDLOGIKDecorator(null) {
	};

	@AfterEach
	void forgetSession() {
		IDLOGIKCallUtils.setCurrentSessionId(null);
	}

	/**
	 * Takes parameter names and values in pairs, so it needs an even number of arguments; an odd
	 * count fails on parameters[i + 1].
	 */
	private static Task task(String... parameters) {
		Task task = new Task("modules.SampleService");
		for (int i = 0; i < parameters.length; i += 2) {
			task.getParameter().setProperty(parameters[i], parameters[i + 1]);
		}
		return task;
	}

	@Test
	void serviceNamedByTheTaskIsCalledWithTheThreadsSession() throws Exception {
		IDLOGIKCallUtils.setCurrentSessionId("thread-session");
		Task task = task();
		// Without its own session id, the task is run with the id set on the thread, and the
		// service echoes it back.
		assertEquals(0, IDLOGIKCallUtils.callIDLogikServiceTask(idlogik, task));
		assertEquals("thread-session", task.getResultItems().get(0).getValue());

		// A session id given in the task's parameters wins over the thread's id.
		Task own = task(IDLOGIK.PARAM_SESSION_ID, "own-session");
		IDLOGIKCallUtils.callIDLogikServiceTask(idlogik, own);
		assertEquals("own-session", own.getResultItems().get(0).getValue());
	}

	@Test
	void failureStatusIsReturnedAndMissingIdlogikGives1002() throws Exception {
		// Status 2003 from the service is passed through unchanged as
		// IDLOGIK_ERROR_WRONG_PARAMETER_VALUE.
		assertEquals(IDLOGIK.IDLOGIK_ERROR_WRONG_PARAMETER_VALUE,
				IDLOGIKCallUtils.callIDLogikServiceTask(idlogik, task("STATUS", "2003")));
		Task task = task();
		// A null IDLOGIK gives IDLOGIK_ERROR_INTERNAL_IAE, and the empty result list shows the
		// service was never called.
		assertEquals(IDLOGIK.IDLOGIK_ERROR_INTERNAL_IAE, IDLOGIKCallUtils.callIDLogikServiceTask(null, task));
		assertEquals(0, task.getResultItems().size());
	}
}
