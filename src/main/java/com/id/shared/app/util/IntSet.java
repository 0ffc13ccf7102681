package com.id.shared.app.util;

import java.util.TreeSet;

/**
 * A sorted set of int values.
 */
public class IntSet extends TreeSet<Integer> {

	/**
	 * Iterates in ascending order; null elements are rejected.
	 */
	private static final long serialVersionUID = 1L;
}
