package com.id.shared;

import com.id.shared.config.PropertiesFile;
import com.id.shared.licence.IDLicenceCommon;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidateModule {
	private static final Logger logger = LoggerFactory.getLogger(ValidateModule.class);
	
    /**
     * Compared case-insensitively: only database settings that start with this prefix count as
     * local databases, and the rest of the string is taken as a file path.
     */
    private static final String POET_LOCAL_PREFIX = "poet://local/";
    
    /**
     * Module codes step by 0x1000 and are the keys every switch below uses. MODULE_BOOK has a name
     * but no password file, database or flag case, so it gets empty names, flag -1 and checkDB
     * false.
     */
    public static final int MODULE_DIACOS	= 0x1000;
    public static final int MODULE_BOOK 	= 0x2000;
    public static final int MODULE_GROUPER 	= 0x3000;
    public static final int MODULE_KRCHECK 	= 0x4000;
    public static final int MODULE_HARRISON	= 0x5000;
    public static final int MODULE_VERSION_TARMED = 0x6000;
    public static final int MODULE_VERSION_EBM = 0x7000;
    public static final int MODULE_PHARMA = 0x8000;
    public static final int MODULE_PFLEGE = 0x9000;
    public static final int MODULE_KRCHECK_CH = 0xA000;
    public static final int MODULE_KRCHECK_A = 0xB000;
    public static final int MODULE_MEDIQ = 0xC000;
    public static final int MODULE_PHARMA_CHECK = 0xD000;

    /**
     * Property keys whose values name each module's password file; each lookup falls back to a
     * fixed default file name when its key is absent.
     */
    public static final String PW_FILE_ALIAS_DIACOS     = "PW_FILE_DIACOS";
    public static final String PW_FILE_ALIAS_PHARMA     = "PW_FILE_PHARMA";
    public static final String PW_FILE_ALIAS_GROUPER    = "PW_FILE_GROUPER";
    public static final String PW_FILE_ALIAS_KRCHECK    = "PW_FILE_KRCHECK";
    public static final String PW_FILE_ALIAS_KRCHECK_CH = "PW_FILE_KRCHECK_CH";
    public static final String PW_FILE_ALIAS_KRCHECK_A  = "PW_FILE_KRCHECK_A";
    public static final String PW_FILE_ALIAS_HARRISON   = "PW_FILE_HARRISON";
    public static final String PW_FILE_ALIAS_TARMED   	= "PW_FILE_TARMED";
    public static final String PW_FILE_ALIAS_EBM  		= "PW_FILE_EBM";
    public static final String PW_FILE_ALIAS_PFLEGE  	= "PW_FILE_PFLEGE";
    public static final String PW_FILE_ALIAS_MEDIQ  	= "PW_FILE_MEDIQ";
    public static final String PW_FILE_ALIAS_PHARMA_CHECK = "PW_FILE_PHARMA_CHECK";
    
    /**
     * Property keys for the database settings. Some modules share a key: MODULE_HARRISON and
     * MODULE_PFLEGE both read KnowledgeBaseDB, and MODULE_PHARMA and MODULE_PHARMA_CHECK both read
     * DiacosDB_1, so each pair shares one database check.
     */
    public static final String DB_FILE_ALIAS_DIACOS     = "DiacosDB";
    public static final String DB_FILE_ALIAS_PHARMA     = "DiacosDB_1";
    public static final String DB_FILE_ALIAS_GROUPER    = "GrouperDB";
    public static final String DB_FILE_ALIAS_KRCHECK    = "KRCheckDB";
    public static final String DB_FILE_ALIAS_KRCHECK_CH = "KRCheck_chDB";
    public static final String DB_FILE_ALIAS_KRCHECK_A  = "KRCheck_aDB";
    public static final String DB_FILE_ALIAS_HARRISON   = "KnowledgeBaseDB";
    public static final String DB_FILE_ALIAS_EBM        = "DiacosDB_2";
    public static final String DB_FILE_ALIAS_PFLEGE     = "KnowledgeBaseDB";
    public static final String DB_FILE_ALIAS_PHARMA_CHECK = "DiacosDB_1";
    
    /**
     * Setting for a folder whose existence alone is enough for existsDB to report the grouper
     * database as present.
     */
    public static final String GROUPER_FR_PATH    = "GROUPER_FR_PATH";
    
    /**
     * Settings source for every name lookup; it is set once, in the constructor.
     */
    private FileProperties fileProps = null;
   
	/**
	 * Singleton returned by current(). The constructor stays public, so other instances can exist,
	 * but they all share the static pwdFiles cache.
	 */
	private static ValidateModule module = null;
	/**
	 * Static cache of absolute password file paths, keyed by module code. Entries are added only
	 * for files that were found, so a missing file is searched for again on every call until it
	 * appears.
	 */
	private static Map<Integer, String> pwdFiles = new Hashtable<Integer, String>();
	/**
	 * The single ValidateUser used for every check. validateModuleAsString and endOfValidate read
	 * its text results right after calling checkPasswordEx on it, and the synchronized methods
	 * keep those steps from interleaving.
	 */
	private ValidateUser uservalid = new ValidateUser();
	/**
	 * Filled lazily by readDiacosNameAndPassword; null means either not read yet or no password
	 * file was found.
	 */
	private String diacosName = null;
	private String diacosPassword = null;

	/**
	 * The FileProperties file name is a global setting. It defaults to diacos.properties only when
	 * it is unset or blank, so a name set earlier by a caller is kept, and it must be set before
	 * FileProperties.current() is called.
	 */
	public ValidateModule() {
		if (FileProperties.getFileName() == null || FileProperties.getFileName().trim().equals("")) {
			FileProperties.setFileName("diacos.properties");
		}
		fileProps = FileProperties.current();
    }

    /**
     * Creates the shared instance lazily; synchronized so that two first callers cannot build two
     * instances.
     */
    public static synchronized ValidateModule current() {
        if (module == null) {
            module = new ValidateModule();
        }
        return module;
    }

    private boolean isPoetLocalPath(String path) {
        if (path != null && path.toLowerCase().startsWith(POET_LOCAL_PREFIX)) {
            return true;
        }

        return false;
    }

	/**
	 * Renders a module code for log lines, e.g. 0x3000 gives "3000h".
	 */
	private String formatModule(int m)
		{
		return Integer.toHexString(m) + "h";
		}
	
    private String extractPoetLocalPath(String path) {
        if (path != null && path.toLowerCase().startsWith(POET_LOCAL_PREFIX)) {
            return path.substring(POET_LOCAL_PREFIX.length());
        }

        return "";
    }
	
	/**
	 * Display name for each module code; an unknown code gives an empty string rather than null.
	 */
	public static String getModuleName (int module)
		{
		String result = "";
		
		switch (module)
			{
			case MODULE_DIACOS:
				result = "ID DIACOS";
				break;
			case MODULE_BOOK:
				result = "ID Book";
				break;
			case MODULE_PFLEGE:
				result = "PflegeHeute";
				break;
			case MODULE_GROUPER:
				result = "ID Grouper";
				break;
			case MODULE_KRCHECK:
				result = "ID KR-Check";
				break;
			case MODULE_KRCHECK_CH:
				result = "ID KR-Check CH";
				break;
			case MODULE_KRCHECK_A:
				result = "ID KR-Check Austria";
				break;
			case MODULE_MEDIQ:
				result = "med-iq Patientenfinformation";
				break;
			case MODULE_HARRISON:
				result = "Harrison";
				break;
			case MODULE_VERSION_TARMED:
				result = "TARMED";
				break;
			case MODULE_VERSION_EBM:
				result = "EBM";
				break;
			case MODULE_PHARMA:
				result = "ID Pharma";
				break;
			case MODULE_PHARMA_CHECK:
				result = "ID Pharma Check";
				break;
			}
		
		return result;
		}		

 	/**
 	 * Uses the same setting keys and default names as getPWDFileName, but returns an absolute File
 	 * resolved against the working directory, not the licence root that getPropertiesFile
 	 * searches.
 	 */
 	public synchronized File passwordFileForModule(int module)
		{
		String fileName = "";
		
		switch (module)
			{
			case MODULE_DIACOS:
				fileName = this.fileProps.getProperty(PW_FILE_ALIAS_DIACOS, "diacos.pwd");
				break;
			case MODULE_GROUPER:
				fileName = this.fileProps.getProperty(PW_FILE_ALIAS_GROUPER, "grouper.pwd");
				break;
			case MODULE_KRCHECK:
				fileName = this.fileProps.getProperty(PW_FILE_ALIAS_KRCHECK, "krcheck.pwd");
				break;
			case MODULE_KRCHECK_CH:
				fileName = this.fileProps.getProperty(PW_FILE_ALIAS_KRCHECK_CH, "krcheck_ch.pwd");
				break;
			case MODULE_KRCHECK_A:
				fileName = this.fileProps.getProperty(PW_FILE_ALIAS_KRCHECK_A, "krcheck_a.pwd");
				break;
			case MODULE_HARRISON:
				fileName = this.fileProps.getProperty(PW_FILE_ALIAS_HARRISON, "harrison.pwd");
				break;
			case MODULE_VERSION_TARMED:
				fileName = this.fileProps.getProperty(PW_FILE_ALIAS_TARMED, "tarmed.pwd");
				break;
			case MODULE_VERSION_EBM:
				fileName = this.fileProps.getProperty(PW_FILE_ALIAS_EBM, "ebm.pwd");
				break;
			case MODULE_PHARMA:
				fileName = this.fileProps.getProperty(PW_FILE_ALIAS_PHARMA, "pharma.pwd");
				break;
			case MODULE_PFLEGE:
				fileName = this.fileProps.getProperty(PW_FILE_ALIAS_PFLEGE, "pflegeheute.pwd");
				break;
			case MODULE_MEDIQ:
				fileName = this.fileProps.getProperty(PW_FILE_ALIAS_MEDIQ, "med-iq.pwd");
				break;
			case MODULE_PHARMA_CHECK:
				fileName = this.fileProps.getProperty(PW_FILE_ALIAS_PHARMA_CHECK, "pharmacheck.pwd");
				break;

		}
		
        File result = null;

        try {
        	// getAbsoluteFile does not touch the disk, so the File is returned whether or not it
        	// exists.
        	result = new File(fileName).getAbsoluteFile(); 
        } 
        catch (Exception e) {
            e.printStackTrace();
        }		    
        
		return result;		
		}	
	
	public synchronized boolean existsDB(int module)
		{
		// check grouper
		if (module == MODULE_GROUPER)
			{
			String frFolder = this.fileProps.getProperty(GROUPER_FR_PATH, "");
			
			if (frFolder != null && !frFolder.isEmpty())
				{
				File dir = new File(frFolder).getAbsoluteFile();
					
				if (dir.exists())
					return true;
				}
			}
		
			String dbFileName = getDBFileName(module);

            // Any setting without the prefix fails here, including the empty name given to modules
            // that have no database case, such as MODULE_VERSION_TARMED and MODULE_MEDIQ.
            if (!isPoetLocalPath(dbFileName) || !checkDB(module)) {
                return false;
            }

            String dbPath = extractPoetLocalPath(dbFileName);
            File f = new File(dbPath).getAbsoluteFile();

        if (!f.exists()) {
            if(logger.isDebugEnabled()) logger.debug("Module: " + module + "  " + f.getAbsolutePath());

            return false;
        }

        return true;
		}
	
	public synchronized String existsDBPath(int module)
	{
		StringBuilder sb = new StringBuilder();
		String dbFileName = getDBFileName(module);
		
		sb.append("dbFileName=").append(dbFileName).append(isPoetLocalPath(dbFileName) ? ", isPoetLocalPath(dbFileName) TRUE" : ", isPoetLocalPath(dbFileName) FALSE").
		append(checkDB(module) ? ", checkDB(module) TRUE" : ", checkDB(module) FALSE");

        if (!isPoetLocalPath(dbFileName) || !checkDB(module)) {
        	sb.append("; Result: FALSE");
            return sb.toString();
        }

        String dbPath = extractPoetLocalPath(dbFileName);
        File f = new File(dbPath).getAbsoluteFile();

	    if (!f.exists()) {
	        if(logger.isDebugEnabled()) logger.debug("Module: " + module + " " + f.getAbsolutePath());
			sb.append(", Module: ").append(module).append("  , Path:").append(f.getAbsolutePath()).append(" not found; Result: FALSE");
	        return sb.toString();
	    }
		sb.append("; Result: TRUE");
	    return sb.toString();
	}
	
	/**
	 * Relative password file name for a module, read from the settings with a fixed default;
	 * getPropertiesFile looks it up under the licence root.
	 */
	private String getPWDFileName(int module)
		{
		String fileName = "";
		
		switch (module)
			{
			case MODULE_DIACOS:
				fileName = this.fileProps.getProperty(PW_FILE_ALIAS_DIACOS, "diacos.pwd");
				break;
			case MODULE_GROUPER:
				fileName = this.fileProps.getProperty(PW_FILE_ALIAS_GROUPER, "grouper.pwd");
				break;
			case MODULE_KRCHECK:
				fileName = this.fileProps.getProperty(PW_FILE_ALIAS_KRCHECK, "krcheck.pwd");
				break;
			case MODULE_KRCHECK_CH:
				fileName = this.fileProps.getProperty(PW_FILE_ALIAS_KRCHECK_CH, "krcheck_ch.pwd");
				break;
			case MODULE_KRCHECK_A:
				fileName = this.fileProps.getProperty(PW_FILE_ALIAS_KRCHECK_A, "krcheck_a.pwd");
				break;
			case MODULE_HARRISON:
				fileName = this.fileProps.getProperty(PW_FILE_ALIAS_HARRISON, "harrison.pwd");
				break;
			case MODULE_VERSION_TARMED:
				fileName = this.fileProps.getProperty(PW_FILE_ALIAS_TARMED, "tarmed.pwd");
				break;
			case MODULE_VERSION_EBM:
				fileName = this.fileProps.getProperty(PW_FILE_ALIAS_EBM, "ebm.pwd");
				break;
			case MODULE_PHARMA:
				fileName = this.fileProps.getProperty(PW_FILE_ALIAS_PHARMA, "pharma.pwd");
				break;
			case MODULE_PFLEGE:
				fileName = this.fileProps.getProperty(PW_FILE_ALIAS_PFLEGE, "pflegeheute.pwd");
				break;
			case MODULE_MEDIQ:
				fileName = this.fileProps.getProperty(PW_FILE_ALIAS_MEDIQ, "med-iq.pwd");
				break;
			case MODULE_PHARMA_CHECK:
				fileName = this.fileProps.getProperty(PW_FILE_ALIAS_PHARMA_CHECK, "pharmacheck.pwd");
				break;
			}
		
		return fileName;
		}
	
	/**
	 * Database setting with no default. Modules without a case here get an empty name and so never
	 * pass existsDB.
	 */
	private String getDBFileName(int module)
		{
		String fileName = "";
		
		switch (module)
			{
			case MODULE_DIACOS:
				fileName = this.fileProps.getProperty(DB_FILE_ALIAS_DIACOS, "");
				break;
			case MODULE_GROUPER:
				fileName = this.fileProps.getProperty(DB_FILE_ALIAS_GROUPER, "");
				break;
			case MODULE_KRCHECK:
				fileName = this.fileProps.getProperty(DB_FILE_ALIAS_KRCHECK, "");
				break;
			case MODULE_KRCHECK_CH:
				fileName = this.fileProps.getProperty(DB_FILE_ALIAS_KRCHECK_CH, "");
				break;
			case MODULE_KRCHECK_A:
				fileName = this.fileProps.getProperty(DB_FILE_ALIAS_KRCHECK_A, "");
				break;
			case MODULE_HARRISON:
				fileName = this.fileProps.getProperty(DB_FILE_ALIAS_HARRISON, "");
				break;
			case MODULE_VERSION_EBM:
				fileName = this.fileProps.getProperty(DB_FILE_ALIAS_EBM, "");
				break;
			case MODULE_PHARMA:
				fileName = this.fileProps.getProperty(DB_FILE_ALIAS_PHARMA, "");
				break;
			case MODULE_PFLEGE:
				fileName = this.fileProps.getProperty(DB_FILE_ALIAS_PFLEGE, "");
				break;
			case MODULE_PHARMA_CHECK:
				fileName = this.fileProps.getProperty(DB_FILE_ALIAS_PHARMA_CHECK, "");
				break;
			}
		
		return fileName;
		}
	
	/**
	 * Maps a module code to the single-bit flag passed to checkPasswordEx, e.g. MODULE_GROUPER
	 * gives 16 (bit 4); codes not listed give -1.
	 */
	private int getPWDModule(int module)
		{
		int result = -1;
		
		switch (module)
			{
			case MODULE_DIACOS:
				result = 1;
				break;
			case MODULE_GROUPER:
				result = 16;
				break;
			case MODULE_KRCHECK:
				result = 32;
				break;
			case MODULE_KRCHECK_CH:
				result = 512;
				break;
			case MODULE_KRCHECK_A:
				result = 1024;
				break;
			case MODULE_HARRISON:
				result = 8;
				break;
			case MODULE_VERSION_TARMED:
				result = 64;
				break;
			case MODULE_VERSION_EBM:
				result = 128;
				break;
			case MODULE_PHARMA:
				result = 4;
				break;
			case MODULE_PFLEGE:
				result = 256;
				break;
			case MODULE_MEDIQ:
				result = 2048;
				break;
			case MODULE_PHARMA_CHECK:
				result = 4096;
				break;
			}
		
		return result;
		}
	
	/**
	 * Reverse of getPWDModule for callers that hold a flag. Flags without a case here, including
	 * combined flags such as 17, give -1.
	 */
	public static int getModuleFromPWDModule(int pwdModule)
		{
		int result = -1;
		
		switch (pwdModule)
			{
			case 1:
				result = MODULE_DIACOS;
				break;
			case 16:
				result = MODULE_GROUPER;
				break;
			case 32:
				result = MODULE_KRCHECK;
				break;
			case 512:
				result = MODULE_KRCHECK_CH;
				break;
			case 1024:
				result = MODULE_KRCHECK_A;
				break;
			case 8:
				result = MODULE_HARRISON;
				break;
			case 64:
				result = MODULE_VERSION_TARMED;
				break;
			case 128:
				result = MODULE_VERSION_EBM;
				break;
			case 4:
				result = MODULE_PHARMA;
				break;
			case 2048:
				result = MODULE_MEDIQ;
				break;
			case 4096:
				result = MODULE_PHARMA_CHECK;
				break;
			}
		
		return result;
		}
	
	/**
	 * Decides whether existsDB may accept the module's database at all. Only MODULE_VERSION_TARMED
	 * and codes not listed give false, and since it reads no state it is not synchronized.
	 */
	public boolean checkDB(int module)
		{
		boolean result = false;
		
		switch (module)
			{
			case MODULE_DIACOS:
				result = true;
				break;
			case MODULE_GROUPER:
				result = true;
				break;
			case MODULE_KRCHECK:
				result = true;
				break;
			case MODULE_KRCHECK_CH:
				result = true;
				break;
			case MODULE_KRCHECK_A:
				result = true;
				break;
			case MODULE_HARRISON:
				result = true;
				break;
			case MODULE_VERSION_TARMED:
				result = false;
				break;
			case MODULE_VERSION_EBM:
				result = true;
				break;
			case MODULE_PHARMA:
				result = true;
				break;
			case MODULE_PFLEGE:
				result = true;
				break;
			case MODULE_MEDIQ:
				result = true;
				break;
			case MODULE_PHARMA_CHECK:
				result = true;
				break;
			default:
				result = false;
				break;
			}
		
		return result;
		}

	/**
	 * Finds the module's password file and wraps it in a PropertiesFile, or returns null when no
	 * file is found.
	 */
	private PropertiesFile getPropertiesFile(int module, String pwdFile)
		{
		PropertiesFile result = null;

        Integer moduleKey = Integer.valueOf(module);
        // On a cache hit the pwdFile argument is ignored, so a changed setting takes effect only
        // after reset().
        String existingPathString = pwdFiles.get(moduleKey);
        String basePath = IDLicenceCommon.getModuleLicenceRoot();

        File f;
        if (existingPathString != null && !existingPathString.trim().equals("")) {
            // The cached value is already absolute. File(parent, child) turns an absolute child
            // into a relative one under the root, so this first try can miss, and the raw cached
            // path is tried next.
            f = new File(basePath, existingPathString).getAbsoluteFile();

            if (!f.exists()) {
                f = new File(existingPathString).getAbsoluteFile();

                if (!f.exists()) {
                    return result;
                }
            }
        }
        else {
            // A first lookup searches only the licence root, and the path is cached only once the
            // file is confirmed to exist.
            f = new File(basePath, pwdFile).getAbsoluteFile();

            if (!f.exists()) {
                return result;
            }

            pwdFiles.put(moduleKey, f.getAbsolutePath());
        }

        result = new PropertiesFile(f.getAbsolutePath());

		return result;
		}
	
	/**
	 * Returns 0 when the marker file below exists, -1 when the database check fails or anything
	 * throws, -7 when no password file is found, and otherwise the value from checkPasswordEx. The
	 * database check runs first, so a module missing both its database and its password file
	 * returns -1.
	 */
	public synchronized int validateModule(int module)
		{
		int validate = -1;
		
		// Ein Vorhandensein der Datei t34tr567.r4d entspricht UNBEGRENZT.
		File f = new File("t34tr567.r4d").getAbsoluteFile();
		
		// The marker file is checked against the working directory before anything else, so no
		// settings or files are consulted when it is present.
		if (f.exists()) 
			{
			validate = 0;
			return validate;
			}		
		
		String pwdFile = "";
		int pwdModule = -1;
		PropertiesFile propFile = null;
		boolean bDBExists = false;
		
		pwdFile  = this.getPWDFileName(module);
		pwdModule = this.getPWDModule(module);
		
		try 
			{
			bDBExists = existsDB(module);
			
             if (!bDBExists) {
            	 validate = -1;
            	 return validate;
             }			
			
			propFile = getPropertiesFile(module, pwdFile);
			
			if (propFile == null)
				{
				validate = -7;
				return validate;				
				}
			
			// Keys fall back in order: User then Name for the user, and PWD then ID for the
			// password. A file with neither key gives an empty string, which is still passed on.
			String user = propFile.readString("User", "");
			
			if (user.equals("")) 
				user = propFile.readString("Name", "");
			
			String pwd = propFile.readString("PWD", "");
			
			if (pwd.equals("")) 
				pwd = propFile.readString("ID", "");
				
            if(logger.isDebugEnabled()) logger.debug("Module: " + formatModule(module) + " PWD File=" + propFile.getFileName() + " User=" + user);
					
			try 
				{
				// pwdModule is -1 for codes without a flag, and that value is passed on unchanged.
				validate = uservalid.checkPasswordEx(user, pwd, pwdModule);
				if(logger.isDebugEnabled()) logger.debug("Module: " + formatModule(module) + " Valid=" + validate);
				}
			catch (Exception eValidate)
				{
			  	if(logger.isDebugEnabled()) logger.debug("Module: " + formatModule(module) + " ValidateUser fail");
				eValidate.printStackTrace();
				validate = -1;
				}
			
			return validate;
			}
		catch (Exception e) 
			{
			e.printStackTrace();
			validate = -1;
			return validate;
			}		
		}		

	/**
	 * Follows the same steps and order as validateModule but returns text: fixed German messages
	 * for the marker file, a missing database or a missing password file; ValidateUser's error
	 * text after a check; and an empty string when anything throws.
	 */
	public synchronized String validateModuleAsString(int module)
		{
		// Ein Vorhandensein der Datei t34tr567.r4d entspricht UNBEGRENZT.
		File f = new File("t34tr567.r4d").getAbsoluteFile();
		
		if (f.exists()) 
			{
			return "Unbegrenzt";
			}		
		
		String pwdFile = "";
		int pwdModule = -1;
		PropertiesFile propFile = null;
		boolean bDBExists = false;
		
		pwdFile  = this.getPWDFileName(module);
		pwdModule = this.getPWDModule(module);
		
		try 
			{
			bDBExists = existsDB(module);
			
             if (!bDBExists) {
            	 return "Datenbank nicht vorhanden";
             }			
			
			propFile = getPropertiesFile(module, pwdFile);
			
			if (propFile == null)
				{
				return "Passwortdatei nicht vorhanden";
				}
			
			String user = propFile.readString("User", "");
			
			if (user.equals("")) 
				user = propFile.readString("Name", "");
			
			String pwd = propFile.readString("PWD", "");
			
			if (pwd.equals("")) 
				pwd = propFile.readString("ID", "");
				
            if(logger.isDebugEnabled()) logger.debug("Module: " + formatModule(module) + " PWD File=" + propFile.getFileName() + " User=" + user);
					
			try 
				{
				// The int result is only logged; the returned text is read from uservalid right
				// after this call.
				int iValidate = uservalid.checkPasswordEx(user, pwd, pwdModule);
				if(logger.isDebugEnabled()) logger.debug("Module: " + formatModule(module) + " Valid=" + iValidate);
				return uservalid.getErrorText();
				}
			catch (Exception eValidate)
				{
			  	if(logger.isDebugEnabled()) logger.debug("Module: " + formatModule(module) + " ValidateUser fail");
				eValidate.printStackTrace();
				return "";
				}
			}
		catch (Exception e) 
			{
			e.printStackTrace();
			return "";
			}		
		}
	
	/**
	 * Reads only the user name from the password file and skips the database check. It returns an
	 * empty string for the marker file or an exception, and "Unknown" when the password file is
	 * missing.
	 */
	public synchronized String getModuleUser(int module)
		{
		// Ein Vorhandensein der Datei t34tr567.r4d entspricht UNBEGRENZT.
		File f = new File("t34tr567.r4d").getAbsoluteFile();
		
		if (f.exists()) 
			{
			return "";
			}		
		
		String pwdFile = "";
		PropertiesFile propFile = null;
		
		pwdFile  = this.getPWDFileName(module);
		
		try 
			{
			propFile = getPropertiesFile(module, pwdFile);
			
			if (propFile == null)
				{
				return "Unknown";
				}
			
			String user = propFile.readString("User", "");
			
			if (user.equals("")) 
				user = propFile.readString("Name", "");
			
			return user;
			}
		catch (Exception e) 
			{
			e.printStackTrace();
			return "";
			}		
		}
	
	/**
	 * Runs the password check without the database check and returns uservalid's end-of-validity
	 * text. It returns an empty string for the marker file, a missing password file or any
	 * exception.
	 */
	public synchronized String endOfValidate(int module)
		{
		// Ein Vorhandensein der Datei t34tr567.r4d entspricht UNBEGRENZT.
		File f = new File("t34tr567.r4d").getAbsoluteFile();
		
		if (f.exists()) 
			{
			String strRet = "";
			return strRet;
			}		
		
		String pwdFile = "";
		int pwdModule = -1;
		PropertiesFile propFile = null;
		
		pwdFile  = this.getPWDFileName(module);
		pwdModule = this.getPWDModule(module);
		
		try 
			{
			propFile = getPropertiesFile(module, pwdFile);
			
			if (propFile == null)
				{
				return "";
				}
			
			String user = propFile.readString("User", "");
			
			if (user.equals("")) 
				user = propFile.readString("Name", "");
			
			String pwd = propFile.readString("PWD", "");
			
			if (pwd.equals("")) 
				pwd = propFile.readString("ID", "");
				
            if(logger.isDebugEnabled()) logger.debug("Module: " + formatModule(module) + " PWD File=" + propFile.getFileName() + " User=" + user);
					
			try 
				{
				// The int result is only logged; the end-of-validity text is read from the same
				// uservalid object straight afterwards.
				int validate = uservalid.checkPasswordEx(user, pwd, pwdModule);
				if(logger.isDebugEnabled()) logger.debug("Module: " + formatModule(module) + " Valid=" + validate);
				return uservalid.getEndOfValidity();
				}
			catch (Exception eValidate)
				{
			  	if(logger.isDebugEnabled()) logger.debug("Module: " + formatModule(module) + " ValidateUser fail");
				eValidate.printStackTrace();
				return "";
				}
			}
		catch (Exception e) 
			{
			e.printStackTrace();
			return "";
			}		
		}
	
	/**
	 * Empties the static path cache for every instance, so the next lookup searches the licence
	 * root again using the current setting names.
	 */
	public synchronized void reset()
		{
		pwdFiles.clear();
		}

	/**
	 * Not synchronized. The first call reads the name and password together.
	 */
	public String getDiacosName() {
		if (diacosName == null) readDiacosNameAndPassword();
		return diacosName;
	}

	public String getDiacosPassword() {
		if (diacosPassword == null) readDiacosNameAndPassword();
		return diacosPassword;
	}

	/**
	 * When the password file is missing, both fields stay null, so each later getter call tries
	 * again and returns null until the file appears. Empty values are stored as empty strings and
	 * are not read again.
	 */
	private void readDiacosNameAndPassword() {
		String pwdFile = getPWDFileName(MODULE_DIACOS);
		
		try 
		{
			PropertiesFile propFile = getPropertiesFile(MODULE_DIACOS, pwdFile);
			
			if (propFile == null)
			{
				return;
			}
			
			this.diacosName = propFile.readString("User", "");
			if (this.diacosName.equals("")) this.diacosName = propFile.readString("Name", "");
			this.diacosPassword = propFile.readString("PWD", "");
			if (this.diacosPassword.equals("")) this.diacosPassword = propFile.readString("ID", "");
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}       
	}
}
