package com.id.idlogik.app;

import com.id.idlogik.boundary.socket.IDLOGIKClient;
import com.id.shared.Utils;
import com.id.shared.app.InfoBlock;
import com.id.shared.app.util.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for ID LOGIK client.
 */
public final class IDLOGIKUtils {
	private static final String IDLOGIK_INFOBLOCK_NAME = "INFOBLOCK";

	public static final String IDLOGIK_INFO_BLOCK_TITLE = "*** IDLOGIK-INFO-BLOCK ***";
	public static final String IDLOGIK_FILTER_BLOCK_TITLE = "*** IDLOGIK-FILTER-BLOCK ***";
	
	final static String LICENSE_DIR_NAME = "pwd";
	private static final String LICENSE_EXTENSION = ".pwd";
	private static final String LICENSE_FILE = "diacos.pwd";

	private static final String DIACOS_PROPERTIES = "diacos.properties";
	private static final Logger LOGGER = LoggerFactory.getLogger(IDLOGIKUtils.class);

	public static final String PROPERTY_LICENSE = "license";
	
	public static final String PROPERTY_HOST = "idlogik_server_addr";
	public static final String PROPERTY_PORT = "idlogik_server_port";

	/**
	 * DEFAULT_HOST and DEFAULT_PORT point here; the other host and port pairs are alternatives a
	 * caller can pass in.
	 */
	public static final String T_HOST = "appserver.example";
	public static final int T_PORT = 10404;
	
	public static final String LINUX_HOST = "192.168.208.25";
	public static final int LINUX_PORT = 7071;

	public static final String EXT_LINUX_HOST = "external.example";
	public static final int EXT_LINUX_PORT = 7071;

	public static final String UBUNTU_HOST = "192.168.208.222";
	public static final int UBUNTU_PORT = 7071;

	public static final String DEFAULT_HOST = T_HOST;
	public static final int DEFAULT_PORT = T_PORT;
	
	private IDLOGIKUtils() {
	}
	
	/**
	 * Use local IDLOGIK server. Reads the properties-file (diacos.properties) if present. Looks for license-file
	 * (diacos.pwd) in the working directory.
	 * 
	 * @return an open IDLOGIK-client or null
	 */
	public static IDLOGIKClientInterface getClient() {
		// Null host, port -1 and null licence make every value come from diacos.properties, the
		// defaults or diacos.pwd.
		return getClient(null, -1, null);
	}

	/**
	 * Use local IDLOGIK with the given properties. Looks for a licence-file (diacos.pwd) in the working directory.
	 * 
	 * @param properties connection and licence properties
	 * @return an open IDLOGIK-client or null
	 */
	public static IDLOGIKClientInterface getClient(Properties properties) {
		return getClient(null, -1, null, properties);
	}

	/**
	 * @param host ID-LOGIK host
	 * @param port ID-LOGIK port
	 * @param licence
	 * @return an open IDLOGIK-client or null
	 */
	public static IDLOGIKClientInterface getClient(String host, int port, String licence) {
		Properties properties = new Properties();
		// The relative path resolves against the working directory. A missing file leaves the
		// properties empty, and a failed load is only logged, so the defaults still apply.
		File f = new File(DIACOS_PROPERTIES);
		if (f.exists()) {
			try (FileInputStream inFile = new FileInputStream(f)) {
				properties.load(inFile);
			} catch (Exception e) {
				LOGGER.error("Error loading property file " + f, e);
			}
		}

		return getClient(host, port, licence, properties);
	}

