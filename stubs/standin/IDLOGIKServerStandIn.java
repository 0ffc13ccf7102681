package standin;

import com.id.idlogik.app.IDLOGIK;
import com.id.idlogik.app.ResultItem;
import com.id.idlogik.app.Task;
import com.id.idlogik.boundary.socket.IDLOGIKProtocol;
import com.id.idlogik.boundary.socket.IDLOGIKProtocolVersion;
import com.id.shared.idlogik.Licence;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * STAND-IN for the ID LOGIK service server, which these machines lack and which is not rebuilt.
 * It listens on 127.0.0.1, reads one request line per connection, answers with the request's
 * own protocol (any IDLOGIKProtocolVersion whose decompose reads it) and closes the connection.
 * It runs no services: user.Login checks the LICENCE parameter through Licence and refuses an
 * invalid one with 3001; every other service needs a session id (1006 missing, 1008 unknown)
 * and a known session gets 1001; user.Logoff ends a known session. "GET /VERSION" is answered
 * with the protocol version.
 */
public class IDLOGIKServerStandIn implements Closeable {

	private static final Logger LOGGER = LoggerFactory.getLogger(IDLOGIKServerStandIn.class);

	private static final String ENCODING = "UTF-8";

	private final ServerSocket serverSocket;

	private final Set<String> sessions = ConcurrentHashMap.newKeySet();

	/**
	 * Listens on the port of 127.0.0.1, or on a free one for port 0.
	 */
	public IDLOGIKServerStandIn(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(this::serve, "IDLOGIK stand-in :" + getPort()).start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
	}

	private void serve() {
		while (!serverSocket.isClosed()) {
			try (Socket socket = serverSocket.accept()) {
				answer(readLine(socket.getInputStream()), socket.getOutputStream());
			} catch (IOException e) {
				if (!serverSocket.isClosed()) {
					LOGGER.warn("Connection failed", e);
				}
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int previous = -1;
		for (int b = in.read(); b != -1 && !(previous == '\r' && b == '\n'); b = in.read()) {
			line.write(b);
			previous = b;
		}
		byte[] bytes = line.toByteArray();
		return new String(bytes, 0, Math.max(0, bytes.length - (previous == '\r' ? 1 : 0)), StandardCharsets.UTF_8);
	}

	private void answer(String line, OutputStream out) throws IOException {
		if (line.startsWith("GET /VERSION")) {
			out.write(("IDLOGIK\u0002" + IDLOGIKProtocolVersion.TEXT_2_3.getVersion() + "\r\n").getBytes(ENCODING));
			return;
		}
		for (IDLOGIKProtocolVersion version : IDLOGIKProtocolVersion.values()) {
			IDLOGIKProtocol protocol = version.getNewInstance();
			Task request = null;
			try {
				request = protocol == null ? null : protocol.decompose(line);
			} catch (RuntimeException e) {
				// not written in this protocol
			}
			if (request != null) {
				Task response = new Task(request.getServiceName());
				response.setStatus(execute(request, response));
				LOGGER.info(version + " " + request.getServiceName() + " -> " + response.getStatus());
				try {
					protocol.write(response, out, ENCODING, false);
				} catch (Exception e) {
					throw new IOException(e);
				}
				return;
			}
		}
		LOGGER.warn("Unreadable request, empty answer");
	}

	private int execute(Task request, Task response) {
		if ("user.Login".equals(request.getServiceName())) {
			String licence = request.getParameter().getProperty("LICENCE");
			// The stand-in runs no services, so the licence needs no service descriptions.
			if (licence == null || !new Licence(null, licence).isValid()) {
				return IDLOGIK.LICENCE_NOT_VALID;
			}
			String sessionId = UUID.randomUUID().toString();
			sessions.add(sessionId);
			response.addResultItem(new ResultItem(sessionId));
			return IDLOGIK.IDLOGIK_NO_ERROR;
		}
		String sessionId = request.getParameter().getProperty(IDLOGIK.PARAM_SESSION_ID);
		if (sessionId == null || sessionId.isEmpty()) {
			return IDLOGIK.IDLOGIK_ERROR_NO_SESSION_ID;
		}
		if (!sessions.contains(sessionId)) {
			return IDLOGIK.IDLOGIK_ERROR_SESSION_ID_NOT_FOUND;
		}
		if ("user.Logoff".equals(request.getServiceName())) {
			sessions.remove(sessionId);
			return IDLOGIK.IDLOGIK_NO_ERROR;
		}
		return IDLOGIK.IDLOGIK_ERROR_SERVICE_NOT_FOUND;
	}

	public static void main(String[] args) throws IOException {
		if (args.length == 0) {
			System.err.println("Usage: java " + IDLOGIKServerStandIn.class.getName() + " <PORT> [<PORT>]...");
			System.exit(1);
		}
		for (String port : args) {
			LOGGER.info("Listening on 127.0.0.1:" + new IDLOGIKServerStandIn(Integer.parseInt(port)).getPort());
		}
	}
}
