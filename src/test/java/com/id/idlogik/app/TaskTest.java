/*
 * Tests of Task.toString, of the duplicate check on parameter errors, and of how each
 * ParameterErrorException constructor fills its ParameterErrorDescriptor.
 */
package com.id.idlogik.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TaskTest {

	@Test
	void toStringMasksSecrets() {
		Task task = new Task("user.Authenticate");
		task.getParameter().put("PASSWORD", "geheim");
		task.getParameter().put("MLM_SRC", "quelle");
		task.getParameter().put("NAME", "Tester");
		String text = task.toString();
		assertTrue(text.startsWith("user.Authenticate{"));
		assertFalse(text.contains("geheim") || text.contains("quelle"));
		// PASSWORD and MLM_SRC come out as eight asterisks whatever their value, while other
		// parameters are shown as they are.
		assertTrue(text.contains("PASSWORD=********") && text.contains("MLM_SRC=********") && text.contains("NAME=Tester"));
	}

	@Test
	void toStringEscapesCommasInValues() {
		Task task = new Task("ling.Parse");
		task.getParameter().put("NOTE", "a,b");
		// A comma inside a value comes out as backslash and comma, as in "a\,b".
		assertEquals("ling.Parse{NOTE=a\\,b}", task.toString());
	}

	@Test
	void duplicateParameterErrorIsSkipped() {
		Task task = new Task("ling.Parse");
		task.addParameterError(new ParameterErrorDescriptor("A", "1", "falsch", 1));
		task.addParameterError(new ParameterErrorDescriptor("A", "1", "falsch", 1));
		task.addParameterError(new ParameterErrorDescriptor("A", "1", "falsch", 2));
		// Only an equal descriptor counts as a duplicate. The two identical ones give one entry,
		// and the one differing in its last number adds a second, so 2 of 3 are kept.
		assertEquals(2, task.getErrors().size());
	}

	@Test
	void parameterErrorExceptionsFillTheirDescriptor() {
		Exception cause = new Exception("Ursache");
		// In the expected descriptors, the first slot takes the given parameter name or else the
		// cause's message. The second takes the given value or "", the third the given text or
		// else the cause's message, and the fourth the given number or 1.
		assertEquals(new ParameterErrorDescriptor("Ursache", "", "Ursache", 1), new ParameterErrorException(cause).getParameterErrorDescriptor());
		// A null cause gives a descriptor equal to the no-argument one.
		assertEquals(new ParameterErrorDescriptor(), new ParameterErrorException((Throwable) null).getParameterErrorDescriptor());
		ParameterErrorException withValue = new ParameterErrorException(cause, "v");
		assertEquals("Ursache", withValue.getMessage());
		assertEquals(new ParameterErrorDescriptor("Ursache", "v", "Ursache", 1), withValue.getParameterErrorDescriptor());
		assertEquals(new ParameterErrorDescriptor("P", "v", "Ursache", 1), new ParameterErrorException(cause, "P", "v").getParameterErrorDescriptor());
		assertEquals(new ParameterErrorDescriptor("P", "v", "Text", 1), new ParameterErrorException("Text", "P", "v").getParameterErrorDescriptor());
		assertEquals(new ParameterErrorDescriptor("P", "v", "Ursache", 3), new ParameterErrorException(cause, "P", "v", 3).getParameterErrorDescriptor());
		assertEquals(new ParameterErrorDescriptor("Ursache", "", "Text", 1), new ParameterErrorException("Text", cause).getParameterErrorDescriptor());
		assertEquals(new ParameterErrorDescriptor("Ursache", "v", "Text", 1), new ParameterErrorException("Text", cause, "v").getParameterErrorDescriptor());
		assertEquals(new ParameterErrorDescriptor("P", "v", "Text", 4), new ParameterErrorException("Text", "P", "v", 4).getParameterErrorDescriptor());
	}
}
