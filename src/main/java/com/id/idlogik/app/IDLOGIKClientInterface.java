/*
 * Declares the client side of IDLOGIK. It adds a login and logout pair and queries for the
 * licensed modules and the licence details, which come back in two nested holder classes with
 * public fields.
 */
package com.id.idlogik.app;

import com.id.shared.app.util.IntSet;

public interface IDLOGIKClientInterface extends IDLOGIK {
	/**
	 * A holder with public mutable fields; a new instance reads as not valid and not limited until
	 * a caller fills it.
	 */
	public class IDLogikClientLicenceInfo {
		public String User				= "";
		public String AccessLevel		= "";
		public String ExpirationDate	= "";
		public boolean Valid			= false;

		public boolean ForceDongleCheck		= false;
		public boolean FailedOnDongleError	= false;

		public boolean clientLicenceLimited	= false;
		public boolean limited		= false;
	}
	public class IDLicenceInfoModule {
		public String User				= "";
		public String ModuleNr			= "";
		public String ModuleName		= "";
		public String ExpirationDate	= "";
		public boolean Valid			= false;

		public boolean ForceDongleCheck			= false;
		public boolean IsTestVersion			= false;
		public boolean FailedOnDongleError		= false;
		public boolean FailedOnDBNotFoundError	= false;

		public boolean Undecryptable			= false;

		public String UndecryptableLicence		= "";
		

		public boolean limited	= false;
	}
	/**
	 * IDLOGIKUtils.getClient treats 0 as a successful login and any other value as an error code,
	 * which it logs and then drops the client.
	 */
	public int login();
	public int logout();
	
	public IntSet getAvailableModules();
	public IDLicenceInfoModule[] getModuleLicenceInfo();
	public IDLogikClientLicenceInfo getClientLicenceInfo();
	
	public void setSessionID(String id);
}
