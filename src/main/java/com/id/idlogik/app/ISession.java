/*
 * Describes one user session: its id and status, access level and licensed modules, client machine
 * data, timestamps, optional function logging and a key-value attribute map whose entries may be
 * given an expiry time.
 */
package com.id.idlogik.app;

import java.util.Collection;

public interface ISession {
	/**
	 * The three status codes a session can carry; only these three are defined here.
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_EXPIRED = 1;
	public static final int STATUS_SUSPENDED = 2;

	public String getSessionID();
	
	public void update();

	public boolean isExpired();

	public long getIdle();

	public int getAccessLevel();

	public java.util.BitSet getModules();

	public String getComputerName();

	public void setComputerName(String aComputerName);

	public java.util.Date getCreationDate();

	public void setCreationDate(java.util.Date aCreationDate);

	public String getIp();

	public String getIpAsByteStr();

	public void setIp(String aIp);

	public void setIpAsByteStr(String aIp);

	public java.util.Date getLastUsed();

	public void setLastUsed(long lastUsed);

	public int getStatus();

	public String getStatusAsString();

	public void setStatus(int aStatus);

	public String getUserName();

	public void setUserName(String aUserName);

	public com.id.shared.idlogik.Licence getLicence();

	public void setLicence(String aLicence);

	public boolean isFunctionLogging();

	public void setFunctionLogging(boolean b);

	public java.util.Collection getFunctionLogs();

	public void logFunction(String functionName, long time);

	/**
	 * IDLOGIKUtils.setSessionUserName uses this with the key AUTH_USERNAME to replace the user
	 * name stored on a session.
	 */
	public void setAttribute(String key, Object value);

	public void setAttribute(String key, Object value, long expiresMilliSeconds);

	/**
	 * Returns a plain Object, so callers check its type before casting. setSessionUserName, for
	 * example, keeps the old value only if it is a String.
	 */
	public Object getAttribute(String key);

	public Collection<String> getAttributeNames();

	public void deleteAttribute(String name);

	public void deleteExpiredAttributes();

	/**
	 * Mark a service as a service, that is allowed to run, even if the session is suspended.
	 * 
	 * @param service
	 */
	public void letThisServiceRun(String service);

	public void setIgnoreDBCheck(boolean b);

	public void dispose();

	public String getHospital();
	
	public void setHospital(String aHospital);
	
	public String getTenant();

	public void setTenant(String aTenant);
}
