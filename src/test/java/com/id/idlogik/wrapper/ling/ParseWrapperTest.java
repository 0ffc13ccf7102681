/*
 * Checks ParseWrapper.preparse against a fake IDLOGIK that answers ling.Parse and records each
 * parameter set it is sent. The tests check the parser and variant settings on the first call and
 * the one retry after a wrong-parameter status. They also check that sentences come back in order
 * without duplicates, and that any other failure gives null.
 */
package com.id.idlogik.wrapper.ling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.id.idlogik.app.AbstractIDLOGIKDecorator;
import com.id.idlogik.app.IDLOGIK;
import com.id.idlogik.app.ResultItem;
import com.id.idlogik.app.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ParseWrapperTest {

	/** The parameters of each ling.Parse call. */
	private final List<Properties> calls = new ArrayList<>();

	/** Answers ling.Parse with the items of the text's sentences; if asked to, refuses all but USE_PARSER=2. */
	private IDLOGIK parser(boolean onlyParser2) {
		// The decorator gets no delegate, because call is overridden and answers by itself.
		return new AbstractIDLOGIKDecorator(null) {
			@Override
			public int call(Task task) {
				Properties parameter = task.getParameter();
				// A copy is kept so that later changes to the task's parameters cannot alter what
				// was recorded as sent.
				calls.add((Properties) parameter.clone());
				if (onlyParser2 && !"2".equals(parameter.getProperty("USE_PARSER"))) {
					task.setStatus(IDLOGIK.IDLOGIK_ERROR_WRONG_PARAMETER_VALUE);
					return task.getStatus();
				}
				// The text splits at ". ", so "Herz. Niere. Herz" gives three sentence items, each
				// followed by a WORD item.
				for (String sentence : parameter.getProperty("SEARCHTEXT").split("\\. ")) {
					task.addResultItem(new ResultItem(ParseWrapper.SENTENCE_PREFIX + sentence));
					task.addResultItem(new ResultItem("1|WORD|" + sentence));
				}
				return 0;
			}
		};
	}

	@AfterEach
	void forgetSharedProperties() {
		// These fields are static and shared by all calls, so clearing them keeps one test's
		// settings out of the next.
		ParseWrapper.preparserProperties = null;
		ParseWrapper.variantProperties = null;
	}

	@Test
	void preparseKeepsSentencesWithoutPrefixInServerOrder() {
		Set<String> sentences = ParseWrapper.preparse("Herz. Niere. Herz", 0, parser(false));
		// The second "Herz" is dropped and the order is kept; only the sentence items count,
		// stripped of their prefix.
		assertEquals(List.of("Herz", "Niere"), new ArrayList<>(sentences));
		assertEquals("0", calls.get(0).getProperty("USE_PARSER"));
		assertEquals("0", calls.get(0).getProperty("MAX_VARIANT_COUNT"));
	}

	@Test
	void status2003IsRetriedWithParser2AndNoVariants() {
		// The first call is refused with a wrong-parameter status. The wrapper retries once with
		// USE_PARSER=2 and no variants, although 10 were asked for.
		Set<String> sentences = ParseWrapper.preparse("Herz", 10, parser(true));
		assertEquals(Set.of("Herz"), sentences);
		assertEquals(2, calls.size());
		assertEquals("2", calls.get(1).getProperty("USE_PARSER"));
		assertEquals("0", calls.get(1).getProperty("MAX_VARIANT_COUNT"));
	}

	@Test
	void variantsSendThePreparserSettings() {
		ParseWrapper.preparse("Herz", 10, parser(false));
		// A variant count above 0 turns the preparser on and passes the count through unchanged.
		assertEquals("1", calls.get(0).getProperty("USE_PRE_PARSER"));
		assertEquals("10", calls.get(0).getProperty("MAX_VARIANT_COUNT"));
	}

	@Test
	void otherFailuresGiveNull() {
		IDLOGIK failing = new AbstractIDLOGIKDecorator(null) {
			@Override
			public int call(Task task) {
				task.setStatus(IDLOGIK.IDLOGIK_ERROR_NO_SESSION_ID);
				return task.getStatus();
			}
		};
		// A missing session is not retried and leads to null.
		assertNull(ParseWrapper.preparse("Herz", 0, failing));
	}
}
