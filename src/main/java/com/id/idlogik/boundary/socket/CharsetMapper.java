package com.id.idlogik.boundary.socket;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.Normalizer;

/**
 * Maps a text to the characters a destination charset can carry: a character it cannot encode is
 * replaced by its base letters without accents (e.g. '\u0107' by 'c'), or by '?' when none are left.
 */
public class CharsetMapper {

	public String map(String text, Charset charset) {
		CharsetEncoder encoder = charset.newEncoder();
		StringBuilder sb = new StringBuilder();
		// Working by code point keeps a surrogate pair together, so a character beyond U+FFFF is
		// tested as a whole and becomes one '?' instead of two.
		text.codePoints().forEach(codePoint -> {
			String character = new String(Character.toChars(codePoint));
			if (encoder.canEncode(character)) {
				sb.append(character);
				return;
			}
			// NFD splits a letter into its base and combining marks; dropping \p{M} keeps the
			// base.
			String base = Normalizer.normalize(character, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
			sb.append(!base.isEmpty() && encoder.canEncode(base) ? base : "?");
		});
		return sb.toString();
	}
}