	/**
	 * @param host ID-LOGIK host
	 * @param port ID-LOGIK port
	 * @param licence
	 * @param properties
	 * @return an open IDLOGIK-client or null
	 */
	public static IDLOGIKClientInterface getClient(String host, int port, String licence, Properties properties) {
		if (host == null) {
			// An explicit host takes precedence over the property, and the property over
			// DEFAULT_HOST.
			host = properties.getProperty(PROPERTY_HOST, DEFAULT_HOST);
		}

		// A port of zero or less means "not given". Without a valid property DEFAULT_PORT applies.
		if (port <= 0) {
			port = DEFAULT_PORT;
			String p = properties.getProperty(PROPERTY_PORT);
			if (p != null) {
				try {
					port = Integer.parseInt(p);
				} catch (NumberFormatException e) {
					LOGGER.error("Property idlogik_server_port= \"" + p + "\"", e);
				}
			}
		}

		// A blank licence argument counts as absent. A blank licence property is not, so it blocks
		// the file lookup below.
		if (licence == null || licence.trim().length() == 0) {
			licence = properties.getProperty(PROPERTY_LICENSE);
		}

		if (licence == null) {
			File file = new File(LICENSE_FILE);
			if (file.exists()) {
				try {
					// If the file has no well-formed PWD line, the licence stays null and the
					// login is still attempted.
					licence = getLicenseFromURL(file.toURI().toURL());
				} catch (MalformedURLException e) {
					LOGGER.error("Cannot load licence <" + file.getAbsolutePath() + ">", e);

					return null;
				}
			}
		}

		IDLOGIKClient client = new IDLOGIKClient(host, port);
		client.setLicence(licence);
		// The client may reconnect up to 3 times.
		client.setMaxReconnect(3);

		int ret = client.login();
		if (ret == 0) {
			LOGGER.info("ID LOGIK client successfully logged in @ {}: {}.", host, port);
		} else {
			LOGGER.error("ID LOGIK error {} ({}) during login @ {}:{}", ret, getErrorMessage(ret), host,
					port);

			// A failed login gives null, so callers must check the result for null.
			client = null;
		}

		return client;
	}

	/**
	 * Throws if the task is missing or failed because of an unimplemented service or bad parameters.
	 * 
	 * @param task
	 * @return true otherwise
	 */
	public static boolean checkTaskResult(Task task) {
		if (task == null) {
			throw new RuntimeException("IDLogik: No result");
		}

		int status = task.getStatus();
		// Only 2001 to 2003 throw. Any other non-zero status, such as 1005, returns true, so a
		// true result does not mean success.
		if (status == Task.NOT_IMPLEMENTED) {
			throw new RuntimeException(task.getServiceName() + ": Not implemented");
		} else if (status == Task.MISSING_PARAMETER) {
			throw new RuntimeException(task.getServiceName() + ": Missing parameter");
		} else if (status == Task.WRONG_PARAMETER_VALUE) {
			throw new RuntimeException(task.getServiceName() + ": Wrong parameter value");
		}

		return true;
	}

	/**
	 * Prints task with result to LOGGER (level INFO).
	 * 
	 * @param task an executed task.
	 */
	public static void logTask(Task task) {
		logTask(task, true, LOGGER);
	}

	/**
	 * Prints task to LOGGER (level INFO) with or without result.
	 * 
	 * @param task
	 * @param includeResultItems
	 */
	public static void logTask(Task task, boolean includeResultItems) {
		logTask(task, includeResultItems, LOGGER);
	}

	/**
	 * Prints task to given logger with or without result.
	 * 
	 * @param task
	 * @param includeResultItems
	 */
	public static void logTask(Task task, boolean includeResultItems, Logger logger) {
		StringBuilder sb = new StringBuilder();
		logTask(task, includeResultItems, sb);

		logger.info(sb.toString());
	}

	/**
	 * put task with or without result in given StringBuilder.
	 * 
	 * @param task
	 * @param includeResultItems
	 */
	public static void logTask(Task task, boolean includeResultItems, StringBuilder sb) {
		if (task == null) {
			sb.append("null");
			return;
		}

		sb.append(task.getServiceName()).append("(").append(task.getParameter()).append(")");

		int status = task.getStatus();

		if (status == 0) {
			if (includeResultItems) {
				logResultItems(task.getResultItems(), sb);
			} else {
				// The result items are left out, but "...\n" marks that there were some.
				sb.append("...\n");
			}
		} else {
			String description = getErrorMessage(status);
			sb.append(" ERROR (").append(status).append("): ").append(description);
		}
	}

	/**
	 * put/append resultItems in given StringBuilder.
	 * 
	 * @param resultItems a list of result items.
	 */
	public static void logResultItems(List<ResultItem> resultItems, StringBuilder sb) {
		if (resultItems == null) {
			sb.append(": No result.");
		} else {
			sb.append(":\n").append(resultItems.size()).append(" ResultItems= ");

			for (int i = 0; i < resultItems.size(); i++) {
				ResultItem item = resultItems.get(i);
				String name = item.getName();
				sb.append("\nResultItem[").append(i).append("] ").append((name == null ? "" : name)).append("= ");

				// The index becomes the path prefix for nested items, for example child 2 of item
				// 0 prints as ResultItem[0][2].
				logResultItem(item, 1, Integer.toString(i), sb);
			}
		}
	}

