package com.brabetor.core.rights;

import com.brabetor.core.mo.ManagedObject;

import java.util.List;

public interface ProfileManager {
	Integer NO_ACCESS = -1;
	Integer RESTRICTED_ACCESS = 1;
	Integer FULL_ACCESS = 2;

	Integer getAccess(ManagedObject unitRight);
	
	
	/**
	 * return the module licenses.
	 */
	List getLicenses();
	
	/**
	 * return all the licences
	 */
	List getAllLicenses();
	
	boolean hasModule(ManagedObject module);	
}
