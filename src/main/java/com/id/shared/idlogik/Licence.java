/*
 * Parses a licence string into a client licence plus module licences and answers questions about
 * them. setLicence splits the string at '|', decodes the first unit as the client licence and the
 * rest as module licences. It records the numbers of valid modules in a BitSet, joins per-module
 * user, date and licence text, and tracks dongle-checked modules and web form ids. Module and
 * service queries then read that state, and the modules BitSet doubles as the lock for parsing and
 * module queries, so it is cleared in place rather than replaced.
 */
package com.id.shared.idlogik;

import com.id.shared.idlogik.serviceids.IServiceDescriptions;
import com.id.shared.idlogik.serviceids.ServiceDescription;
import com.id.shared.licence.IDClientLicence;
import com.id.shared.licence.IDLicenceUnit;
import com.id.shared.licence.IDLicenceUnitDecoder;
import com.id.shared.licence.IDModuleLicence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class Licence {

    /**
     * A regex character class matching a literal '|', as needed by String.split.
     */
    protected static final String LICENCE_UNIT_SEPARATOR = "[|]";

    protected String encryptedLicence;
    protected String decryptedDevLicence;
    protected String decryptedUsrLicence;
    protected BitSet modules;
    protected String expUsrDate;
    protected String devName;
    protected String usrName;
    protected boolean isValid;
    protected IDClientLicence clientLicence;
    protected BitSet modulesWithDongleCheck;
    protected boolean dongleCheck = false;
    protected boolean noDBCheck = false;
    /**
     * Holds a decoded IDModuleLicence, or the raw unit string when a unit does not decode to one.
     */
    protected ArrayList moduleLicences;
    
    /**
     * clear does not empty this set, so ids from earlier licences remain after a new setLicence.
     */
    protected Set<String> webForms = Collections.synchronizedSet(new HashSet<String>());
    
    protected boolean limited = false;
    
    private IServiceDescriptions serviceDescriptions;

    public Licence(IServiceDescriptions serviceDescriptions) {

	modules = new BitSet();
	this.serviceDescriptions = serviceDescriptions;
    }

    public Licence(IServiceDescriptions serviceDescriptions, String licence) {
	this(serviceDescriptions);
	setLicence(licence);
    }

    public String getLicence() {
	return encryptedLicence;
    }

    public void setLicence(String licence) {
	setLicence(licence, null);
    }
    
    /**
     * The callback, if given, sees every decoded module licence, valid or not, before its validity
     * is checked. Any exception ends parsing with isValid false, but fields already filled stay as
     * they are. A null licence throws inside the try and therefore gives an invalid licence.
     */
    public void setLicence(String licence, ModuleLicenceCallback moduleLicCallback) {
	
    	synchronized (this.modules) {
			clear();
			this.moduleLicences = new ArrayList();
			encryptedLicence = licence;
		    try {
		    	String[] units = encryptedLicence.split(LICENCE_UNIT_SEPARATOR);
		    	IDLicenceUnitDecoder decoder = new IDLicenceUnitDecoder(DefaultOnlineCertificateReader.getInstance());
		    	// The decoder checks units against the online certificate from the singleton
		    	// reader.
		    	clientLicence = (IDClientLicence) decoder.decode(units[0]);
		    	if (clientLicence != null && clientLicence.isValid()) {
		    		if (clientLicence.isLimited())
		    			this.limited = true;
		
		    		int numValid = 0;
		    		int num = units.length;
		    		StringBuffer sbDevDate = new StringBuffer();
		    		StringBuffer sbUsrName = new StringBuffer();
		    		StringBuffer sbUsrLic = new StringBuffer();
		    		for (int i = 1; i < num; i++) {
		    			IDLicenceUnit unit = decoder.decode(units[i]);
		    			if (unit != null && unit instanceof IDModuleLicence) {
		    				IDModuleLicence mLicence = (IDModuleLicence) unit;
		    				// The DB check flag is applied while parsing, so setIgnoreDBCheck only
		    				// affects licences set after it.
		    				mLicence.setForceCheckDB(!noDBCheck);
		    				if (clientLicence.isForceDongleCheck())
		    					mLicence.forceDongleCheck();
		    				
		    				this.moduleLicences.add(mLicence);
		    				if(moduleLicCallback!=null) moduleLicCallback.onModuleLicence(mLicence);
		    				
		    				if (mLicence.isValid()) {
		    					if (mLicence.isForceDongleCheck())
		    						modulesWithDongleCheck.set(mLicence.getModuleNr(), true);
		    					numValid++;
		    					modules.set(mLicence.getModuleNr(), true);
		    					// Separators start from the second valid module, so two modules
		    					// give e.g. "A: user1, B: user2".
		    					if (numValid > 1) {
		    						sbUsrName.append(", ");
		    						sbDevDate.append(", ");
		    						sbUsrLic.append(", ");
		    					}
		    					sbUsrName.append(mLicence.getModuleName()).append(": ").append(mLicence.getUser());
		    					sbDevDate.append(mLicence.getModuleName()).append(": ").append(date2FormattedStr(mLicence.getExpirationDate()));
		    					sbUsrLic.append(mLicence.getModuleName()).append(": ").append(mLicence.toString());
		    					// these module numbers carry web form ids in their options
		    					if( mLicence.getModuleNr() == 51 || mLicence.getModuleNr() == 91){
		    						extractWebFormIds(mLicence);
		    					}
		    				}
		    				// Limited is taken from every decoded module licence, valid or not.
		    				if (mLicence.isLimited())
		    					this.limited = true;
		    			} else {
		    				this.moduleLicences.add(units[i]);
		    			}
		    		}
		    		usrName = sbUsrName.toString();
		    		expUsrDate = sbDevDate.toString();
		    		decryptedUsrLicence = sbUsrLic.toString();
		    		// For example "C|M1|M2", with M1 valid for module 5 and M2 invalid, gives
		    		// modules {5}, numValid 1 and isValid true.
		    		dongleCheck = !(modulesWithDongleCheck.isEmpty());
		    		isValid = (numValid > 0);
		    	} else
		    		isValid = false;
		    } catch (Exception e) {
		    	isValid = false;
		    }
		}
	}

    /**
     * The "webforms" option is split at '^'. A missing option adds the empty string as an id.
     */
    private void extractWebFormIds(IDModuleLicence mLicence) {
		String ids = mLicence.getOptions().getProperty("webforms", "");
		String[] split = ids.split("\\^");
		for (String theId : split) {
			webForms.add(theId);
		}
	}

	public boolean hasWebFormId( String id ){
    	return webForms.contains(id);
    }
    
    /**
     * limited, noDBCheck and webForms are left untouched, and moduleLicences becomes null until
     * setLicence creates a new list.
     */
    protected void clear() {
	encryptedLicence = "";
	decryptedUsrLicence = "";
	decryptedDevLicence = "";
	modulesWithDongleCheck = new BitSet();
	expUsrDate = "";
	devName = "";
	usrName = "";
	isValid = false;
	clientLicence = null;
	moduleLicences = null;
	dongleCheck = false;
	modules.clear();
    }

    /**
     * An invalid licence gives level 0 and the client licence is not consulted.
     */
    public int getAccessLevel() {
	if (isValid)
	    return clientLicence.getAccessLevel();
	else
	    return 0;
    }

    public BitSet getModules() {
	synchronized (modules) {
	    // A copy is returned, so callers cannot change the licensed modules.
	    return (BitSet) modules.clone();
	}
    }

    public Date getDevDate() {
	if (isValid)
	    return clientLicence.getExpirationDate();
	else
	    return null;
    }

    public String getUsrDate() {
	return expUsrDate;
    }

    public String getDevName() {
	return devName;
    }

    public String getUsrName() {
	return usrName;
    }

    public boolean isValid() {
	return isValid;
    }

    public String toString() {
	return decryptedDevLicence + LICENCE_UNIT_SEPARATOR + decryptedUsrLicence;
    }

    public IDClientLicence getClientLicence() {
	return clientLicence;
    }

    public List getModuleLicences() {
	return moduleLicences;
    }

    public boolean isDongleCheck() {
	return dongleCheck;
    }

    public boolean checkModuleIDs(BitSet bs) {
	boolean check;
	synchronized (modules) {
	    // True when at least one module number is set in both sets.
	    check = modules.intersects(bs);
	}
	return check;
    }

    public boolean hasModuleNr(int moduleID) {
	synchronized (modules) {
	    return modules.get(moduleID);
	}
    }

    /**
     * For example, modules {5,7} with dongle-checked {7} leaves {5}, which is still valid.
     * Removing every module makes the licence invalid.
     */
    public void removeDongleModules() {
	synchronized (modules) {
	    modules.andNot(modulesWithDongleCheck);
	    modulesWithDongleCheck.clear();
	    dongleCheck = false;
	    if (modules.cardinality() < 1)
		isValid = false;
	}
    }

    public boolean checkServiceID(int serviceID) {

	boolean isPermitted = false; 
	
	if (clientLicence != null) {
		
		boolean explicitlyAllowed;
		boolean allowAllMode;
		boolean explicitlyForbidden;
		int accessLevel;
		
		// All four values are read under one lock on the client licence to get a consistent
		// snapshot.
		synchronized (clientLicence) {
			explicitlyAllowed = clientLicence.isServiceIDExplicitlyPermitted(serviceID);
			allowAllMode = clientLicence.isAllowAllMode();
			explicitlyForbidden = clientLicence.isServiceIDExcplicitlyForbidden(serviceID);
			accessLevel = clientLicence.getAccessLevel();
		}
	    
	    // In allow-all mode a forbidden service is always denied, a service with no description is
	    // denied, and otherwise explicit permission or a sufficient access level grants it. For
	    // example, with level 2 a service of level 3 that is not explicitly allowed is denied.
	    // Outside allow-all mode only explicit permission counts.
	    if (allowAllMode) {
		ServiceDescription serviceDescription = serviceDescriptions.get(serviceID) ;
		if (serviceDescription == null) {
		    isPermitted = false;
		} else  {
		    isPermitted = !explicitlyForbidden && (explicitlyAllowed || serviceDescription.getAccessLevel() <= accessLevel);
		}
	    } else
		isPermitted = explicitlyAllowed;
	}
	return isPermitted;
    }

    public boolean isAllowAllMode() {
	return clientLicence != null && clientLicence.isAllowAllMode();
    }

    /**
     * The client licence must be set, since it is dereferenced without a check. In allow-all mode
     * the list starts from all services of level 1 up to the licence level, explicit ids are added
     * and forbidden ids removed. Otherwise it contains only the explicitly permitted ids.
     */
    public SortedSet<Integer> createPermittedServiceIDList() {
	SortedSet<Integer> serviceIDs = (clientLicence.isAllowAllMode()) ? serviceDescriptions.getAllForAccessLevelRange(
		1, clientLicence.getAccessLevel()) : new TreeSet<Integer>();
	serviceIDs.addAll(clientLicence.getAllPermittedServiceIDs());
	if (clientLicence.isAllowAllMode()) 
	    serviceIDs.removeAll(clientLicence.getAllForbiddenServiceIDs());
	return serviceIDs;
    }

    protected static String date2FormattedStr(Date date) {
    	// A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
    	SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
    	return formatter.format(date);
        }
    
    public boolean isIgnoreDBCheck() {
    	return noDBCheck;
        }
    
    public void setIgnoreDBCheck(boolean ignoreDBCheck) {
    	this.noDBCheck = ignoreDBCheck;
        }
    
    public boolean isFailedOnMaxUserLimit() {
    	boolean hasFailed = false;
    	if (this.isValid == false) {
    	    // This is true only when the licence is invalid, the client licence is valid, and
    	    // every stored entry is a module licence that failed its max-user check. Any raw
    	    // string entry, or any module that passed, makes it false.
    	    if (this.clientLicence != null && this.clientLicence.isValid() && this.moduleLicences.size() > 0) {
    	    	hasFailed = true;
	    		for (Object moduleLicense : this.moduleLicences) {
	    	    	if (moduleLicense instanceof IDModuleLicence) {
	    	    		IDModuleLicence l = (IDModuleLicence) moduleLicense;
	    	    		if (l.isMaxUserFailed() == false) {
		    				hasFailed = false;
		    				break;
		    			}
	    	    	}
	    	    	else {
	    	    		hasFailed = false;
	    	    		break;
	    	    	}
	    		}
	    	}
    	}
    	return hasFailed;
        }

	public boolean isLimited() {
		return this.limited;
	}
    
}