	private static void logResultItem(final ResultItem item, final int level, final String descriptor, final StringBuilder sb) {
		if (item == null) {
			sb.append("null");
			return;
		}

		sb.append('"').append(item.getValue()).append('"');
		Properties attr = item.getAttributes();
		if (!attr.isEmpty()) {
			sb.append(" {");
			boolean afterFirst = false;
			for (Map.Entry<Object, Object> e : attr.entrySet()) {
				if (afterFirst) {
					sb.append(", ");
				} else {
					afterFirst = true;
				}

				sb.append(e.getKey()).append("= ").append(e.getValue());
			}

			sb.append('}');
		}
		
		List<ResultItem> subs = item.getSubElements();
		if (subs != null && !subs.isEmpty()) {
			for (int i = 0; i < subs.size(); i++) {
				ResultItem r = subs.get(i);
				indent(sb, level);
				// The descriptor grows with the depth, "0" then "0][1" then "0][1][3", so the full
				// bracket path is written out.
				String descriptorR = descriptor + "][" + i;
				sb.append("ResultItem[").append(descriptorR).append("]");
				String name = r.getName();
				if (name != null) {
					sb.append(' ').append(name);
				}
				
				sb.append("= ");
				logResultItem(r, level + 1, descriptorR, sb);
			}
		}
	}

	/**
	 * Starts a new line with two spaces per level; level 2 gives "\n    ".
	 */
	static void indent(final StringBuilder sb, final int level) {
		sb.append('\n');
		for (int i = 0; i < level; i++) {
			sb.append("  ");
		}
	}

	public static String getLicenseFromURL(URL url) {
		try (BufferedReader r = new BufferedReader(new InputStreamReader(url.openStream()))) {
			String line;

			while ((line = r.readLine()) != null) {
				// Only lines of the form PWD<anything>=value count, and the first one with exactly
				// one '=' wins. A value that contains '=' splits into more fields and is skipped.
				if (line.startsWith("PWD")) {
					String[] fields = line.split("=");
					// A line that ends in "=" also fails this check, because split drops trailing
					// empty strings.
					if (fields.length == 2) {
						String licence = fields[1];
						LOGGER.info("Licence successfully loaded from {}", url);
						
						return licence;
					}
				}
			}
		} catch (IOException e) {
			LOGGER.error("Error reading password file from " + url, e);
		}

		return null;
	}

	/**
	 * Load licence(s) from pwd-directory or working directory.
	 * 
	 * @param licensePrefixes set of prefixes to build the licence-file names
	 * @return the loaded licences separated by '|'
	 */
	public static String loadLicense(String[] licensePrefixes) {
		return loadLicense(licensePrefixes, false);
	}

	public static String loadLicense(String[] licensePrefixes, boolean optional) {
		StringBuilder sb = new StringBuilder();

		File dir = new File(LICENSE_DIR_NAME);
		// Files are looked up in the "pwd" directory; without it, in the working directory.
		if (!dir.exists() || !dir.isDirectory()) {
			dir = new File(System.getProperty("user.dir"));
		}

		for (String licensePrefix : licensePrefixes) {
			File f = new File(dir, licensePrefix + IDLOGIKUtils.LICENSE_EXTENSION);
			if (f.exists()) {
				try {
					appendLicenseToBuffer(sb, f);
				} catch (MalformedURLException e) {
					LOGGER.error("Error while loading licence file <{}>", f.getAbsolutePath(), e);
				}
			} else if (!optional) {
				LOGGER.warn("Licence file <{}> not found!", f);
			}
		}

		return sb.toString();
	}

	static void appendLicenseToBuffer(StringBuilder sb, File f) throws MalformedURLException {
		String s = IDLOGIKUtils.getLicenseFromURL(f.toURI().toURL());
		if (s != null) {
			// Files that give no licence add no separator, so two licences give "a|b" with no
			// empty slots.
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append(s);
		}
	}

