/*
 * Wraps one module number and asks its own ValidateModule for the module's name, validation state,
 * user, end of validity, database presence and password file. Validation code, validation text and
 * end date are fetched lazily and cached, with -1 or the empty string meaning "not fetched yet",
 * and updateAvailable refetches all three. A module built with -1 acts as a root whose children
 * are a fixed set of seven modules, and toString joins the values with '^'.
 */
package com.id.shared.app.modules;

import com.id.shared.ValidateModule;
import com.id.shared.licence.IDLicenceException;

import java.io.File;

public class AvailableModule {

	private String        name            = "";
	private int           module_id       = -1;
	/**
	 * Cached result of validateModule, where -1 means not fetched, so a service answer of -1 is
	 * fetched again on every call.
	 */
	private int           validate        = -1;
	private String        validateAsString = "";
	private String        endOfValidity    = "";
	private File          pwd              = null;
	
	private ValidateModule  val = 
		new ValidateModule();
	
	public AvailableModule (){
		super();
	}
	
	public AvailableModule (int moduleID){
		this();
		module_id  = moduleID;
	}
	
	public String getName() {
		return ValidateModule.getModuleName(module_id);
	}
	
	public int getValidate()
	{
		if (validate==-1)
			validate = val.validateModule(module_id);
		return validate;
	}
	
	public String isAvailableAsString(){
		if (validate==-1)
			validate = val.validateModule(module_id);
		// Only code 0 counts as available and gives "Ja"; every other code gives "Nein".
		if (validate==0)
			return "Ja";
		else
			return "Nein";
	}
	
	public String getValidateAsString(){
		if (validateAsString.equals(""))
			validateAsString = val.validateModuleAsString(module_id);
		return validateAsString;
	}
	
	public String getModuleUser(){
		return val.getModuleUser(module_id);
	}
	
	public String getEndOfValidity(){
		if (endOfValidity.equals(""))
			endOfValidity    = val.endOfValidate(module_id);
		
		// This reads the cached code, which only getValidate, isAvailableAsString or
		// updateAvailable fill in; if none ran first, validate is still -1 and the date is
		// returned.
		if(validate == -7){
			return "";
		}else
		 return endOfValidity;
	}
	
	public boolean existsDB ()
	{
		return val.existsDB(module_id);
	}
	
	public String getPasswordFileName ()
	{
		String passFile = "";
		// If the service returns null, getCanonicalPath throws, the catch leaves the result empty
		// and pwd stays null, so the next call asks again.
		if (pwd == null)
			pwd = val.passwordFileForModule(module_id);
		try {
			passFile = pwd.getCanonicalPath();
		} catch (Exception exe){
			exe.printStackTrace();
		}
		
		return passFile; 
	}
    
    // The password file is derived from the module; setting it has no effect.
    public void setPasswordFileName (String password)
    {
    	;
    }
	
	/**
	 * The cached password file is not refreshed here.
	 */
	public void updateAvailable(){
		validate = val.validateModule(module_id);
		validateAsString = val.validateModuleAsString(module_id);
		endOfValidity    = val.endOfValidate(module_id);
		
	}
	
	/**
	 * For the root (-1) this returns seven new modules with fixed IDs, and for any other ID a
	 * one-element array with a fresh instance of the same ID whose caches start empty.
	 */
	public AvailableModule[] getChildModules(){
		AvailableModule[] returnValue = new AvailableModule[0];
		if (module_id == -1){
			returnValue = new AvailableModule[7];
			returnValue[0] = new AvailableModule(4096);
			returnValue[1] = new AvailableModule(12288);
			returnValue[2] = new AvailableModule(16384);
			returnValue[3] = new AvailableModule(20480);
			returnValue[4] = new AvailableModule(32768);
			returnValue[5] = new AvailableModule(53248);
			returnValue[6] = new AvailableModule(28672);
		}else {
			returnValue = new AvailableModule[1];
			returnValue[0] = new AvailableModule(this.module_id);
		}
		return returnValue;
	}
	
	public String getModuleName(){
		String returnValue = val.getModuleName(module_id);
		if (returnValue.trim().equals(""))
			returnValue = " "; 
			
		return returnValue;
	}
	
    public int getModuleID(){
    	return module_id;
    }
    
    /**
     * Maps the listed module numbers to other numbers, e.g. 28672 gives 12, and every other
     * number, including -1, gives -1.
     */
    public int getIDModuleID() throws IDLicenceException {
    	switch (module_id){
			case 4096 : 
				return 1;
		
			case 12288 : 
				return 2;
    	
			case 16384 : 
				return 3;
        
			case 20480 : 
				return 4;
        
			case 24576 : 
				return 10;
		
			case 28672 : 
				return 12;
        
			case 32768 : 
				return 11;
     	 
			case 36864 : 
				return 21;
        
			case 40960 : 
				return 22;
				
			case 45056 : 
				return 25;
    	}
    	return -1;
    }
    
    
    public String toString(){
    	StringBuffer returnValue = new StringBuffer();
    	returnValue.append(Integer.toString(module_id));
    	returnValue.append("^");
    	returnValue.append(this.getModuleName());
    	returnValue.append("^");
    	// The raw cached code is used without triggering validation, so it shows -1 unless a
    	// validating call ran earlier.
    	returnValue.append(Integer.toString(this.validate));
    	returnValue.append("^");
    	returnValue.append(this.getValidateAsString());
    	returnValue.append("^");
    	returnValue.append(this.getModuleUser());
    	returnValue.append("^");
    	returnValue.append(this.getEndOfValidity());
    	return returnValue.toString();
    }

	public static void main (String[] args)
	{
		try{
			AvailableModule mod = new AvailableModule(-1);
			AvailableModule[] children = mod.getChildModules();
			System.out.println("AvailableModule");
			for (int i=0;i<children.length;i++){
				System.out.println("Module.existsDB:"+Boolean.toString(children[i].existsDB()));
				System.out.println("Module.ID      :"+Integer.toString(children[i].getIDModuleID()));
				System.out.println("Module.User    :"+children[i].getModuleUser());
				System.out.println("Module.Name    :"+children[i].getModuleName());
				System.out.println("Module.Validate:"+children[i].getValidateAsString());
				
			}
		}catch (Exception exe){
			exe.printStackTrace();
		}
	}
}
