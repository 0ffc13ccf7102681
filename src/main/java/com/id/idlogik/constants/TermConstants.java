/*
 * Shared string keys for request parameters and XML node attributes, plus int bit flags for
 * relation kinds. Code that writes a key and code that reads it both refer to these names, so both
 * use one literal, and it is the literal, not the constant name, that appears in the data. Every
 * field is a compile-time constant, so its value is copied into each class that uses it, and
 * changing a value means recompiling those classes.
 */
package com.id.idlogik.constants;

public interface TermConstants {

	//Parameter
	public static final String PARAM_SESSION_ID = "SESSION_ID";
	public static final String PARAM_NAME = "NAME";
	public static final String PARAM_CHAIN = "CHAIN"; 
	public static final String PARAM_ID = "ID";
	public static final String PARAM_RELATION_ID = "RELATION_ID";
	public static final String PARAM_DOMAIN_ID = "DOMAIN_ID"; 
	public static final String PARAM_VIEW_ID = "VIEW_ID";
	public static final String PARAM_LANG_ID = "LANG_ID";
	
	public static final String PARAM_DEPTH = "DEPTH";
	public static final String PARAM_DIRECTION_ID = "DIRECTION_ID"; 
	public static final String PARAM_FILTER_NAME = "FILTER_NAME"; 
	public static final String PARAM_FILTER_ID = "FILTER_ID"; 
	public static final String PARAM_FILTER_RELATION_ID = "FILTER_RELATION_ID"; 
	public static final String PARAM_FILTER_DIRECTION = "FILTER_DIRECTION"; 
	public static final String PARAM_PARAMETER_NAME = "PARAMETER_NAME"; 
	public static final String PARAM_PARAMETER_ID = "PARAMETER_ID"; 
	public static final String PARAM_PARAMETER_CHILDREN = "PARAMETER_CHILDREN"; 
	
	public static final String PARAM_TRACE_DEPTH = "TRACE_DEPTH"; 
	public static final String PARAM_INCL_PARENTS = "INCL_PARENTS"; 
	public static final String PARAM_INCL_PARENTS_LEVEL = "INCL_PARENTS_LEVEL"; 
	public static final String PARAM_INCL_ROOT = "INCL_ROOT"; 
	public static final String PARAM_STATS = "STATS";
	
	/**
	 * The value, not the name, is the key: PARAM_USE_COMPOSITIONAL_INDEXING reads "COMPOSITIONAL",
	 * PARAM_WINDOW_LENGTH reads "WINDOW_LEN" and PARAM_USE_SHORTCUTS reads "SHORTCUTS".
	 */
	public static final String PARAM_USE_COMPOSITIONAL_INDEXING = "COMPOSITIONAL";	
	public static final String PARAM_USE_WINDOWED_INDEXING = "WINDOWED";	
	public static final String PARAM_WINDOW_LENGTH = "WINDOW_LEN";
	public static final String PARAM_USE_SHORTCUT_EXPANDER = "USE_SHORTCUT_EXPANDER";	
	public static final String PARAM_CASE_SENSITIVE = "CASE_SENSITIVE";
	public static final String PARAM_REMOVE_STOP_INDICES = "REMOVE_STOP_INDICES";
	public static final String PARAM_USE_X_INDICES = "USE_X_INDICES";
	public static final String PARAM_USE_PARSER = "USE_PARSER";
	public static final String PARAM_USE_SHORTCUTS = "SHORTCUTS";
	public static final String PARAM_LANG_IDX = "LANG_IDX";
	public static final String PARAM_TIMEOUT_MILLIS = "TIMEOUT_MILLIS";
	
	//XML-NODE Attribute
	public static final String ATTR_ID = "ID";
	/**
	 * ATTR_ID, ATTR_NAME and ATTR_STATS hold the same strings as PARAM_ID, PARAM_NAME and
	 * PARAM_STATS, so a string alone cannot tell a parameter key from an attribute key.
	 */
	public static final String ATTR_NAME = "NAME";
	public static final String ATTR_TEXT = "TXT";
	public static final String ATTR_INTERNAL_TEXT = "INTERNAL_TXT";
	public static final String ATTR_STATS = "STATS";
	public static final String ATTR_TYPE = "TYPE";
	public static final String ATTR_LANG = "LANG";
	public static final String ATTR_DESC = "DESC";
	
	// CHILDREN
	public static final int REL_CHILDREN_PARTOF = 0x01;
	/**
	 * Each relation flag is its own bit, so flags combine with |: PARTOF and ISA children give
	 * 0x01 | 0x02 = 0x03, and all three child flags together form the mask 0x07.
	 */
	public static final int REL_CHILDREN_ISA = 0x02;
	public static final int REL_CHILDREN_HASCONTEXT = 0x04;
	//PARENTS
	public static final int REL_PARENTS_PARTOF = 0x08;
	/**
	 * Each parent flag is its child counterpart shifted left by three (ISA: 0x02 << 3 = 0x10), so
	 * the parent bits form the mask 0x38 and never overlap a child bit.
	 */
	public static final int REL_PARENTS_ISA = 0x10;
	public static final int REL_PARENTS_HASCONTEXT = 0x20;
	

	/**
	 * These two have no modifiers, but fields in an interface are implicitly public static final,
	 * so they are constants like the rest.
	 */
	public String NEXT_INDEXATION_PROPOSAL = "X000002";
	public String NEG_INDEXATION_PROPOSAL = "X00183E";

}
