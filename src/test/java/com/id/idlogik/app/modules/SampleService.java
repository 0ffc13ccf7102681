package com.id.idlogik.app.modules;

import com.id.idlogik.app.AbstractService;
import com.id.idlogik.app.IDLOGIK;
import com.id.idlogik.app.ResultItem;
import com.id.idlogik.app.Task;
import com.id.shared.licence.IDModuleHelper;

import java.util.BitSet;
import java.util.Collection;
import java.util.List;

/**
 * Test fixture: a service of two modules that answers with the session id it was called with and
 * returns the status given in the parameter STATUS.
 */
public class SampleService extends AbstractService {

	@Override
	public int getAccessLevel() {
		return PROTECTED;
	}

	@Override
	public BitSet getModuleIDs() {
		return IDModuleHelper.getSimpleModuleSet(MODULE_ID_DIACOS, MODULE_ID_EFIX);
	}

	@Override
	public Collection<String> getRequiredPersistenceUnits() {
		return List.of("scorer_readonly");
	}

	@Override
	public int call(IDLOGIK idlogik, Task task) {
		// Echoes the session id parameter, so tests can see which session the call received.
		task.addResultItem(new ResultItem(task.getParameter().getProperty(IDLOGIK.PARAM_SESSION_ID)));
		// STATUS defaults to 0. A non-numeric value throws NumberFormatException.
		return Integer.parseInt(task.getParameter().getProperty("STATUS", "0"));
	}
}