	/**
	 * Translate idlogik error codes into user friendly strings.
	 * 
	 * @param status status code
	 * @return error message.
	 */
	public static String getErrorMessage(int status) {
		switch (status) {
		case IDLOGIK.IDLOGIK_ERROR_NOT_CONNECTED:
			return "No connection";

		case IDLOGIK.IDLOGIK_ERROR_SERVICE_NOT_FOUND:
			return "Service not found";

		case IDLOGIK.IDLOGIK_ERROR_INTERNAL_IAE:
			return "Internal exception (IAE)";

		case IDLOGIK.IDLOGIK_ERROR_INTERNAL_ITE:
			return "Internal exception (ITE)";

		case IDLOGIK.IDLOGIK_ERROR_INTERNAL_IEE:
			return "Internal exception (IEE)";

		case IDLOGIK.IDLOGIK_ERROR_NO_ACCESS:
			return "No access";

		case IDLOGIK.IDLOGIK_ERROR_NO_SESSION_ID:
			return "Missing session id";

		case IDLOGIK.IDLOGIK_ERROR_SESSION_ID_EXPIRED:
			return "Session id expired";

		case IDLOGIK.IDLOGIK_ERROR_SESSION_ID_NOT_FOUND:
			return "Invalid session id";

		case IDLOGIK.IDLOGIK_ERROR_SOCKET_TIMEOUT:
			return "Socket timeout";

		case IDLOGIK.IDLOGIK_ERROR_MODULE_NOT_LICENSED:
			return "Invalid module licence";

		case IDLOGIK.IDLOGIK_ERROR_NOT_IMPLEMENTED:
			return "Not implemented";

		case IDLOGIK.IDLOGIK_ERROR_MISSING_PARAMETER:
			return "Missing parameter";

		case IDLOGIK.IDLOGIK_ERROR_WRONG_PARAMETER_VALUE:
			return "Wrong parameter value";

		case IDLOGIK.LICENCE_NOT_VALID:
			return "Invalid licence";

		case IDLOGIK.CONCURRENT_USER_LIMIT_EXCEEDED:
			return "User limit exceeded";

		case IDLOGIK.IDLOGIK_UPDATE_EXIST:
			return "Update available";

		case IDLOGIK.IDLOGIK_UPDATE_NOT_EXIST:
			return "No update available";

		case IDLOGIK.IDLOGIK_UPDATE_NOT_POSSIBLE:
			return "Update not possible";

		default:
			// Unmapped codes, including 0, fall back to a generic text that still carries the
			// number.
			return "Unknown error " + status;
		}
	}

	/**
	 * Add the content of an InfoBlock as ResultItem to a parent ResultItem.
	 * 
	 * @param infoBlock
	 * @param resultItem
	 */
	public static void addToResultItem(InfoBlock infoBlock, ResultItem resultItem) {
		if (resultItem == null) {
			return;
		}

		if (infoBlock == null) {
			return;
		}

		ResultItem myInfoBlockItem = new ResultItem(infoBlock.toString());
		resultItem.addSubElement(myInfoBlockItem);

		for (int i = 0; i < infoBlock.getSubItems().size(); i++) {
			addToResultItem(infoBlock.getSubItems().get(i), myInfoBlockItem);
		}
	}

	/**
	 * Creates a ResultItem consisting of a InfoBlock with the search time as sub-ResultItem and any InfoBlock added as
	 * sub-ResultItem. No check is made, whether the InfoBlock has content.
	 * 
	 * @param infoBlock
	 * @param searchTimeMilliSeconds
	 * @return the created ResultItem
	 */
	public static ResultItem toResultItem(InfoBlock infoBlock, long searchTimeMilliSeconds) {
		ResultItem item = new ResultItem(IDLOGIK_INFO_BLOCK_TITLE);

		// A negative time leaves out the PERFORMANCE block, so -1 can be passed to skip it.
		if (searchTimeMilliSeconds >= 0) {
			InfoBlock blockSearchTime = new InfoBlock(0, 0, "PERFORMANCE",
					"SEARCHTIME: ".concat(String.valueOf(searchTimeMilliSeconds)).concat(" ms"), "", "", "");
			ResultItem searchTime = new ResultItem(blockSearchTime.toString());
			item.addSubElement(searchTime);
		}

		if (infoBlock != null) {
			addToResultItem(infoBlock, item);
		}

		return item;
	}

	/**
	 * Creates a InfoBlock including all sub-InfoBlocks from a ResultItem. If no sub-ResultItems are present => InfoBlock
	 * with ValueString of ResultItem is returned.
	 * 
	 * @param resultItem
	 * @return null if resultItem is null, InfoBlock with or without (transformed) sub-InfoBlocks.
	 */
	public static InfoBlock toInfoBlock(ResultItem resultItem) {
		if (resultItem == null) {
			return null;
		}

		InfoBlock b;
		if (IDLOGIK_INFO_BLOCK_TITLE.equals(resultItem.getValueString())
				|| IDLOGIKUtils.IDLOGIK_INFOBLOCK_NAME.equals(resultItem.getName())) {
			// A container that holds exactly one child collapses to that child instead of being
			// wrapped in a new title block.
			if (resultItem.getSubElements().size() == 1) { 
				// special container case, just convert the only element
				
				return toInfoBlock(resultItem.getSubElements().get(0));
			} else {
				b = new InfoBlock(0, 1, IDLOGIK_INFO_BLOCK_TITLE, "", "", "", "");
			}
		} else {
			// Text that fromString cannot parse drops this item and its whole subtree.
			b = InfoBlock.fromString(resultItem.getValueString());
			if (b == null) {
				return null;
			}
		}

		List<ResultItem> resultSubElements = resultItem.getSubElements();
		if (resultSubElements != null && !resultSubElements.isEmpty()) {
			for (ResultItem r : resultSubElements) {
				InfoBlock b2 = toInfoBlock(r);
				if (b2 != null) {
					b.add(b2);
				}
			}
		}

		return b;
	}
	
