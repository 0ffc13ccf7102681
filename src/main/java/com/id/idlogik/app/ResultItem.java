/*
 * Models one node of a result tree: a name, a value that is either text-like or RawData, string
 * attributes, a type and ordered children. Adding a child links it back through its parent field
 * and sets its level one deeper than the parent, and setLevel pushes the new depth down the whole
 * subtree. Equality and hashing look only at the value string, so nodes with equal values but
 * different names or children compare equal. SwappedOutResultItems serializes these trees through
 * getValueLength, getValueString and getType.
 */
package com.id.idlogik.app;

import com.id.shared.app.RawData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class ResultItem {

	/**
	 * Printed by toString in place of a missing value.
	 */
	protected static final String NULL_VAL = "---\n";

	public ResultItem() {
		this.attributes = new Properties();
		this.subElements = new ArrayList<ResultItem>();
		this.level = 0;
		this.name = "";
	}

	private String name;
	private Object value;
	private Properties attributes;
	private final List<ResultItem> subElements;
	private int level;
	private ResultItem parent;
	private ResultItemType type = ResultItemType.NONE;

	public ResultItem(String name, Object value) {
		this();
		this.setName(name);
		this.setValue(value);
	}

	/**
	 * Creates an empty child, links it and returns it for the caller to fill; a child of a level-2
	 * node gets level 3.
	 */
	public ResultItem addSubElement() {
		ResultItem tmp = new ResultItem();
		subElements.add(tmp);
		tmp.setParent(this);
		tmp.setLevel(this.getLevel() + 1);

		return tmp;
	}

	/**
	 * Null is ignored; a non-null child is linked and relevelled together with its whole subtree.
	 */
	public void addSubElement(ResultItem subElement) {
		if (subElement == null)
			return;
		subElements.add(subElement);
		subElement.setParent(this);
		subElement.setLevel(this.getLevel() + 1);
	}

	public void addSubElements(List<ResultItem> subElementList) {
		if (subElementList == null)
			return;
		subElementList.forEach(element -> addSubElement(element));
	}

	public void setAttribute(String key, String value) {

		this.attributes.setProperty(key, value);
	}

	public Properties getAttributes() {
		return attributes;
	}

	public <T> T getAttribute(Object key) {
		return (T) attributes.get(key);
	}

	public void setAttributes(Properties attributes) {
		this.attributes = attributes;
	}

	public List<ResultItem> getSubElements() {
		return subElements;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Prints the value line, or Byte-Data with the RawData size, then one tab-indented key=value
	 * line per attribute in sorted key order; children are not printed.
	 */
	public String toString() {

		StringBuilder tmp = new StringBuilder();

		if (value == null) {
			tmp.append(NULL_VAL);
		} else if (value != null && isStringValue()) {
			tmp.append(value.toString()).append("\n");
		} else {
			tmp.append("Byte-Data").append("[").append(((RawData) value).getSize()).append("]").append("\n");
		}

		Set<String> set = new TreeSet(getAttributes().keySet());
		for (Iterator iter = set.iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			String val = getAttributes().getProperty(key);
			tmp.append(String.format("\t%s=%s%n", key, val));
		}

		return tmp.toString();
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Recurses so each descendant sits one level below its parent; setting 0 on a root gives its
	 * children 1 and its grandchildren 2.
	 */
	public void setLevel(int level) {
		this.level = level;

		if (subElements == null)
			return;
		subElements.forEach(t -> t.setLevel(level + 1));
	}

	public ResultItem getParent() {
		return parent;
	}

	public void setParent(ResultItem parent) {
		this.parent = parent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Anything that is not RawData, null included, counts as a string value.
	 */
	public boolean isStringValue() {
		return !(value instanceof RawData);
	}

	/**
	 * Null gives an empty array, RawData its bytes as held, and anything else its text in the
	 * given encoding.
	 */
	public byte[] getValueBytes(String encoding) throws UnsupportedEncodingException {
		if (value == null)
			return new byte[0];
		else if (value instanceof RawData)
			return ((RawData) value).get();
		return value.toString().getBytes(encoding);
	}

	public String getValueString() {

		if (value == null)
			return "";
		return value.toString();
	}

	/**
	 * Binary values count two characters per byte, so 3 bytes give 6, matching the two hex digits
	 * per byte that SwappedOutResultItems decodes when it reads exactly this many characters back.
	 */
	public int getValueLength() {

		if (value == null)
			return 0;
		else if (value instanceof RawData)
			return ((RawData) value).get().length * 2;
		return value.toString().length();
	}

	/**
	 * Compares only value strings, with a null value counting as empty, just like equals(Object).
	 */
	public boolean equals(ResultItem resultItem) {
		return resultItem != null && resultItem.getValueString().equals(getValueString());
	}

	/**
	 * An exact class match is required, so a subclass instance never equals a plain ResultItem.
	 */
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != this.getClass())
			return false;
		return ((ResultItem) obj).getValueString().equals(getValueString());
	}

	public int hashCode() {
		return getValueString().hashCode();
	}

	public ResultItem(ResultItemType type, String name, Object value) {
		this(name, value);
		setType(type);
	}

	public ResultItem(Object value) {
		this();
		this.setValue(value);
	}

	public ResultItem(ResultItemType type) {
		this();
		setType(type);
	}

	public ResultItem(ResultItemType type, Object value) {
		this(value);
		setType(type);
	}

	/**
	 * An unset type is reported as BINARY when the value is RawData; otherwise the stored type is
	 * returned unchanged.
	 */
	public ResultItemType getType() {
		if (type == ResultItemType.NONE && !isStringValue())
			return ResultItemType.BINARY;
		else
			return type;
	}

	public void setType(ResultItemType type) {
		this.type = type;
	}

}
