/*
 * Keeps a list of result items in a temporary file instead of the heap. Items are appended as
 * length-prefixed UTF-8 records through a buffered stream; the first get closes that stream,
 * reopens the file for random access, and from then on add throws. Reads follow the file pointer
 * for consecutive indexes and otherwise seek using cached offsets, falling back to a scan from the
 * start. Each record is a flat text form of one item tree, written by writeBlock and rebuilt by
 * readItems; clear deletes the file.
 */
package com.id.idlogik.app;

import com.id.idlogik.io.TempFileUtil;
import com.id.shared.FileProperties;
import com.id.shared.LogUtils;
import com.id.shared.app.RawData;
import com.id.shared.app.util.LRUHashMap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.AbstractList;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class SwappedOutResultItems extends AbstractList<ResultItem> {

	private static final Logger logger = LoggerFactory.getLogger(SwappedOutResultItems.class);

	protected static final String EOL = "\r\n";

	/**
	 * Control character code 1 ends each field and code 2 ends each item block.
	 */
	protected static char field_c_seperator = (char) 1;

	protected static char block_c_seperator = (char) 2;

	protected static String field_seperator = String.valueOf(field_c_seperator);

	protected static String block_seperator = String.valueOf(block_c_seperator);

	private static final int TYPE_RESULT_ITEM = 1;

	/**
	 * Index of the record under the read pointer; -1 means the file has not yet been opened for
	 * reading.
	 */
	private int currentIndex = -1;

	private File file;

	private BufferedRandomAccessFile raf;

	private OutputStream outputStream;

	private int size = 0;

	/**
	 * Offset at which the next record will start, advanced by the 4-byte header plus the payload.
	 */
	private long bytesWritten = 0;

	/**
	 * Maps item indexes to record offsets; add stores every index, scans store every hundredth,
	 * and get copes with an index being absent.
	 */
	private Map<Integer, Long> index2offsetCache = new LRUHashMap<>(10000);

	/**
	 * Writes 300000 items with one child each, reads them back in reverse and then random order,
	 * fails on any INDEX mismatch, logs the timings and deletes the file.
	 */
	public static void main(String[] args) {

		FileProperties.setFileName("diacos.properties");
		LogUtils.resetLoggers();
		LogUtils.addRootConsoleAppender(Level.INFO, "%d %5p - %m%n");

		SwappedOutResultItems r = new SwappedOutResultItems();
		for (int i = 0; i < 300000; i++) {
			ResultItem item = new ResultItem("öäp", "HAHA");
			item.setAttribute("INDEX", String.valueOf(i));
			ResultItem child = item.addSubElement();
			child.setName("BLUB");
			child.setValue("BA!");
			child.getAttributes().setProperty("öäü", "µ");
			r.add(item);
		}

		logger.info(String.format("File '%s' has size %d ", r.file.getAbsolutePath(), r.file.length()));

		long t = System.currentTimeMillis();
		for (int i = r.size() - 1; i >= 0; i--) {
			ResultItem resultItem = r.get(i);
			if (!String.format("%d", i).equals(resultItem.getAttributes().getProperty("INDEX"))) {
				throw new IllegalStateException(String.format("Read wrong result item for index %d.", i));
			}
		}
		logger.info(String.format("ResultItems read in %d ms sequentially", (System.currentTimeMillis() - t)));

		long t3 = System.currentTimeMillis();
		Random rand = new Random();
		for (int i = r.size() - 1; i >= 0; i--) {
			int index = rand.nextInt(r.size());
			ResultItem resultItem = r.get(index);
			if (!String.format("%d", index).equals(resultItem.getAttributes().getProperty("INDEX"))) {
				throw new IllegalStateException(
						String.format("Read wrong result item for index %d: %s", index, resultItem.getAttributes().getProperty("INDEX")));
			}
		}
		logger.info(String.format("ResultItems read in %d ms randomly", (System.currentTimeMillis() - t3)));

		r.clear();
	}

	/**
	 * On failure the error is only logged and the list is left with no file and no stream.
	 */
	public SwappedOutResultItems() {
		super();
		try {
			file = TempFileUtil.createTempFile();
			outputStream = new BufferedOutputStream(new FileOutputStream(file));
		} catch (IOException ioe) {
			logger.error("I/O exception", ioe);
			file = null;
		}
	}

	/**
	 * Closing the writer flushes buffered records into the file, which reading needs; a second
	 * call does nothing.
	 */
	public void close() {
		// Close stream in order to read data
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException ioe) {
				logger.error("IO exception", ioe);
			}
			outputStream = null;
		}
	}

	public boolean add(ResultItem resultItem) {
		if (raf != null) {
			// adding is not allowed after the first reading
			throw new IllegalStateException("Writing after reading not possible!");
		}
		try {
			// The offset is recorded before writing, so it points at this record's length header.
			index2offsetCache.put(size, bytesWritten);
			String resultItemString = resultItem2String(resultItem);
			byte[] bytesUtf8 = resultItemString.getBytes("UTF-8");

			int len = bytesUtf8.length;
			// Writes the payload length as four big-endian bytes, the layout readInt expects; 300
			// becomes 0, 0, 1, 44.
			outputStream.write((len >>> 24) & 0xFF);
			outputStream.write((len >>> 16) & 0xFF);
			outputStream.write((len >>> 8) & 0xFF);
			outputStream.write((len >>> 0) & 0xFF);
			outputStream.write(bytesUtf8);
			size++;
			bytesWritten += 4 + len;
		} catch (Exception e) {
			throw new RuntimeException("Bug", e);
		}
		return true;
	}

	/**
	 * Records can only be reached through their offsets, so get picks the cheapest way to the
	 * start of the wanted record.
	 */
	public ResultItem get(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException(String.valueOf(index));
		}
		// First read: closes the writer and opens the file read-only at offset 0.
		if (currentIndex == -1) {
			try {
				close();
				raf = new BufferedRandomAccessFile(file, "r");
				raf.seek(0);
				if (logger.isDebugEnabled())
					logger.debug(String.format("File '%s' reopend for reading. File size is %d bytes.", file.getAbsolutePath(), file.length()));
				currentIndex = 0;
			} catch (IOException ioe) {
				throw new RuntimeException("IO exception", ioe);
			}
		}

		// Sequential case: the pointer already sits at this record.
		if (index == currentIndex) {
			currentIndex++;
			return readResultItemFromCurrentPosition();
		} else {
			try {
				Long positionOfIndex = index2offsetCache.get(index);
				if (positionOfIndex == null) {
					// Rounds down to the nearest hundred, e.g. 1234 to 1200, then skips the 34
					// records in between.
					int adjusted = index - (index % 100);
					Long positionOfAdjustedIndex = index2offsetCache.get(adjusted);
					if (positionOfAdjustedIndex != null) {
						raf.seek(positionOfAdjustedIndex);
						int indexToRead = adjusted;
						while (indexToRead < index) {
							readResultItemFromCurrentPosition(true);
							indexToRead++;
						}
						currentIndex = index + 1;
						return readResultItemFromCurrentPosition();
					}
				}
				// No usable offset: scans from the start, caching each hundredth offset on the way
				// and finally this index.
				if (positionOfIndex == null) {
					raf.seek(0);
					int indexToReach = 0;
					while (indexToReach < index) {
						if (indexToReach % 100 == 0) {
							index2offsetCache.put(indexToReach, raf.getFilePointer());
						}
						readResultItemFromCurrentPosition(true);
						indexToReach++;
					}
					index2offsetCache.put(index, raf.getFilePointer());
					currentIndex = index + 1;
					return readResultItemFromCurrentPosition();
				} else {
					raf.seek(positionOfIndex);
					currentIndex = index + 1;
					return readResultItemFromCurrentPosition();
				}
			} catch (IOException e) {
				// An I/O failure while seeking gives null rather than an exception.
				return null;
			}
		}
	}

	public int size() {
		return size;
	}

	/**
	 * Appends fields separated by code 1: marker, level, name, type coding, value length and
	 * value, then one key=value field per attribute, closed by code 2, followed by each child the
	 * same way in depth-first order.
	 */
	private void writeBlock(ResultItem resultItem, StringBuilder tmp) {
		tmp.append(String.valueOf(TYPE_RESULT_ITEM)).append(field_seperator);
		tmp.append(String.valueOf(resultItem.getLevel())).append(field_seperator);
		tmp.append(resultItem.getName().toString()).append(field_seperator);
		tmp.append(resultItem.getType().getCoding()).append(field_seperator);
		// The length lets the reader take the value by character count, so a value may itself
		// contain separator characters.
		tmp.append(Integer.toString(resultItem.getValueLength())).append(field_seperator);
		tmp.append(resultItem.getValueString());

		Properties attributes = resultItem.getAttributes();
		for (Enumeration<Object> e = attributes.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			Object value = attributes.get(key);
			if (key != null) {
				tmp.append(field_seperator);
				tmp.append((String) key);
				tmp.append("=");
				tmp.append(value != null ? value : "");
			}
		}

		tmp.append(block_seperator);

		for (int i = 0; i < resultItem.getSubElements().size(); i++) {
			writeBlock(resultItem.getSubElements().get(i), tmp);
		}
	}

	private ResultItem readResultItemFromCurrentPosition() {
		return this.readResultItemFromCurrentPosition(false);
	}

	/**
	 * With skip set, only the length header is read and the pointer moves past the payload.
	 */
	private ResultItem readResultItemFromCurrentPosition(boolean skip) {
		try {
			int len = raf.readInt();
			if (skip) {
				raf.seek(raf.getFilePointer() + len);
				return null;
			}
			byte[] bytesUtf8 = new byte[len];
			raf.readFully(bytesUtf8);
			String string = new String(bytesUtf8, "UTF-8");
			return string2ResultItem(string);
		} catch (IOException e) {
			throw new RuntimeException("I/O exception", e);
		}
	}

	private String resultItem2String(ResultItem resultItem) {
		StringBuilder tmp = new StringBuilder();
		writeBlock(resultItem, tmp);
		return tmp.toString();
	}

	private ResultItem string2ResultItem(String buffer) {
		ResultItem resultItem = new ResultItem();
		DecomposeState state = new DecomposeState();
		state.setTaskLen(buffer.length());
		readItems(buffer, resultItem, state);
		return resultItem;
	}

	/**
	 * Returns the text from the cursor up to the separator and moves the cursor past it; for "ab",
	 * code 1, "c" from position 0 it returns "ab" and leaves the cursor at 3. With no separator
	 * ahead it returns empty and the cursor goes past the end.
	 */
	protected String extractValue(String task, char seperator, DecomposeState state) {
		int pos = state.pos;
		int taskLen = state.taskLen;
		int start;
		try {
			if (task == null) {
				return "";
			}
			if (taskLen == 0) {
				return "";
			}
			start = pos;
			while (taskLen > pos && task.charAt(pos) != seperator) {
				pos++;
			}
			if (taskLen < ++pos) {
				return "";
			}
			return task.substring(start, pos - 1);
		} finally {
			state.pos = pos;
		}
	}

	/**
	 * Cursor and text length shared by the extractValue calls of one parse.
	 */
	protected static class DecomposeState {
		private int pos = 0;
		private int taskLen = 0;
		
		public int getPos() {
			return pos;
		}

		public void setPos(int pos) {
			this.pos = pos;
		}
		
		public void incPos() {
			pos++;
		}

		public int getTaskLen() {
			return taskLen;
		}

		public void setTaskLen(int taskLen) {
			this.taskLen = taskLen;
		}
	};

	/**
	 * Takes exactly the given number of characters from the cursor and advances it by that count.
	 */
	protected String extractValue(String task, int iLaengeStelle, DecomposeState state) {
		state.pos = state.getPos() + iLaengeStelle;
		return task.substring(state.pos - iLaengeStelle, state.pos);
	}

	/**
	 * Keeps each part that has an equals sign, split at the first one into key and value; the
	 * empty part before the leading separator is dropped.
	 */
	private Properties readParameters(String taskString) {
		Properties attributes = new Properties();
		if (taskString != null) {
			String[] split = taskString.split(field_seperator);
			if (split.length > 0) {
				for (int i = 0; i < split.length; i++) {
					String[] split2 = split[i].split("=", 2);
					if (split2.length == 2) {
						attributes.setProperty(split2[0], split2[1]);
					}
				}
			}
		}
		return attributes;
	}

	/**
	 * Decodes two hex digits per byte, so "ff" gives -1; an odd trailing digit is ignored.
	 */
	protected byte[] toByteData(String hexString) {
		byte[] data = new byte[hexString.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = Integer.decode("0x" + hexString.charAt(i * 2) + hexString.charAt(i * 2 + 1)).byteValue();
		}
		return data;
	}

	/**
	 * Level 0 data is copied into the given root; each deeper item is attached by comparing its
	 * level with that of the previous item.
	 */
	public void readItems(String task, ResultItem rootElement, DecomposeState state) {
		ResultItem actualOberelement = null;
		ResultItem neuresult_item;
		int zeilenoberebene = 0;
		int taskLen = task.length();
		while (state.getPos() < taskLen - 3) {
			String taskString;
			try {
				taskString = extractValue(task, field_c_seperator, state);
				if (taskString.indexOf(block_c_seperator) >= 0) {
					taskString = taskString.replace(block_seperator, "");
				}
				int itemType = Integer.parseInt(taskString);
				if (itemType == TYPE_RESULT_ITEM) {
					taskString = extractValue(task, field_c_seperator, state);
					int zeilebene = Integer.valueOf(taskString);
					String name = extractValue(task, field_c_seperator, state);
					taskString = extractValue(task, field_c_seperator, state);
					String valueLengthStr = extractValue(task, field_c_seperator, state);
					int len = Integer.valueOf(valueLengthStr);
					Object value = extractValue(task, len, state);
					// Coding 0 is BINARY, so the value text is turned back into bytes.
					if (taskString.equals("0")) {
						value = new RawData(toByteData(value.toString()));
					}

					neuresult_item = new ResultItem(ResultItemType.getByCoding(taskString), name, value);
					neuresult_item.setLevel(zeilebene);
					// Attribute lesen
					String attString = extractValue(task, block_c_seperator, state);
					if (attString != null) {
						neuresult_item.getAttributes().putAll(readParameters(attString));
					}
					if (zeilebene == 0) {
						rootElement.getAttributes().clear();
						rootElement.getAttributes().putAll(neuresult_item.getAttributes());
						rootElement.setName(neuresult_item.getName());
						rootElement.setValue(neuresult_item.getValue());
						neuresult_item = rootElement;
					} else {
						// Neues Kindelement einhaengen
						if (zeilebene > zeilenoberebene) {
							// erstes Kindelement
							// wenn ein Oberelement ohne KInder uebergangen wurde,
							// muss es an dieser Stelle zur Sicherheit eingehaengt
							// werden
							if (actualOberelement == null) {
								actualOberelement = new ResultItem();
								rootElement.addSubElement(actualOberelement);
							}
							// One level deeper: child of the previous item.
							actualOberelement.addSubElement(neuresult_item);
						}
						if (zeilebene == zeilenoberebene) {
							// Same level: sibling of the previous item.
							actualOberelement.getParent().addSubElement(neuresult_item);
						}
						// Kleinere Ebene: an das passende Oberelement haengen
						if (zeilebene < zeilenoberebene) {
							// Shallower: climbs from the previous item to its ancestor at the new
							// level and attaches beside it; levels 0, 1, 2, 1 put the fourth item
							// under the root.
							while (actualOberelement.getLevel() > zeilebene)
								actualOberelement = actualOberelement.getParent();
							actualOberelement.getParent().addSubElement(neuresult_item);
						}
					}
					// The new item becomes the reference point for the next record.
					actualOberelement = neuresult_item;
					zeilenoberebene = zeilebene;
				}
			} catch (Exception ex) {
				// A part that fails to parse is logged and parsing goes on from the current
				// cursor.
				logger.error("Exception", ex);
			}
		}
	}
	
	/**
	 * Closes both streams and deletes the file; the list is empty and not usable afterwards.
	 */
	@Override
	public void clear() {
		try {
			if(outputStream != null) {
				outputStream.close();
			}
			if(raf != null) {
				raf.close();
			}
			if(file != null) {
				file.delete();
				file = null;
			}
		} catch(IOException ioe) {
			logger.error("IO exception", ioe);
		}
		// With size at zero, get rejects every index from now on.
		size = 0;
	}

}
