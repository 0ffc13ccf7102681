/*
 * Fills SwappedOutResultItems with 10250 items that have non-ASCII names and attributes, raw bytes
 * and nested children. It then checks that each item reads back with the same level, name, type,
 * value and attributes, in scattered and then in sequential order. All items go into a single file
 * in the Transfer folder, and clear deletes it. The test also expects an add after reading to fail
 * and an index past the end to be rejected.
 */
package com.id.idlogik.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.id.shared.FileProperties;
import com.id.shared.app.RawData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SwappedOutResultItemsTest {

	/** More items than the offset cache keeps, so the first 250 offsets are dropped. */
	private static final int SIZE = 10250;

	@TempDir
	Path dir;

	@AfterEach
	void forgetProperties() {
		FileProperties.setFileName(null);
	}

	/**
	 * Items are built the same way for a given i, so the expected item can be rebuilt for any
	 * index at check time.
	 */
	static ResultItem item(int i) {
		ResultItem item = new ResultItem("\u00f6\u00e4p", "Wert \u00fc " + i);
		item.setAttribute("INDEX", String.valueOf(i));
		item.setAttribute("\u00f6\u00e4\u00fc", "\u00b5");
		ResultItem child = item.addSubElement();
		child.setName("RAW");
		// (byte) i wraps every 256 values, and 0xFF adds a byte with the high bit set to the raw
		// data.
		child.setValue(new RawData(new byte[] { (byte) i, (byte) 0xFF }));
		child.addSubElement(new ResultItem("TIEF", "x=y"));
		item.addSubElement(new ResultItem("ZWEI", ""));
		return item;
	}

	static String tree(ResultItem item) {
		StringBuilder sb = new StringBuilder(item.getLevel() + "|" + item.getName() + "|" + item.getType() + "|" + item.getValueString() + "|"
				+ new TreeMap<>(item.getAttributes()) + "[");
		item.getSubElements().forEach(child -> sb.append(tree(child)));
		return sb.append("]").toString();
	}

	@Test
	void itemsReadBackEqualInAndOutOfOrder() throws IOException {
		File transfer = Files.createDirectory(dir.resolve("transfer")).toFile();
		FileProperties.setFileName(Files.writeString(dir.resolve("diacos.properties"), "Transfer=" + transfer.toURI().getPath()).toString());
		SwappedOutResultItems items = new SwappedOutResultItems();
		for (int i = 0; i < SIZE; i++) {
			items.add(item(i));
		}
		// Exactly one file shows that all 10250 items were swapped out into one file.
		assertEquals(1, Objects.requireNonNull(transfer.list()).length);

		// 250 is the first index whose offset stays cached, 205 and 206 fall among the dropped
		// ones, and SIZE - 1 is the last item. 9000 appears twice to read the same item again.
		for (int index : new int[] { 250, 205, 206, SIZE - 1, 17, 9000, 9000 }) {
			assertEquals(tree(item(index)), tree(items.get(index)));
		}
		for (int i = 0; i < SIZE; i++) {
			assertEquals(tree(item(i)), tree(items.get(i)));
		}
		// The test expects another add, after items have been read, to fail with
		// IllegalStateException.
		assertThrows(IllegalStateException.class, () -> items.add(item(SIZE)));
		assertThrows(IndexOutOfBoundsException.class, () -> items.get(SIZE));

		items.clear();
		assertEquals(0, Objects.requireNonNull(transfer.list()).length);
	}
}
