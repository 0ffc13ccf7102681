package com.id.shared.licence;

import com.id.shared.encryption.numeric.NumberCoder;
import com.id.shared.encryption.numeric.NumberCoderException;

import java.util.BitSet;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;

/**
 * A client licence adds an access level, explicitly permitted service IDs, and, from version 5 on,
 * an allow-all mode with a list of forbidden service IDs.
 */
public class IDClientLicence extends IDLicenceUnit {
    int accessLevel = -1;
    BitSet permittedServiceIDs;
    boolean allowAllMode = false;
    BitSet forbiddenServiceIDs;
    
    /**
     * Feature gates by licence version: the permitted IDs are honoured from version 2, allow-all
     * mode and forbidden IDs from version 5.
     */
    protected static final int PERMITTED_SERVICE_IDS_VALID_SINCE_VERSION = 2;
    protected static final int ALLOW_ALL_MODE_VALID_SINCE_VERSION = 5;
    
    IDClientLicence(OnlineServerStatus onlineServerStatus, boolean forceDongleCheck, boolean onlineLicence, String user, String extraData, Date creationDate, Date expirationDate, int accessLevel, int version, BitSet permittedServiceIDs, boolean limited, boolean allowAllMode, BitSet forbiddenServiceIDs) {        
        super(onlineServerStatus, forceDongleCheck, onlineLicence, user, extraData, creationDate, expirationDate, version, limited);
        
        this.accessLevel = accessLevel;
        // Permitted IDs passed with a version below 2 are dropped. Null becomes an empty set, so
        // the lookups below never see null.
        if((permittedServiceIDs != null) && version >= PERMITTED_SERVICE_IDS_VALID_SINCE_VERSION) {
            this.permittedServiceIDs = permittedServiceIDs;
        }
        else {
            this.permittedServiceIDs = new BitSet();
        }
        // The forbidden IDs depend on the allow-all version gate, not on the permitted-IDs gate.
        if((forbiddenServiceIDs != null) && version >= ALLOW_ALL_MODE_VALID_SINCE_VERSION) {
            this.forbiddenServiceIDs = forbiddenServiceIDs;
        }
        else {
            this.forbiddenServiceIDs = new BitSet();
        }
        if(version >= ALLOW_ALL_MODE_VALID_SINCE_VERSION) {
            this.allowAllMode = allowAllMode;
        }
        else {
            this.allowAllMode = false;
        }
    }

    @Override
    public boolean isValid() {
        // Only access levels 0 to 3 count as valid; the default of -1 always fails.
        return super.isValid() && this.accessLevel >= 0 && this.accessLevel <= 3;
    }
    
    public int getAccessLevel() {
        return accessLevel;
    }
    
    /**
     * Überprüft, ob für die übergebene Service-ID in der Lizenz explizit die Freigabe definiert wurde!
     * 
     * @param serviceID
     * @return Optimally "true":
     *         Serivce-ID wurde in der Lizenz relevant behandelt und es ist die Nutzung der Service-ID erlaubt!
     *         otherwise "false": Lizenz wurde nicht berüksichtigt zur überprüfung der Service-ID! 
     */
    public boolean isServiceIDExplicitlyPermitted(int serviceID) {
        // A negative serviceID makes BitSet.get throw IndexOutOfBoundsException.
        return this.permittedServiceIDs.get(serviceID);
    }
    
    /**
     * Überprüft, ob für die übergebene Service-ID in der Lizenz explizit die Sperrung definiert wurde!
     * 
     * @param serviceID
     * @return Optimally "true":
     *         Serivce-ID wurde in der Lizenz relevant behandelt und es ist die Nutzung der Service-ID verboten!
     *         otherwise "false": Lizenz wurde nicht berüksichtigt zur überprüfung der Service-ID! 
     */
    public boolean isServiceIDExcplicitlyForbidden(int serviceID) {
        return this.forbiddenServiceIDs.get(serviceID);
    }
    
    public void setServiceIDPermitted(int serviceID, boolean isPermitted) {
        this.permittedServiceIDs.set(serviceID, isPermitted);
        // Permitting an ID also clears it from the forbidden set, so an ID is never in both.
        // Passing false only clears the permission; it does not mark the ID as forbidden.
        if(this.forbiddenServiceIDs.get(serviceID)) {
            this.forbiddenServiceIDs.set(serviceID, false);
        }
    }
    
    public Collection<Integer> getAllPermittedServiceIDs() {
        return getServiceIDs(this.permittedServiceIDs);
    }
    
    public Collection<Integer> getAllForbiddenServiceIDs() {
        Collection<Integer> serviceIDs = new LinkedList<>();
        
        // Outside allow-all mode the forbidden list is reported as empty, even if bits are set.
        if(this.allowAllMode) {
            serviceIDs = getServiceIDs(this.forbiddenServiceIDs);
        }
        
        return serviceIDs;
    }
    
    private Collection<Integer> getServiceIDs(BitSet serviceIDsBitSet) {
        Collection<Integer> serviceIDs = new LinkedList<>();
        // Collects the set bits in ascending order; an empty bit set gives an empty list.
        for (int i = serviceIDsBitSet.nextSetBit(0); i >= 0; i = serviceIDsBitSet.nextSetBit(i + 1)) {
            serviceIDs.add(i);
        }
        return serviceIDs;
    }
    
    /**
     * Entspricht super.getAsStringNoExtraData(), ab Version 2 ergänzt um ein leeres Feld.
     */
    @Override
    String getAsStringNoExtraData() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.getAsStringNoExtraData());
        if (version >= PERMITTED_SERVICE_IDS_VALID_SINCE_VERSION) {
            // Appends a separator followed by an empty field, so from version 2 on the string ends
            // in '|'.
            sb.append('|').append("");
        }
        return sb.toString();
    }
    
    /**
     * Flag für den "AllowAll mit Negativliste" modus
     */
    public boolean isAllowAllMode() {
        return this.allowAllMode;
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Layout: "C|<base fields>|<access level>". From version 2 the permitted IDs follow in
        // base 62, and from version 5 the allow-all flag and the forbidden IDs follow in base 62.
        sb.append('C').append('|');
        sb.append(super.toString()).append('|');
        sb.append(accessLevel);
        
        if(this.version >= PERMITTED_SERVICE_IDS_VALID_SINCE_VERSION) {
            try {
                NumberCoder nc = new NumberCoder(62);    
                sb.append('|').append(nc.number2String(NumberCoder.bitSetToBigInt(permittedServiceIDs)));
                
                if(this.version >= ALLOW_ALL_MODE_VALID_SINCE_VERSION) {
                    sb.append('|').append(this.allowAllMode ? "1" : "0");
                    sb.append('|').append(nc.number2String(NumberCoder.bitSetToBigInt(forbiddenServiceIDs)));               
                }
            }
            catch (NumberCoderException e) {
                // Encoding failures are rethrown unchecked, because toString cannot declare
                // checked exceptions.
                throw new RuntimeException(e);
            }
        }
        
        return sb.toString();
    }
}
