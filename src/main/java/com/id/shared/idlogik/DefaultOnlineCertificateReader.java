/*
 * Supplies the raw online server certificate text through a lazily created singleton.
 */
package com.id.shared.idlogik;

import com.id.shared.FileProperties;
import com.id.shared.licence.OnlineCertificateReader;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class DefaultOnlineCertificateReader implements OnlineCertificateReader {

	private static final String ONLINE_SERVER_CERTIFICATE = "onlineserver.cert";

	private static final String ONLINE_SERVER_CERT_FILENAME = "onlineserver.cert";

	private static OnlineCertificateReader instance = null;
	
	static synchronized public OnlineCertificateReader getInstance(){
		
		// Creation runs under the class lock, so concurrent first calls get one shared instance.
		if(instance==null){instance = new DefaultOnlineCertificateReader();}
		return instance;
		
	}
	
	
	private DefaultOnlineCertificateReader() {
	}
	
	synchronized public String getRawOnlineCertificate(){
		try{
			// A configured property wins, and the file is only consulted when the property is
			// absent. If the file is missing or unreadable, or anything throws, the result is
			// null.
			String onlineServerCert = FileProperties.current().getProperty(ONLINE_SERVER_CERTIFICATE);
			if( onlineServerCert == null ){
				// fall back to the certificate file in the server home directory
				File serverHome = new File(com.id.shared.FileProperties.current().getServerHome());
				File onlineserverCertFile = new File(serverHome, ONLINE_SERVER_CERT_FILENAME);
				if (onlineserverCertFile.exists() && onlineserverCertFile.canRead()){
					onlineServerCert = FileUtils.readFileToString(onlineserverCertFile, "Cp1252").trim();
				}
			}
			return onlineServerCert;
		}catch(Throwable t){
		}
		return null;
	}
}
