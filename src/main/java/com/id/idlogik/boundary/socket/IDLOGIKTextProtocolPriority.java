/*
 * Writes and reads the same single-line text message as IDLOGIKTextProtocol23: header, service
 * name, status, optional parameters, depth-first result item blocks, then error blocks, with write
 * adding CRLF. It declares the TEXT_2_3 version, so its header is identical to that class's
 * header. The result item type field differs: writeBlock puts 1 for string values and 0 otherwise,
 * and readItems builds each ResultItem from name and value only, using the field just to decide
 * whether the text becomes RawData. decompose and readItems share one DecomposeState cursor across
 * header and body.
 */
package com.id.idlogik.boundary.socket;

import com.id.idlogik.app.ParameterErrorDescriptor;
import com.id.idlogik.app.ResultItem;
import com.id.idlogik.app.Task;
import com.id.shared.app.RawData;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class IDLOGIKTextProtocolPriority extends IDLOGIKTextProtocol
{
	/**
	 * Shares TEXT_2_3 with IDLOGIKTextProtocol23, so getHeader yields the same text and decompose
	 * accepts the same headers.
	 */
	private static final IDLOGIKProtocolVersion protocol = IDLOGIKProtocolVersion.TEXT_2_3;
	private static final int TYPE_PAREMETERS = 0;
	private static final int TYPE_RESULT_ITEM = 1;
	private static final int TYPE_ERROR_DESCRIPTOR = 2;

	private String _testWriteString = null;

	public IDLOGIKTextProtocolPriority()
	{
	}

	@Override
	public String getProtocol()
	{
		return protocol.getProtocol();
	}

	@Override
	public String getVersion()
	{
		return protocol.getVersion();
	}

	@Override
	public String getFieldSeperator()
	{
		return field_seperator;
	}

	@Override
	public String getHeader()
	{
		return protocol.getProtocol() + block_seperator + protocol.getVersion();
	}

	@Override
	public IDLOGIKProtocol createNewInstance()
	{
		return new IDLOGIKTextProtocolPriority();
	}

	@Override
	@Deprecated
	public String compose(Task task, boolean parametersOnly)
	{

		// Header, service name and status are block-delimited: the four tokens decompose reads
		// first.
		StringBuilder sb = new StringBuilder();
		sb.append(getHeader());
		sb.append(block_seperator);
		sb.append(task.getServiceName());
		sb.append(block_seperator);
		sb.append(String.valueOf(task.getStatus()));
		sb.append(block_seperator);

		// There is no parameter block when parametersOnly is false or the task has no parameters.
		if (parametersOnly)
		{
			Properties prop = task.getParameter();
			if (!prop.isEmpty())
			{
				sb.append(String.valueOf(TYPE_PAREMETERS));
				sb.append(field_seperator);
				Enumeration keys = prop.keys();
				while (keys.hasMoreElements())
				{
					String key = (String) keys.nextElement();
					sb.append(key);
					sb.append("=");
					sb.append(prop.get(key));

					// The separator goes between pairs only, so the block ends with the last
					// value; pairs follow the unordered enumeration of Properties.
					if (keys.hasMoreElements())
						sb.append(field_seperator);
				}
				sb.append(block_seperator);
			}
		}

		Charset destCharset = null;
		// DEST_CHARSET, if Charset.forName accepts it, turns on CharsetMapper mapping of item
		// values and String attributes; otherwise values go out as they are.
		String dc = task.getParameter().getProperty("DEST_CHARSET");
		try
		{
			if (dc != null)
			{
				destCharset = Charset.forName(dc);
			}
		}
		catch (Exception e)
		{
			// unknown charset: values are written unmapped
		}

		List items = task.getResultItems();
		if (items != null)
		{
			// Any failure writing result items makes compose return null, and write then fails.
			try
			{
				int size = items.size();
				for (int k = 0; k < size; k++)
				{
					writeBlock((ResultItem) items.get(k), sb, destCharset);
				}
			}
			catch (Exception e)
			{
				return null;
			}
		}

		List errors = task.getErrors();

		if (errors != null)
		{
			int size = errors.size();
			for (int k = 0; k < size; k++)
			{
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
		// CRLF closes the message; an unknown destinationCharset name makes getBytes throw
		// UnsupportedEncodingException.
		s += "\r\n";
		stream.write(s.getBytes(destinationCharset));
	}

	@Override
	public Task decompose(String input)
	{
		DecomposeState decomposeState = new DecomposeState();
		decomposeState.setTaskLen(input.length());
		// header
		String protocol = extractValue(input, block_c_seperator, decomposeState);
		String version = extractValue(input, block_c_seperator, decomposeState);
 
		// Compares with the static protocol field directly, which gives the same values that
		// getProtocol and getVersion return.
		if (protocol == null || !protocol.equals(this.protocol.getProtocol()))
			return null;
		if (version == null || !version.equals(this.protocol.getVersion()))
			return null;
		String serviceName = extractValue(input, block_c_seperator, decomposeState);
		String status = extractValue(input, block_c_seperator, decomposeState);
		Task t = new Task();

		t.setServiceName(serviceName);
		// Status must parse as an integer, or a NumberFormatException leaves decompose.
		t.setStatus(Integer.valueOf(status));

		// result items, parameter or exceptions

		return readItems(input, t, decomposeState);
	}

	public void writeBlock(ResultItem item, StringBuilder sb) throws Exception
	{
		writeBlock(item, sb, null);
	}

	public void writeBlock(ResultItem item, StringBuilder sb, Charset destCharset) throws Exception
	{

		// Block fields: type 1, level, name, value kind, length, value, attributes, then a block
		// separator.
		sb.append(String.valueOf(TYPE_RESULT_ITEM));
		sb.append(field_seperator);

		sb.append(String.valueOf(item.getLevel()));
		sb.append(field_seperator);

		String name = item.getName();
		if (name != null)
			sb.append(name);

		// result item type
		sb.append(field_seperator);
		// 1 marks a string value and 0 anything else; readItems turns a value marked 0 into
		// RawData.
		if (item.isStringValue())
			sb.append("1");
		else
			sb.append("0");

		sb.append(field_seperator);
		String valueString = item.getValueString();
		if (destCharset != null)
		{
			valueString = new CharsetMapper().map(valueString, destCharset);
		}
		// The length precedes the value so the reader can take the value by count even when it
		// contains separators. It is the length of the value as written, mapped or not.
		sb.append(Integer.toString(valueString.length()));
		sb.append(field_seperator);
		sb.append(valueString);

		Properties prop = item.getAttributes();
		Enumeration keys = prop.keys();
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			Object val = prop.get(key);
			// Non-String attribute values are appended unmapped, through their string form.
			if (destCharset != null && val instanceof String)
			{
				val = new CharsetMapper().map(val.toString(), destCharset);
			}
			if (key != null)
			{
				sb.append(field_seperator);
				sb.append(key);
				sb.append("=");
				sb.append((val != null) ? val : "");
			}
		}
		// Children follow recursively, each with its own stored level, so a parent's block always
		// comes before those of its descendants.
		sb.append(block_seperator);

		Iterator iter = item.getSubElements().iterator();
		while (iter.hasNext())
		{
			writeBlock((ResultItem) iter.next(), sb, destCharset);
		}

	}

	private void writeBlock(ParameterErrorDescriptor descr, StringBuilder sb)
	{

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
		// The numeric type is the fourth field, which readItems parses with Integer.parseInt.
		sb.append(String.valueOf(descr.getType()));

		sb.append(block_seperator);
	}

	private Properties readParameters(String from)
	{
		Properties prop = new Properties();

		if (from != null)
		{
			String[] parameterExtract = from.split(field_seperator);
			if (parameterExtract.length > 0)
			{
				for (int k = 0; k < parameterExtract.length; k++)
				{
					// Only the first '=' splits, keeping any '=' inside values; entries lacking
					// '=' are dropped.
					String[] keyValue = parameterExtract[k].split("=", 2);
					if (keyValue.length == 2)
					{
						prop.setProperty(keyValue[0], keyValue[1]);
					}
				}
			}
		}

		return prop;
	}

	public Task readItems(String input, Task t, DecomposeState decomposeState)
	{

		if (t == null)
		{
			t = new Task();
		}
		int lastLevel = 0;
		ResultItem lastElement = null;

		int taskLen = input.length();

		// Stops once three or fewer characters remain past the cursor.
		while (decomposeState.getPos() < (taskLen - 3))
		{
			try
			{
				String itemTypeStr = extractValue(input, field_c_seperator, decomposeState);
				// A type token that swallowed a block separator has it removed before parsing.
				if (itemTypeStr.indexOf(block_c_seperator) >= 0)
				{
					itemTypeStr = itemTypeStr.replace(block_seperator, "");
				}
				int itemType = Integer.parseInt(itemTypeStr);

				// parameters?
				if (itemType == TYPE_PAREMETERS)
				{
					String s = extractValue(input, block_c_seperator, decomposeState);

					Properties prop = readParameters(s);

					t.getParameter().putAll(prop);
					continue;
				}

				// result item ?
				if (itemType == TYPE_RESULT_ITEM)
				{

					String itemLevelStr = extractValue(input, field_c_seperator, decomposeState);
					int itemLevel = Integer.valueOf(itemLevelStr);

					// name
					String name = extractValue(input, field_c_seperator, decomposeState);

					String typeStr = extractValue(input, field_c_seperator, decomposeState);

					// value length
					int valueLength = Integer.valueOf(extractValue(input, field_c_seperator, decomposeState)).intValue();

					// Exactly valueLength characters are consumed here, so the fields after the
					// value are located only through that count.
					Object value = extractValue(input, valueLength, decomposeState);
					if (typeStr.equals("0"))
					{
						value = new RawData(this.toByteData(value.toString()));
					}
					// Unlike the writer's type field, the item is built from name and value only;
					// the parsed kind serves just the RawData choice above.
					ResultItem item = new ResultItem(name, value);
					item.setLevel(itemLevel);

					// attributes
					String attrString = extractValue(input, block_c_seperator, decomposeState);
					if (attrString != null)
					{
						Properties prop = readParameters(attrString);
						item.getAttributes().putAll(prop);
					}

					// now; where to add it ?
					if (itemLevel == 0)
					{ // top element
						// Placement by level: level 0 goes to the task; a level higher than the
						// previous item nests under it; an equal level becomes its sibling; a
						// lower level climbs parents from the previous item until it reaches that
						// level, and the item is added there as a sibling.
						t.addResultItem(item);
					}
					else
					{

						// sub element
						if (itemLevel > lastLevel)
						{

							// add as sub element
							if (lastElement == null)
							{
								// An item above level 0 that arrives first gets an empty top-level
								// item as its parent.
								lastElement = new ResultItem();
								t.addResultItem(lastElement);
							}
							lastElement.addSubElement(item);
						}

						if (itemLevel == lastLevel)
						{
							// add in last elements parent
							lastElement.getParent().addSubElement(item);
						}

						if (itemLevel < lastLevel)
						{
							// add to the element with this level
							if (lastElement != null)
							{
								// Example: after levels 0,1,2 (A,B,C), a level-1 item climbs from
								// C to B and is added to B's parent A.
								while (lastElement.getLevel() > itemLevel)
								{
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
				if (itemType == TYPE_ERROR_DESCRIPTOR)
				{
					String s = extractValue(input, block_c_seperator, decomposeState);
					String[] fields = s.split(field_seperator);
					// Blocks with fewer than four fields are dropped; a bad type number throws,
					// and the catch skips the block.
					if (fields.length >= 4)
					{
						int typeValue = Integer.parseInt(fields[3]);
						ParameterErrorDescriptor descr = new ParameterErrorDescriptor(fields[0], fields[1], fields[2], typeValue);
						t.addParameterError(descr);
					}
					continue;
				}

			}
			catch (Exception e)
			{
				// malformed block: skip it
			}

		}
		return t;
	}

}
