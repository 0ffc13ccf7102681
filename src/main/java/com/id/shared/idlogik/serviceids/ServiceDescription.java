/*
 * Holds one service's name, numeric ID, access level and a BitSet of module numbers, and renders
 * them as a readable line for logs. toString joins the fields with two helpers that look up
 * display names for the access level and each set module bit, and print a fallback text when a
 * value has no name.
 */
package com.id.shared.idlogik.serviceids;

import com.id.shared.idlogik.Module;
import com.id.shared.licence.IDModule;

import java.util.BitSet;

/**
 * Eine Beschreibung von möglichen ServiceIDs
 *
 */
public class ServiceDescription {

    private String serviceName;
    private int serviceID;
    private BitSet moduleIDs;
    private int accessLevel;

    public ServiceDescription(final String serviceName, final int serviceID, final BitSet moduleIDs, final int accessLevel) {
        this.serviceName = serviceName;
        this.serviceID = serviceID;
        this.moduleIDs = moduleIDs;
        this.accessLevel = accessLevel;
    }

    public int getAccessLevel() {
        return this.accessLevel;
    }

    /**
     * Returns the stored BitSet itself, so a caller that changes it changes this description.
     */
    public BitSet getModuleIDs() {
        return this.moduleIDs;
    }

    public int getServiceID() {
        return this.serviceID;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    /**
     * Example: name "X", ID 5, access level 1 and bit 2 set give [Servicename="X", ID=5, access
     * level=1(...), module IDs={2 (...)}], with the looked-up names inside the parentheses.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[Servicename=\"").append(this.serviceName).append("\", ID=").append(this.serviceID).append(", access level=");
        sb.append(getAccessLevelString());
        sb.append(", module IDs=").append(getModuleIDsString());
        sb.append("]");
        return sb.toString();
    }
    
    private String getModuleIDsString() {
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        boolean first = true;
        // nextSetBit moves i to the next set bit and the loop's i++ steps past it; the loop ends
        // when nextSetBit returns -1.
        for (int i = 0; (i = moduleIDs.nextSetBit(i)) >= 0; i++) {
            if (!first) {
                sb.append(", ");
            }
            else {
                first = false;
            }
            sb.append(i).append(" (");
            // Only numbers inside the IDModule range are looked up in MODULE_NAMES; any other bit
            // prints the text unbekannt.
            if ((i >= IDModule.MIN_ID_MODULE_NR) && (i <= IDModule.MAX_ID_MODULE_NR)) {
                sb.append(IDModule.MODULE_NAMES.get(i));
            }
            else {
                sb.append("unbekannt");
            }
            sb.append(')');
        }
        sb.append('}');
        return sb.toString();
    }
    
    private String getAccessLevelString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.accessLevel).append('(');
        // The bounds check stops a negative or too large level from indexing outside
        // ACCESS_LEVEL_STRINGS.
        if ((this.accessLevel >= 0) && (this.accessLevel < Module.ACCESS_LEVEL_STRINGS.length)) {
            sb.append(Module.ACCESS_LEVEL_STRINGS[this.accessLevel]);
        }
        else {
            sb.append("<unbekannt>");
        }
        sb.append(')');
        return sb.toString();
    }
}
