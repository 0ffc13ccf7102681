package com.id.shared.app;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of an information tree that travels as the text of a result item: two numbers, a title
 * and four texts, plus sub-blocks. toString() writes the node alone, fromString() reads it back.
 */
public class InfoBlock {

	private static final String PREFIX = "INFOBLOCK";

	private static final String SEPARATOR = "\t";

	private final int type;

	private final int level;

	private final String[] texts;

	private final List<InfoBlock> subItems = new ArrayList<>();

	public InfoBlock(int type, int level, String title, String text1, String text2, String text3, String text4) {
		this.type = type;
		this.level = level;
		this.texts = new String[] { title, text1, text2, text3, text4 };
	}

	public void add(InfoBlock subItem) {
		subItems.add(subItem);
	}

	public List<InfoBlock> getSubItems() {
		return subItems;
	}

	@Override
	public String toString() {
		// Sub-blocks are not written.
		StringBuilder sb = new StringBuilder(PREFIX).append(SEPARATOR).append(type).append(SEPARATOR).append(level);
		for (String text : texts) {
			// Backslashes are escaped before tabs, so a text holding "\t" as two characters reads
			// back unchanged. Null is written as "" and reads back as "".
			sb.append(SEPARATOR).append(text == null ? "" : text.replace("\\", "\\\\").replace(SEPARATOR, "\\t"));
		}
		return sb.toString();
	}

	/**
	 * The block that toString() wrote, without sub-blocks; null for any other text.
	 */
	public static InfoBlock fromString(String text) {
		// Limit -1 keeps trailing empty fields, so an empty text4 still leaves eight fields.
		// Escaped texts hold no tab, so they never add fields.
		String[] fields = text == null ? new String[0] : text.split(SEPARATOR, -1);
		// Eight fields: prefix, type, level and the five texts.
		if (fields.length != 8 || !PREFIX.equals(fields[0])) {
			return null;
		}
		try {
			return new InfoBlock(Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), unescape(fields[3]),
					unescape(fields[4]), unescape(fields[5]), unescape(fields[6]), unescape(fields[7]));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String unescape(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length()) {
				// "\t" becomes a tab; any other escaped character stands for itself, so "\\" gives
				// "\". A lone trailing backslash is kept.
				c = text.charAt(++i) == 't' ? '\t' : text.charAt(i);
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
