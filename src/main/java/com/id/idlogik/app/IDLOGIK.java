package com.id.idlogik.app;

import java.util.Map;

/**
 * Service call interface; call() returns 0 for success and one of the error codes below otherwise.
 */
public interface IDLOGIK {
	/** String constant for parameter SESSION_ID */
	String PARAM_SESSION_ID = "SESSION_ID";

	// Constants for error/return state

	/** no error. */
	int IDLOGIK_NO_ERROR = 0;

	/** wrong Service Name */
	int IDLOGIK_ERROR_SERVICE_NOT_FOUND = 1001;

	/** Internal IllegalArgument error */
	int IDLOGIK_ERROR_INTERNAL_IAE = 1002;

	/** InternalTransformationError */
	int IDLOGIK_ERROR_INTERNAL_ITE = 1003;

	/** InternalExecutionError */
	int IDLOGIK_ERROR_INTERNAL_IEE = 1004;

	/** no Access to Service */
	int IDLOGIK_ERROR_NO_ACCESS = 1005;

	/** no Session ID in request */
	int IDLOGIK_ERROR_NO_SESSION_ID = 1006;

	/** Session_ID has expired */
	int IDLOGIK_ERROR_SESSION_ID_EXPIRED = 1007;

	/** Session_ID not found */
	int IDLOGIK_ERROR_SESSION_ID_NOT_FOUND = 1008;

	/** Socket has timed out */
	int IDLOGIK_ERROR_SOCKET_TIMEOUT = 1009;

	/** Module not licensed */
	int IDLOGIK_ERROR_MODULE_NOT_LICENSED = 1010;

	/** No IDLOGIK Server found. */
	int IDLOGIK_NO_RUNNING_SERVER = 1011;

	/** Module not installed. */
	int IDLOGIK_ERROR_MODULE_NOT_INSTALLED = 1012;

	/** Error, if no valid user is set. */
	int IDLOGIK_ERROR_NO_USER_ACCESS = 1013;

	/** Error, if permissions are insufficient. */
	int IDLOGIK_ERROR_INSUFFICIENT_PERMISSIONS = 1014;

    /** technical error indicating the called service is deprecated */
    public static final int IDLOGIK_ERROR_DEPRECATED = 1015;

    /** for IDLOGIKClient - indicates no connection to server. */
    public static final int IDLOGIK_ERROR_NOT_CONNECTED = -1000;

	/** techn. Fehler - Service nicht implementiert. */
	int IDLOGIK_ERROR_NOT_IMPLEMENTED = 2001;

	/** techn. Fehler - Parameter fehlt. */
	int IDLOGIK_ERROR_MISSING_PARAMETER = 2002;

	/** techn. Fehler - Parameterwert falsch. */
	int IDLOGIK_ERROR_WRONG_PARAMETER_VALUE = 2003;

	/** Dataset is currently locked (by another user). */
	public static final int IDLOGIK_ERROR_LOCK_NOT_GRANTED = 2004;

	/** Dataset is locked */
	public static final int IDLOGIK_ERROR_LOCKED = 2005;

	/** Licence not found or is not valid */
	public static final int LICENCE_NOT_VALID = 3001;

	/** Licensed concurrent user limit exceeded */
	public static final int CONCURRENT_USER_LIMIT_EXCEEDED = 3002;
	
	/** Service call was aborted */
    public static final int IDLOGIK_CALL_ABORTED = 3003;

    /** (4000) update - exist */
    public static final int IDLOGIK_UPDATE_EXIST = 4000;

    /** (4001) update - does not exist */
    public static final int IDLOGIK_UPDATE_NOT_EXIST = 4001;

    /** (4002) update - not possible */
    public static final int IDLOGIK_UPDATE_NOT_POSSIBLE = 4002;

	/**
	 * Calls the service specified in the task task and fills the resultItems in
	 * task again.
	 * 
	 * @param task
	 *            Description of task to execute
	 * @return Error return code.
	 */
	int call(final Task task);

	/**
	 * set the global license variable
	 * 
	 * @param lic
	 */
	void setLicence(String lic);
	

	/**
	 * Liefert die in den Sessions eingeloggten Benutzer.
	 * 
	 * @return
	 */
	SessionStore getUsers();

	/**
	 * Liefert eine Übersicht der im Moment laufenden Services mit dem Benutzernamen als Wert (falls in der Session vorhanden).
	 * 
	 * @return
	 */
	Map<String,String> currentExecutingServices();

	/**
	 * Liefert die Laufzeit in ms, die IDLOGIK bereits in Betrieb ist.
	 * 
	 * @return
	 */
	long uptime();

	/**
	 * Returns the session id if available. Only available for the Client.
	 *
	 * @return the session id
	 */
	default String getSessionID() {return null;};
}
