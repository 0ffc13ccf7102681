/*
 * Reads host, port, license and timeout from system properties over the current field values,
 * builds and tunes the server client in init unless one was already injected, and logs out in
 * finish. configure has to run before init, because init builds the client from these fields. With
 * oneSessionPerFile set, process logs out and back in before every file after the first, so each
 * file gets its own session. Otherwise one session covers the whole run.
 */
package com.id.idlogik;

import com.id.idlogik.app.IDLOGIKClientInterface;
import com.id.idlogik.app.IDLOGIKUtils;
import com.id.idlogik.boundary.socket.IDLOGIKClient;
import com.id.shared.FileProcessor;
import com.id.shared.MissingRequiredParameter;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IDLogikFileProcessor extends FileProcessor {

	final private static Logger logger = LoggerFactory.getLogger(IDLogikFileProcessor.class);

    protected static final String PROPERTY_PORT = "port";
	public static final String PROPERTY_HOST = "host";
	public static final String PROPERTY_TIMEOUT = "timeout";
	public static final String PROPERTY_LICENSE = "license";

	protected static final String DEFAULT_HOST = "127.0.0.1";
	protected static final int DEFAULT_PORT = 7071;
	protected static final int DEFAULT_TIMEOUT = 60000;

	protected IDLOGIKClientInterface client;
    protected String host = DEFAULT_HOST;
    protected int port = DEFAULT_PORT;
    protected String license;
	private int timeout = DEFAULT_TIMEOUT;
	private boolean oneSessionPerFile;

	public IDLogikFileProcessor(String[] args) {
        super(args);
    }

    @Override
    public void configure() throws MissingRequiredParameter {
        super.configure();
        host = System.getProperty(PROPERTY_HOST, host);
        // Integer.getInteger falls back to the current value when the property is absent or not a
        // valid integer, so -Dport=abc keeps 7071.
        port  = Integer.getInteger(PROPERTY_PORT, port);
        // The license has no default and stays null unless a property or setLicense supplies one.
        license = System.getProperty(PROPERTY_LICENSE, license);
        timeout = Integer.getInteger(PROPERTY_TIMEOUT,timeout);
    }

	@Override
	public void usage() {
        super.usage();
        // The current field values are printed, so after configure the defaults shown are the
        // configured values, not the constants.
        System.err.println("\t[-Dhost=<HOST>]: IP des ID LOGIK Servers. Default: " + host);
        System.err.println("\t[-Dport=<PORT>]: Port des ID LOGIK Servers. Default: " + port);
        System.err.println("\t[-Dtimeout=<TIMEOUT>]: ID LOGIK Timeout in ms. Default: " + timeout);

	}

	/**
	 * Initialisiert den Client, falls noch keiner gesetzt ist.
	 * @throws IOException
	 */
	protected void init() throws IOException {
		super.init();
		// A client injected through setClient is kept as is, and host, port, license and timeout
		// are then never applied to it.
		if(client==null) {
			client = IDLOGIKUtils.getClient(host, port, license);
			if(client==null) throw new RuntimeException("ID LOGIK Client konnte nicht initialisiert werden.");
			// Timeout, retry-on-missing-session and wait-dialog settings exist only on the socket
			// client, so other implementations are used untuned.
			if(client instanceof IDLOGIKClient) {
				final IDLOGIKClient idLogik = (IDLOGIKClient) client;
				idLogik.setTimeout(timeout);
				idLogik.setRetryAtNoSessionID(true);
				idLogik.setUseWaitDialog(false);
			}
			try {
				// Pauses half a second after the client is created; an interruption just ends the
				// pause early.
				Thread.sleep(500);
			} catch(InterruptedException ex) {}
		}
	}

    @Override
    public boolean process(final File inputFile, final File outputFile) throws IOException {

        if(oneSessionPerFile && getInputDocumentCount()>0) { // ausser für die erste Datei:
            logger.info("Logout before next login...");
            // The logout result is only logged. A failed logout does not stop the fresh login.
            int result = client.logout();
            logger.info("Logged out with result " + result);

            logger.info("Login...");
            result = client.login();
            logger.info("Logged in with result " + result);
            // A non-zero login result skips this file entirely, returning false without handing it
            // to the superclass.
            if(result!=0) return false;
        }

        return super.process(inputFile, outputFile);
    }

    /**
     * Needs a non-null client, so init or setClient must have run before finish.
     */
    protected void finish() {
		logger.info("Logging out...");
		final int result = client.logout();
		logger.info("Logged out with result " + result);
		super.finish();
	}

    public IDLOGIKClientInterface getClient() {
        return client;
    }

    public void setClient(IDLOGIKClientInterface client) {
        this.client = client;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

	public boolean isOneSessionPerFile() {
		return oneSessionPerFile;
	}

	/**
	 * Defaults to false, in which case the session opened at start is reused for every file.
	 */
	public void setOneSessionPerFile(boolean oneSessionPerFile) {
		this.oneSessionPerFile = oneSessionPerFile;
	}
}
