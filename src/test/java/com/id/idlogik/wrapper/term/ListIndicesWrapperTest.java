/*
 * Checks ListIndicesWrapper against a fake term.ListIndices that records each relation and
 * direction it is asked for. The tests check the order in which relations are searched, the level
 * at which each index is first found, and how the budget on the number of indices stops the
 * expansion. A failed call must leave the given indices unchanged.
 */
package com.id.idlogik.wrapper.term;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.id.idlogik.app.AbstractIDLOGIKDecorator;
import com.id.idlogik.app.IDLOGIK;
import com.id.idlogik.app.ResultItem;
import com.id.idlogik.app.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ListIndicesWrapperTest {

	/** "relation/direction" of each term.ListIndices call. */
	private final List<String> calls = new ArrayList<>();

	/** Answers term.ListIndices: each index X of the chain has the neighbours X + relation + direction and X + "x". */
	private final IDLOGIK graph = new AbstractIDLOGIKDecorator(null) {
		@Override
		public int call(Task task) {
			String relation = task.getParameter().getProperty("RELATION_ID");
			String direction = task.getParameter().getProperty("DIRECTION_ID");
			calls.add(relation + "/" + direction);
			// CHAIN holds the indices to expand, separated by spaces; each one yields two
			// neighbours, so every round doubles the new indices.
			for (String index : task.getParameter().getProperty("CHAIN").split(" ")) {
				for (String neighbour : new String[] { index + relation + direction, index + "x" }) {
					ResultItem item = new ResultItem(neighbour);
					item.setAttribute("NAME", neighbour);
					item.setAttribute("TXT", "text of " + neighbour);
					task.addResultItem(item);
				}
			}
			return 0;
		}
	};

	@Test
	void relationsAreSearchedDownwardsFirstInBitOrder() {
		// Mask 0x3F turns on six relation bits and gives six calls: relations 3, 1 and 0 with
		// direction 0 first, then the same three with direction 1.
		ListIndicesWrapper.expandIndices(new HashSet<>(Set.of("A")), 0x3F, 1, 100, graph);
		assertEquals(List.of("3/0", "1/0", "0/0", "3/1", "1/1", "0/1"), calls);
	}

	@Test
	void levelsAreRecordedPerRoundUpToTheDepth() {
		Set<String> indices = new HashSet<>(Set.of("A"));
		Map<String, Integer> context = new HashMap<>();
		Map<String, String> texts = new HashMap<>();

		// Mask 2 asks only relation 1 downwards, and depth 2 gives two rounds with one call each.
		// Round one finds A10 and Ax at level 1, round two finds their four neighbours at level 2,
		// while A keeps level 0.
		assertEquals(2, ListIndicesWrapper.expandIndices(indices, 2, 2, 100, context, texts, graph, 0));

		assertEquals(Set.of("A", "A10", "Ax", "A1010", "A10x", "Ax10", "Axx"), indices);
		assertEquals(Map.of("A", 0, "A10", 1, "Ax", 1, "A1010", 2, "A10x", 2, "Ax10", 2, "Axx", 2), context);
		assertEquals("text of Ax10", texts.get("Ax10"));
		assertEquals(List.of("1/0", "1/0"), calls);
	}

	@Test
	void budgetStopsTheExpansionAndLaterRelations() {
		Set<String> indices = new HashSet<>(Set.of("A", "B"));
		// A and B already use two of the budget of 3, so one new index fills it. The set stops at
		// 3, and the second relation in the mask is never asked.
		assertEquals(1, ListIndicesWrapper.expandIndices(indices, 4 | 1, -1, 3, graph));
		assertEquals(3, indices.size());
		assertEquals(List.of("3/0"), calls);
	}

	@Test
	void failedCallGivesNoIndices() {
		IDLOGIK failing = new AbstractIDLOGIKDecorator(null) {
			@Override
			public int call(Task task) {
				task.setStatus(IDLOGIK.IDLOGIK_ERROR_MISSING_PARAMETER);
				return task.getStatus();
			}
		};
		// A failed call returns null from listIndices, and the expansion adds nothing to the set.
		assertNull(ListIndicesWrapper.listIndices(1, 0, Set.of("A"), null, failing, 0));
		Set<String> indices = new HashSet<>(Set.of("A"));
		assertEquals(1, ListIndicesWrapper.expandIndices(indices, 1, 3, 10, failing));
		assertEquals(Set.of("A"), indices);
	}
}
