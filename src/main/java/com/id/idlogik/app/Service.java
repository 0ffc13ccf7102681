package com.id.idlogik.app;

import com.id.persistence.PersistenceUnitUser;
import com.id.shared.idlogik.Module;

import java.util.Properties;
import java.util.Set;

/**
 * A callable unit of work, with access, authentication, tenant and parallel-running rules checked
 * around call.
 */
public interface Service extends Module, PersistenceUnitUser {
	
	/**
	 * Group names returned by getDisableParallelRunningGroup; services in the same group do not
	 * run in parallel when disabled.
	 */
	String GROUP_SEARCH = "SEARCH";
	String GROUP_CONTAINER = "CONTAINER";
	String GROUP_USERCATALOGS = "USERCATALOGS";
	String GROUP_REPORTS = "REPORTS";
	String GROUP_EXPORT = "EXPORT";

	int getAccessLevel();
	
	/**
	 * Executes the task; the return value is an int status.
	 */
	int call(IDLOGIK idlogik, Task task);

	/**
	 * @param task the task to be executed
	 * @return true if the task must not run in parallel with other tasks
	 */
	boolean disableParallelRunning(Task task);

	/**
	 * @return the group within which parallel running is disabled
	 */
	String getDisableParallelRunningGroup();

	/**
	 * @return true if service needs a session (Multi-Step Processing)
	 */
	boolean isStatefulRequest();

	/**
	 * @return the names of the required parameters
	 */
	Set<String> getRequiredParameterNames();

	/**
	 * 
	 * @return true if User must be authenticated
	 */
	boolean requiresUserAuthentification();

	/**
	 * Special check: is the service allowed to be used in this context?
	 */
	boolean licenceParamCheck(ISession session, Properties parameter);

	/**
	 * By default a service needs a valid tenant and may not run under the system tenant.
	 */
	default boolean requiresValidTenant() {
		return true;
	}
	
	default boolean isSystemTenantAllowed() {
		return false;
	}
}
