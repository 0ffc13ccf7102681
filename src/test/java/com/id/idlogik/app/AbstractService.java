package com.id.idlogik.app;

import java.util.BitSet;
import java.util.Collection;
import java.util.Properties;
import java.util.Set;

/**
 * Test helper: the base class of the server's services, under the name the service checks look
 * for. Its services belong to no module, need nothing and implement no call.
 */
public abstract class AbstractService implements Service {

	/**
	 * Every service on this base is public unless a subclass overrides this.
	 */
	public int getAccessLevel() {
		return PUBLIC;
	}

	public BitSet getModuleIDs() {
		return new BitSet();
	}

	public Collection<String> getRequiredPersistenceUnits() {
		// Null, not an empty collection, so callers must handle a missing list of persistence
		// units.
		return null;
	}

	public int call(IDLOGIK idlogik, Task task) {
		// A call to a service that does not override this reports the not-implemented status.
		return IDLOGIK.IDLOGIK_ERROR_NOT_IMPLEMENTED;
	}

	public boolean disableParallelRunning(Task task) {
		return false;
	}

	public String getDisableParallelRunningGroup() {
		return null;
	}

	public boolean isStatefulRequest() {
		return false;
	}

	public Set<String> getRequiredParameterNames() {
		return Set.of();
	}

	public boolean requiresUserAuthentification() {
		// Services need user authentication unless they override this.
		return true;
	}

	public boolean licenceParamCheck(ISession session, Properties parameter) {
		// The licence parameter check fails by default.
		return false;
	}
}
