/*
 * Represents the licence for one numbered module. It builds on the validity data shared through
 * IDLicenceUnit and adds a test-version flag, key/value options and a max-user failure flag. The
 * constructor turns on the base class's user-dongle and database checks. checkDB asks
 * ValidateModule whether the module's database exists and records the outcome in dbCheckFailed.
 * toString writes a pipe-separated record tagged "M", and isValid combines the max-user flag with
 * base validity, exempting module 40 from the base check.
 */
package com.id.shared.licence;

import com.id.shared.ValidateModule;
import com.id.shared.ValidateUser;

import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IDModuleLicence extends IDLicenceUnit {
    private static final Logger log = LoggerFactory.getLogger(IDModuleLicence.class);
    public static final String OPT_MAX_USER = "maxUser";
    public static final String OPT_FORM_QUOTA = "quota";
    public static final String OPT_FORM_QUOTA_PACKAGE = "quotapkg";
    /**
     * Stays -1 only if the constructor is bypassed; every shown constructor path assigns it.
     */
    int moduleNr = -1;
    boolean testversion = false;
    /**
     * getOptions returns this live object, so edits by a caller show up in toString,
     * getOptionsAsString and getMaxUser; setOptions replaces it wholesale.
     */
    Properties options = new Properties();
    /**
     * Set from outside through setMaxUserFailed; once true, isValid returns false no matter what
     * else holds.
     */
    boolean maxUserFailed = false;

    IDModuleLicence(OnlineServerStatus oss, boolean validOnline, boolean demo,
            String erstellerKurz,
            String erstellerName,
            Date gueltigStartTag,
            Date gueltigStopTag,
            int moduleNr,
            boolean testversion,
            int maxQuota,
            boolean daemon) {
        super(oss, validOnline, demo, erstellerKurz, erstellerName, gueltigStartTag, gueltigStopTag, maxQuota, daemon);

        this.moduleNr = moduleNr;
        this.testversion = testversion;

        checkUserDongle = true;
        forceCheckDB = true;
    }

    public int getModuleNr() {
        return moduleNr;
    }

    public String getModuleName() {
        return IDModuleHelper.getModuleName(moduleNr);
    }

    public boolean isTestversion() {
        return testversion;
    }

    /**
     * Both fields belong to IDLicenceUnit; this method only flips them, so their effect lies in
     * the base class's checks.
     */
    public void forceDongleCheck() {
        forceDongleCheck = true;
        checkExtraDataDongle = false;
    }

    @Override
    public String toString() {
        // Example: moduleNr 7, testversion true and option maxUser=5 give "M|" + base text + "|7|"
        // + bool2Str(true) + "|maxUser=5".
        StringBuffer sb = new StringBuffer();
        //Typkennzeichen des Lizenzbuffers
        sb.append("M").append('|');
        //Gemeinsamer Teil - wie in IDLicenceUnit
        sb.append(super.toString()).append('|');
        //Daten
        sb.append(moduleNr).append('|');
        sb.append(bool2Str(testversion));
        // Options are appended only when present, so a licence without options ends right after
        // the test flag and has one field fewer.
        if (options.size() > 0) {
            sb.append('|').append(getOptionsAsString());
        }
        return sb.toString();
    }

    @Override
    boolean checkDB() {
        // Starts true so that when vm.checkDB says no check is wanted, the licence passes without
        // an existence check.
        boolean valid = true;
        try {
            ValidateModule vm = new ValidateModule();
            // The module number is translated twice, first by ValidateUser.getOldFromNewModule and
            // then by ValidateModule.getModuleFromPWDModule; the result keys both checkDB and
            // existsDB.
            int oldModule = ValidateModule.getModuleFromPWDModule(ValidateUser.getOldFromNewModule(moduleNr));
            if (vm.checkDB(oldModule)) {
                valid = vm.existsDB(oldModule);
            }
        } catch (IDLicenceException e) {
            valid = true;
        }
        // Records the outcome in the base-class field so it can be read after the check.
        dbCheckFailed = !valid;
        return valid;
    }

    public String getOptionsAsString() {
        StringBuffer sb = new StringBuffer();
        boolean first = true;
        // Properties enumerates in hash-table order, so the pairs come out neither sorted nor in
        // insertion order.
        Enumeration<?> enu = options.keys();
        while (enu.hasMoreElements()) {
            // A non-String key put directly into the Properties would make this cast throw
            // ClassCastException.
            String key = (String) enu.nextElement();
            String val = options.getProperty(key);
            if (first) {
                first = false;
            } else {
                sb.append(";");
            }
            sb.append(key);
            sb.append("=");
            sb.append(val);
        }
        return sb.toString();
    }

    public Properties getOptions() {
        return options;
    }

    void setOptions(Properties p) {
        options = p;
    }

    /**
     * Returns null when the option is absent or not an integer. For example, "12" yields 12, while
     * "abc" logs a warning and yields null. parseInt accepts any int, so "-3" yields -3.
     */
    public Integer getMaxUser() {
        Integer maxUser = null;
        String value = options.getProperty(OPT_MAX_USER);
        if (value != null) {
            try {
                maxUser = Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                log.warn(String.format("Unerwarteter Wert für Lizenzoption %s: \"%s\". Erwartet wurde eine ganze Zahl größer als 0.",
                        OPT_MAX_USER, value), ex);
            }
        }
        return maxUser;
    }

    public boolean isMaxUserFailed() {
        return maxUserFailed;
    }

    public void setMaxUserFailed(boolean maxUserFailed) {
        this.maxUserFailed = maxUserFailed;
    }

    @Override
    public boolean isValid() {
        // Example: with maxUserFailed false, an invalid base and moduleNr 40, the result is true;
        // with maxUserFailed true, it is false for any module.
        return (!maxUserFailed) && (super.isValid() || (moduleNr == 40));
    }

    public String getLicenceFileName() {
        return licenceFileName;
    }

}
