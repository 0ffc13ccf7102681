package com.id.idlogik.app;

import com.id.shared.app.util.TextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for calling IDLogik services.
 */
public final class IDLOGIKCallUtils {

	private static final Logger logger = LoggerFactory.getLogger(IDLOGIKCallUtils.class);

    /**
     * Stores the current session id in a thread local variable.
     */
    private static ThreadLocal<String> currentSessionId = new ThreadLocal<String>();
    
	/**
	 * Private constructor.
	 * Do not use.
	 */
	private IDLOGIKCallUtils() {
	}

	/**
	 * Method to call a service of IDLogik.
	 * 
	 * @param idlogik
	 * @param task
	 *            The task naming the service and holding its parameters.
	 * @return Status of the service call.
	 * @throws Exception
	 */
	public static int callIDLogikServiceTask(IDLOGIK idlogik, Task task) throws Exception {
		// 1002 is returned unchanged when idlogik is null or no service object is obtained;
		// getErrorMessage maps it to "Internal exception (IAE)".
		int result = IDLOGIK.IDLOGIK_ERROR_INTERNAL_IAE;
        
		String sessionId = getCurrentSessionId();
		// A SESSION_ID the caller already put in the task wins over the thread's stored id; an
		// empty or null stored id is never copied in.
		if (!task.getParameter().containsKey("SESSION_ID") && !TextUtils.isEmpty(sessionId)) {
			task.getParameter().setProperty("SESSION_ID", sessionId);
		}

		if (idlogik != null) {
			Service service = getIDLogikService(task.getServiceName());
			if (service != null) {
				// Any non-zero status counts as failure and is logged, but it is still returned
				// instead of thrown.
				result = service.call(idlogik, task);
				if (result != 0) {
					logger.error("Service: " + task.getServiceName());
					logger.error("Error:   " + result);
					logger.error("Params:  " + task.getParameter());

					if (task.getErrors() != null) {
						for (ParameterErrorDescriptor descriptor : task.getErrors()) {
							// Parameter errors are logged at info level, even though the failure
							// itself is logged at error level.
							logger.info(descriptor.getParameterName() + " " + descriptor.getParameterValue() + " "
									+ descriptor.getDescription() + " " + descriptor.getType());
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Get the stored session-id from a previous login.
	 * 
	 * @return The stored session-id from a previous login or null.
	 */
	public static String getCurrentSessionId() {
		// The id is per thread, so a call on a thread that never ran setCurrentSessionId gets
		// null.
		return currentSessionId.get();
	}

	/**
	 * @param serviceName
	 * @return a new instance of the service class with the given name
	 */
	public static Service getIDLogikService(String serviceName) throws Exception {
		// The service name is used as a simple class name in this package; an unknown name throws
		// ClassNotFoundException instead of returning null.
		String serviceClass = "com.id.idlogik.app." + serviceName;
        Class clazz = Class.forName(serviceClass);
        // Each call creates a new instance, so a service keeps no state between calls, and it
        // needs a public no-argument constructor.
        return (Service)clazz.newInstance();
	}

	/**
	 * Store a new session-id in a thread local variable.
	 * 
	 * @param sessionId
	 *            The new session-id.
	 */
	public static void setCurrentSessionId(String sessionId) {
		// The value stays on this thread until it is replaced, so pooled threads keep the last id
		// they were given.
		currentSessionId.set(sessionId);
	}

}
