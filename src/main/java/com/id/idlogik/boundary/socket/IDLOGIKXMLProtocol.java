/*
 * Renders a Task's result items as nested RESULTITEM elements in XML, either as one String
 * (compose) or written straight to a stream (write). Each element carries the item's properties as
 * attributes, with values escaped by StringEscapeUtils.escapeXml; the items' own names and values
 * are not emitted, and sub elements are nested recursively. compose uses a fixed ISO-8859-1
 * prolog, while write declares destinationCharset and encodes every piece with it. On the reading
 * side the methods return false or null.
 */
package com.id.idlogik.boundary.socket;

import com.id.idlogik.app.ResultItem;
import com.id.idlogik.app.Task;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

public class IDLOGIKXMLProtocol implements IDLOGIKProtocol {

	private static final IDLOGIKProtocolVersion protocol = IDLOGIKProtocolVersion.XML_1_0;

	/**
	 * The prolog of compose; write declares its destinationCharset in the same text instead.
	 */
	private static final String HEADER = "<?xml version='1.0' encoding = 'ISO-8859-1'?>\n<!DOCTYPE ID_LOGIK>\n<!-- <?xml-stylesheet alternate=\"yes\" type=\"text/xsl\" href=\"./idlogik.xsl\"?> -->";
	private static final String ROOT = "<ID_LOGIK_CALL>\n";
	private static final String FOOTER = "</ID_LOGIK_CALL>";

	/**
	 * Always false, so this protocol never claims an incoming header.
	 */
	@Override
	public boolean canRead(String header) {
		return false;
	}

	/**
	 * Returns oldLine with this item's element appended, threading the growing string through the
	 * recursion so that children land inside their parent.
	 */
	private String write(String oldLine, ResultItem item) {
		String line = oldLine + "<RESULTITEM ";

		System.out.println(item.getAttributes().toString());
		// propertyNames also includes default properties, which getProperty resolves; attribute
		// names are written unescaped.
		Enumeration names = item.getAttributes().propertyNames();
		String s;

		while (names.hasMoreElements())

		{
			s = (String) names.nextElement();
			line += s + "=\"" + StringEscapeUtils.escapeXml(item.getAttributes().getProperty(s)) + "\" ";

		}
		line = line + ">\n";

		List subElements = item.getSubElements();
		if (subElements == null) {
			return line;
		}

		for (Iterator iter = subElements.iterator(); iter.hasNext();) {

			line = write(line, (ResultItem) iter.next());
		}

		line = line + "</RESULTITEM>\n";
		return line;
	}

	@Override
	public String compose(Task task) {
		return compose( task, false );
	}
	
	@Override
	public String compose(Task task, boolean parametersOnly) {
		// Builds the prolog and root, then each top-level item in list order, then the closing
		// footer on a new line.
		String line = HEADER + "\n" + ROOT;

		for (int ci = 0; ci < task.getResultItems().size(); ci++) {

			line = write(line, task.getResultItems().get(ci));
		}
		line += "\n" + FOOTER;
		return line;
	}

	/**
	 * Stream counterpart of write(String, ResultItem): each fragment is encoded and written as it
	 * is produced, so no single string is built.
	 */
	private void writeout(OutputStream stream, ResultItem item, String destinationCharset)
			throws Exception {
		String w = "<RESULTITEM ";

		stream.write(w.getBytes(destinationCharset));
		System.out.println(item.getAttributes().toString());
		Enumeration names = item.getAttributes().propertyNames();
		String s;
		while (names.hasMoreElements()) {
			s = (String) names.nextElement();

			w = s + "=\"" + StringEscapeUtils.escapeXml(item.getAttributes().getProperty(s)) + "\" ";
			stream.write(w.getBytes(destinationCharset));

		}

		stream.write(">\n".getBytes(destinationCharset));

		List subElements = item.getSubElements();
		if (subElements == null) {
			return;
		}

		for (Iterator iter = subElements.iterator(); iter.hasNext();) {

			writeout(stream, (ResultItem) iter.next(), destinationCharset);
		}

		stream.write("</RESULTITEM>\n".getBytes(destinationCharset));

	}

	@Override
	public void write(Task task, OutputStream stream, String destinationCharset) throws Exception 
	{
		write( task, stream, destinationCharset, false);
	}

	/**
	 * The stream receives the prolog declaring destinationCharset, the root element, each top-level
	 * item through writeout, then the footer, all encoded in destinationCharset.
	 */
	@Override
	public void write(Task task, OutputStream stream, String destinationCharset, boolean parametersOnly) throws Exception {
		String xml = compose(task, parametersOnly);

		// The prolog names destinationCharset, the same encoding getBytes uses for every fragment.
		stream.write(
				("<?xml version='1.0' encoding = '" + destinationCharset + "'?>\n<!DOCTYPE ID_LOGIK>\n<!-- <?xml-stylesheet alternate=\"yes\" type=\"text/xsl\" href=\"./idlogik.xsl\"?> -->\n" + ROOT)
						.getBytes(destinationCharset));

		// Top-level items are streamed one by one in list order.
		for (int ci = 0; ci < task.getResultItems().size(); ci++) {

			writeout(stream, task.getResultItems().get(ci), destinationCharset);
		}
		stream.write(("\n" + FOOTER).getBytes(destinationCharset));

	}

	@Override
	public Task decompose(String input) {
		return null;
	}

	@Override
	public String getProtocol() {
		return null;
	}

	@Override
	public String getVersion() {
		return null;
	}

	@Override
	public String getHeader() {
		return null;
	}
	@Override
	public IDLOGIKProtocol createNewInstance() {
		return new IDLOGIKXMLProtocol();
	}

}
