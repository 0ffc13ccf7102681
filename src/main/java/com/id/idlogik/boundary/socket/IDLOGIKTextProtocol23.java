/*
 * Turns a Task into one text message and parses such messages back into a Task. compose writes a
 * header of protocol and version, the service name, the status, an optional parameter block, then
 * one block per result item (depth-first) and one per error descriptor; write ends the text with
 * CRLF and encodes it. decompose checks the header against this class's protocol version.
 * readItems then walks the remaining blocks through a DecomposeState cursor that the two methods
 * share, rebuilding the item tree from the level written in each block. The field and block
 * separators come from IDLOGIKTextProtocol.
 */
package com.id.idlogik.boundary.socket;

import com.id.idlogik.app.ParameterErrorDescriptor;
import com.id.idlogik.app.ResultItem;
import com.id.idlogik.app.ResultItemType;
import com.id.idlogik.app.Task;
import com.id.shared.app.RawData;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class IDLOGIKTextProtocol23 extends IDLOGIKTextProtocol {

	private static final IDLOGIKProtocolVersion protocol = IDLOGIKProtocolVersion.TEXT_2_3;

	/**
	 * Leading code of each block; readItems dispatches on these same values, so writer and reader
	 * must agree on them.
	 */
	private static final int TYPE_PAREMETERS = 0;
	private static final int TYPE_RESULT_ITEM = 1;
	private static final int TYPE_ERROR_DESCRIPTOR = 2;
	
	private String _testWriteString = null;
	
	public IDLOGIKTextProtocol23() {
	}

	@Override
	public String getProtocol() {
		return protocol.getProtocol();
	}

	@Override
	public String getVersion() {
		return protocol.getVersion();
	}

	@Override
	public String getFieldSeperator() {
		return field_seperator;
	}

	@Override
	public String getHeader() {
		return protocol.getProtocol()+block_seperator+protocol.getVersion();
	}

	@Override
	public IDLOGIKProtocol createNewInstance() {
		return new IDLOGIKTextProtocol23();
	}

	@Override
	@Deprecated
	public String compose(Task task, boolean parametersOnly) {

		// Header, service name and status each end with a block separator, so decompose can read
		// them back as four block-delimited tokens.
		StringBuilder sb = new StringBuilder();
		sb.append(getHeader());
		sb.append(block_seperator);
		sb.append(task.getServiceName());
		sb.append(block_seperator);
		sb.append(String.valueOf(task.getStatus()));
		sb.append(block_seperator);

		// Parameters go out only when parametersOnly is set and there is at least one;
		// DEST_CHARSET below is read either way.
		if (parametersOnly) {
			Properties prop = task.getParameter();
			if (!prop.isEmpty()) {
				sb.append(String.valueOf(TYPE_PAREMETERS));
				sb.append(field_seperator);
				Enumeration keys = prop.keys();
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					sb.append(key);
					sb.append("=");
					sb.append(prop.get(key));

					if (keys.hasMoreElements())
						sb.append(field_seperator);
				}
				sb.append(block_seperator);
			}
		}

		// A DEST_CHARSET parameter makes writeBlock map item values and String attributes through
		// CharsetMapper; if it is missing or Charset.forName rejects it, destCharset stays null
		// and nothing is mapped.
		Charset destCharset = null;
		String dc = task.getParameter().getProperty("DEST_CHARSET");
		try {
			if (dc != null) {
				destCharset = Charset.forName(dc);
			}
		} catch (Exception e) {
			// unknown charset: values are written unmapped
		}

		List items = task.getResultItems();
		if (items != null) {
			// Any exception while writing result items makes compose return null instead of a
			// partial message, and write then fails.
			try {
				int size = items.size();
				for (int k = 0; k < size; k++) {
					writeBlock((ResultItem) items.get(k), sb, destCharset);
				}
			} catch (Exception e) {
				return null;
			}
		}

		List errors = task.getErrors();

		if (errors != null) {
			int size = errors.size();
			for (int k = 0; k < size; k++) {
				writeBlock((ParameterErrorDescriptor) errors.get(k), sb);
			}
		}

		return sb.toString();
	}

	@Override
	public void write(Task t, OutputStream stream, String destinationCharset, boolean parametersOnly) throws Exception
	{
		String s = this.compose(t, parametersOnly);
		this._testWriteString = s;
		if (s == null)
			throw new IOException("Task " + t.getServiceName() + " could not be composed");
		s += "\r\n";		
		stream.write( s.getBytes(destinationCharset));
	}

	@Override
	public Task decompose(String input) {

		// The same DecomposeState is passed on to readItems, so body parsing resumes where the
		// header reads stopped.
		DecomposeState decomposeState = new DecomposeState();
		decomposeState.setTaskLen(input.length());
		// header
		String protocol = extractValue(input, block_c_seperator, decomposeState);
		String version = extractValue(input, block_c_seperator, decomposeState);

		if (protocol == null || !protocol.equals(getProtocol()))
			return null;
		if (version == null || !version.equals(getVersion()))
			return null;
		String serviceName = extractValue(input, block_c_seperator, decomposeState);
		String status = extractValue(input, block_c_seperator, decomposeState);

		Task t = new Task();

		t.setServiceName(serviceName);
		t.setStatus(Integer.valueOf(status));

		// result items, parameter or exceptions

		return readItems(input, t, decomposeState);
	}


	/**
	 * writes a result item into the buffer
	 * 
	 * @param item
	 * @param sb
	 * @throws Exception
	 */
	public void writeBlock(ResultItem item, StringBuilder sb) throws Exception {
		writeBlock(item, sb, null);
	}

	/**
	 * writes a result item into the buffer
	 * 
	 * @param item
	 * @param sb
	 * @param destCharset
	 * @throws Exception
	 */
	public void writeBlock(ResultItem item, StringBuilder sb, Charset destCharset) throws Exception {

		// Block layout: type 1, level, name (empty if null), type coding, value length, value,
		// then zero or more key=value attributes, each preceded by a field separator, and a
		// closing block separator.
		sb.append(String.valueOf(TYPE_RESULT_ITEM));
		sb.append(field_seperator);

		sb.append(String.valueOf(item.getLevel()));
		sb.append(field_seperator);

		String name = item.getName();
		if (name != null)
			sb.append(name);
		sb.append(field_seperator);
		sb.append(item.getType().getCoding());
		sb.append(field_seperator);
		String valueString = item.getValueString();
		if (destCharset != null) {
			// Only applied when compose found a DEST_CHARSET; the two-argument overload passes
			// null and writes values unmapped.
			valueString = new CharsetMapper().map(valueString, destCharset);
		}
		// The length precedes the value so the reader takes exactly that many characters, letting
		// the value itself contain separators. It is the length of the value as written, mapped or not.
		sb.append(Integer.toString(valueString.length()));
		sb.append(field_seperator);
		sb.append(valueString);

		Properties prop = item.getAttributes();
		Enumeration keys = prop.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Object val = prop.get(key);
			if (destCharset != null) {
				if (val instanceof String)
					val = new CharsetMapper().map(val.toString(), destCharset);
			}
			if(key!=null) {
				sb.append(field_seperator);
				sb.append(key);
				sb.append("=");
				sb.append( (val!=null) ? val : "");
			}
		}
		// Sub elements are written recursively after the parent's block, so a parent always
		// precedes its descendants; the level written is the item's stored level, not the
		// recursion depth, and readItems uses these levels to rebuild the tree.
		sb.append(block_seperator);

		Iterator iter = item.getSubElements().iterator();
		while (iter.hasNext()) {
			writeBlock((ResultItem) iter.next(), sb, destCharset);
		}

	}

	/**
	 * Error block: type 2, parameter name, parameter value, description (each empty when null) and
	 * the numeric type.
	 */
	private void writeBlock(ParameterErrorDescriptor descr, StringBuilder sb) {

		sb.append(String.valueOf(TYPE_ERROR_DESCRIPTOR));
		sb.append(field_seperator);

		if (descr.getParameterName() != null)
			sb.append(descr.getParameterName());
		sb.append(field_seperator);
		if (descr.getParameterValue() != null)
			sb.append(descr.getParameterValue());
		sb.append(field_seperator);
		if (descr.getDescription() != null)
			sb.append(descr.getDescription());
		sb.append(field_seperator);
		sb.append(String.valueOf(descr.getType()));

		sb.append(block_seperator);
	}

	private Properties readParameters(String from) {
		Properties prop = new Properties();

		if (from != null) {
			String[] parameterExtract = from.split(field_seperator);
			if (parameterExtract.length > 0) {
				for (int k = 0; k < parameterExtract.length; k++) {
					// Limit 2 splits only at the first '=', so a value may contain '='; entries
					// without '=' are skipped. Example: a=b=c gives key a and value b=c.
					String[] keyValue = parameterExtract[k].split("=", 2);
					if (keyValue.length == 2) {
						prop.setProperty(new String(keyValue[0]), new String(keyValue[1]));
					}
				}
			}
		}

		return prop;
	}

	/**
	 * Reads blocks and dispatches on each block's type code; a null Task is replaced by a new one.
	 * lastLevel and lastElement track the most recent result item, so each new item can be
	 * attached by comparing levels.
	 */
	public Task readItems(String input, Task t, DecomposeState decomposeState) {

		if (t == null) {
			t = new Task();
		}
		int lastLevel = 0;
		ResultItem lastElement = null;

		int taskLen = input.length();

		// The loop continues only while more than three characters remain after the cursor, so a
		// short tail does not start a block.
		while (decomposeState.getPos() < (taskLen - 3)) {
			try {
				String itemTypeStr = extractValue(input, field_c_seperator, decomposeState);
				if( itemTypeStr.indexOf(block_c_seperator)>=0 ) {
					itemTypeStr = itemTypeStr.replace(block_seperator, "" );
				}
				int itemType = Integer.parseInt(itemTypeStr);

				// parameters?
				if (itemType == TYPE_PAREMETERS) {
					String s = extractValue(input, block_c_seperator, decomposeState);

					Properties prop = readParameters(s);

					t.getParameter().putAll(prop);
					continue;
				}

				// result item ?
				if (itemType == TYPE_RESULT_ITEM) {

					String itemLevelStr = extractValue(input, field_c_seperator, decomposeState);
					int itemLevel = Integer.valueOf(itemLevelStr);

					// name
					String name = extractValue(input, field_c_seperator, decomposeState);

					String typeStr = extractValue(input, field_c_seperator, decomposeState);

					// value length
					int valueLength = Integer.valueOf(extractValue(input, field_c_seperator, decomposeState)).intValue();

					// The value is read by its stated length rather than up to a separator, so
					// separators inside it survive.
					Object value = extractValue(input, valueLength, decomposeState);
					// Coding 0 marks a raw value, whose text is converted through toByteData into
					// RawData; other codings keep the string.
					if(typeStr.equals("0")) {
						value = new RawData(this.toByteData(value.toString()));
					}
					ResultItem item = new ResultItem(ResultItemType.getByCoding(typeStr), name, value);
					item.setLevel(itemLevel);

					// attributes
					String attrString = extractValue(input, block_c_seperator, decomposeState);
					if (attrString != null) {
						Properties prop = readParameters(attrString);
						item.getAttributes().putAll(prop);
					}

					// now; where to add it ?
					if (itemLevel == 0) { // top element
						t.addResultItem(item);
					} else {

						// sub element
						if (itemLevel > lastLevel) {

							// add as sub element
							if (lastElement == null) {
								lastElement = new ResultItem();
								t.addResultItem(lastElement);
							}
							lastElement.addSubElement(item);
						}

						if (itemLevel == lastLevel) {
							// add in last elements parent
							lastElement.getParent().addSubElement(item);
						}

						if (itemLevel < lastLevel) {
							// add to the element with this level
							if (lastElement != null) {
								while (lastElement.getLevel() > itemLevel) {
									// go backward to this level
									lastElement = lastElement.getParent();
								}
								// item has now level of this element
								lastElement.getParent().addSubElement(item);
							}
						}
					}
					lastLevel = itemLevel;
					lastElement = item;
					continue;
				}

				// error or other elements ?
				if (itemType == TYPE_ERROR_DESCRIPTOR) {
					String s = extractValue(input, block_c_seperator, decomposeState);
					// Fields are name, value, description and type; a block with fewer than four
					// is ignored, and a non-numeric type throws into the catch below and the block
					// is skipped.
					String[] fields = s.split(field_seperator);
					if (fields.length >= 4)
					{
						int typeValue = Integer.parseInt(fields[3]);
						ParameterErrorDescriptor descr = new ParameterErrorDescriptor(fields[0], fields[1], fields[2], typeValue);
						t.addParameterError(descr);
					}
					continue;
				}

			} catch (Exception e) {
				// malformed block: skip it
			}

		}
		return t;
	}


}
