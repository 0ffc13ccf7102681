/*
 * Receives each decoded module licence while Licence parses a licence string.
 */
package com.id.shared.idlogik;

import com.id.shared.licence.IDModuleLicence;

public interface ModuleLicenceCallback {

	void onModuleLicence( IDModuleLicence moduleLicence );
}