	/**
	 * DecimalFormat is not thread-safe, so the toString methods that share this one mutable
	 * instance are synchronized.
	 */
	private static final DecimalFormat defaultFormatter = new DecimalFormat("0.############");

	static {
		DecimalFormatSymbols sym = defaultFormatter.getDecimalFormatSymbols();

		// Fixes '.' as the separator whatever the default locale; for example 1234.5 becomes
		// "1234.5", not "1.234,5".
		sym.setDecimalSeparator('.');
		defaultFormatter.setDecimalFormatSymbols(sym);
		defaultFormatter.setGroupingUsed(false);
	}

	/**
	 * I am aware that the conversion double -> String may be unpredictable. Also time is wasted with conversion
	 * float->double. However, the use of the IDLogik-service-catalog demands String-arguments and this works pretty
	 * "reliably".
	 * 
	 * @param number
	 * @return number as a String with '.' as decimal separator and no grouping.
	 */
	public static synchronized String toString(final float number) {
        // Going through Float.toString avoids widening artifacts: 0.1f becomes "0.1", not
        // "0.10000000149011612".
        return defaultFormatter.format(Double.parseDouble(Float.toString(number)));
	}

	/**
	 * Wrapper for Utils.round() to have a consistent code. Returns toString() of rounded value
	 * 
	 * @param value
	 * @param digits
	 * @return value as string, rounded to given number of digits
	 */
	public static String roundToNonLocalisedString(final float value, final int digits) {
		return toString(Utils.round(value, digits));
	}

	/**
	 * I am aware that the conversion double -> String may be unpredictable.
	 * 
	 * @param number
	 * @return number as a String with '.' as decimal separator and no grouping.
	 */
	public static synchronized String toString(final double number) {
        // At most 12 fraction digits are kept, and trailing zeros are dropped: 2.50 becomes "2.5".
        return defaultFormatter.format(number);
	}

	/**
	 * Wrapper for Utils.round() to have a consistent code. Returns toString() of rounded value
	 * 
	 * @param value
	 * @param digits
	 * @return value as string, rounded to given number of digits
	 */
	public static String roundToNonLocalisedString(final double value, final int digits) {
		return toString(Utils.round(value, digits));
	}

	public static void parseParameters(String parameters, Properties prop) {
		// Values cannot contain ',' because the text is split on it, but they may contain '='
		// because only the first '=' separates.
		String[] keyevalues = parameters.split(",");
		for (String keyeval : keyevalues) {
			int index = keyeval.indexOf('=');
			if (index < 0) {
				// An empty input gives one empty entry, so "" is rejected here as well.
				throw new IllegalArgumentException("invalid assignment '" + keyeval + "'");
			}
			String key = keyeval.substring(0, index).trim();
			if (TextUtils.isEmpty(key)) {
				throw new IllegalArgumentException("invalid assignment '" + keyeval + "'");
			}
			String value = keyeval.substring(index + 1).trim();
			prop.put(key, value);
		}
	}

	public static final String SESSION_ATTRIBUTE_USERNAME = "AUTH_USERNAME";

	/**
	 * Set / override AUTH_USERNAME in ISession
	 * @param serviceManager
	 * @param sessionId
	 * @param userName new AUTH_USERNAME
	 * @return old AUTH_USERNAME or null, if none was set
	 */
	public static String setSessionUserName(IDLOGIK serviceManager, String sessionId, String userName) {
		String oldUserName = null;

		if (sessionId != null && serviceManager != null) {
			// Nothing is written if the session id is unknown; the old name is returned only if it
			// is a String.
			ISession session = serviceManager.getUsers().get(sessionId);
			if (session != null) {
				Object s = session.getAttribute(SESSION_ATTRIBUTE_USERNAME);
				if (s instanceof String) {
					oldUserName = (String)s;
				}

				session.setAttribute(SESSION_ATTRIBUTE_USERNAME, userName);
			}
		}

		return oldUserName;
	}
}
