package com.id.idlogik.boundary.socket;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.idlogik.app.ParameterErrorDescriptor;
import com.id.idlogik.app.ResultItem;
import com.id.idlogik.app.Task;
import com.id.shared.app.RawData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class IDLOGIKProtocolTest {

	static Task sampleTask() {
		Task task = new Task("ling.Parse");
		task.setStatus(2003);
		task.getParameter().put("SEARCHTEXT", "Herzinfarkt akut");
		task.getParameter().put("FORMAT", "A=B");
		ResultItem sentence = new ResultItem("SENTENCE", "0|SENTENCE|CONTENT|Gef\u00e4\u00df");
		sentence.setAttribute("TXT", "\u00fcber");
		ResultItem raw = new ResultItem("RAW", new RawData(new byte[] { 0x0A, (byte) 0xFF, 0 }));
		sentence.addSubElement(raw);
		raw.addSubElement(new ResultItem("DEEP", "with \u0002 separator"));
		task.addResultItem(sentence);
		task.addResultItem(new ResultItem("SECOND", "2"));
		task.addParameterError(new ParameterErrorDescriptor("SEARCHTEXT", "x", "zu kurz", 1));
		return task;
	}

	static String written(IDLOGIKProtocolVersion version, Task task) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		version.getNewInstance().write(task, out, "UTF-8", true);
		return out.toString(StandardCharsets.UTF_8);
	}

	@ParameterizedTest
	@EnumSource(names = { "TEXT_2_2", "TEXT_2_3", "TEXT_2_4", "CRYPT_3_0" })
	void taskSurvivesWriteAndDecompose(IDLOGIKProtocolVersion version) throws Exception {
		String line = written(version, sampleTask());
		assertTrue(line.endsWith("\r\n"));

		// read as the stand-in reads a request: one line without its CRLF
		Task read = version.getNewInstance().decompose(line.substring(0, line.length() - 2));

		assertEquals("ling.Parse", read.getServiceName());
		assertEquals(2003, read.getStatus());
		assertEquals(sampleTask().getParameter(), read.getParameter());
		assertEquals(sampleTask().getErrors(), read.getErrors());
		List<ResultItem> items = read.getResultItems();
		assertEquals(2, items.size());
		ResultItem sentence = items.get(0);
		assertEquals("SENTENCE", sentence.getName());
		assertEquals("0|SENTENCE|CONTENT|Gef\u00e4\u00df", sentence.getValue());
		assertEquals("\u00fcber", sentence.getAttributes().getProperty("TXT"));
		ResultItem raw = sentence.getSubElements().get(0);
		assertArrayEquals(new byte[] { 0x0A, (byte) 0xFF, 0 }, ((RawData) raw.getValue()).get());
		ResultItem deep = raw.getSubElements().get(0);
		assertEquals("with \u0002 separator", deep.getValue());
		assertEquals(2, deep.getLevel());
		assertEquals("2", items.get(1).getValue());
		assertEquals(0, items.get(1).getLevel());
	}

	@Test
	void headerOfAnotherVersionDecomposesToNull() throws Exception {
		assertNull(IDLOGIKProtocolVersion.TEXT_2_3.getNewInstance().decompose(written(IDLOGIKProtocolVersion.TEXT_2_2, sampleTask())));
		assertNull(IDLOGIKProtocolVersion.TEXT_2_2.getNewInstance().decompose(written(IDLOGIKProtocolVersion.TEXT_2_3, sampleTask())));
	}

	@Test
	void cryptKeyComesFromTheSetting() throws Exception {
		String builtIn = written(IDLOGIKProtocolVersion.CRYPT_3_0, sampleTask());
		System.setProperty("idlogik.crypt.key", "own key");
		try {
			String own = written(IDLOGIKProtocolVersion.CRYPT_3_0, sampleTask());
			assertNotEquals(builtIn, own);
			assertEquals("ling.Parse", IDLOGIKProtocolVersion.CRYPT_3_0.getNewInstance().decompose(own.substring(0, own.length() - 2)).getServiceName());
		} finally {
			System.clearProperty("idlogik.crypt.key");
		}
	}

	@Test
	void itemThatCannotBeComposedFailsTheWrite() {
		Task task = sampleTask();
		task.getResultItems().get(1).getAttributes().put(1, "key is no text");
		assertThrows(Exception.class, () -> written(IDLOGIKProtocolVersion.TEXT_2_3, task));
	}

	@ParameterizedTest
	@EnumSource(names = { "TEXT_2_2", "TEXT_2_3", "TEXT_2_4" })
	void valueMappedToDestCharsetKeepsLaterBlocksReadable(IDLOGIKProtocolVersion version) throws Exception {
		Task task = sampleTask();
		task.getParameter().put("DEST_CHARSET", "ISO-8859-1");
		task.getResultItems().get(0).setValue("\uD83D\uDE00 Gef\u00e4\u00df");
		String line = written(version, task);

		Task read = version.getNewInstance().decompose(line.substring(0, line.length() - 2));
		assertEquals("? Gef\u00e4\u00df", read.getResultItems().get(0).getValue());
		assertEquals("with \u0002 separator", read.getResultItems().get(0).getSubElements().get(0).getSubElements().get(0).getValue());
		assertEquals("2", read.getResultItems().get(1).getValue());
	}

	@Test
	void xmlIsWellFormedWithItemsNestedAndAttributesEscaped() throws Exception {
		Task task = sampleTask();
		task.getResultItems().get(1).setAttribute("TXT", "<\"a\" & 'b'>");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		IDLOGIKProtocolVersion.XML_1_0.getNewInstance().write(task, out, "UTF-8");
		String composed = IDLOGIKProtocolVersion.XML_1_0.getNewInstance().compose(task);

		for (Document document : new Document[] {
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray())),
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(composed))) }) {
			Element root = document.getDocumentElement();
			assertEquals("ID_LOGIK_CALL", root.getTagName());
			assertEquals(4, root.getElementsByTagName("RESULTITEM").getLength());
			Element sentence = (Element) root.getElementsByTagName("RESULTITEM").item(0);
			assertEquals("\u00fcber", sentence.getAttribute("TXT"));
			assertEquals(2, sentence.getElementsByTagName("RESULTITEM").getLength());
			assertEquals("<\"a\" & 'b'>", ((Element) root.getElementsByTagName("RESULTITEM").item(3)).getAttribute("TXT"));
		}
	}
}
