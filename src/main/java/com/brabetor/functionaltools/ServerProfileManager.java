/*
 * Builds a profile manager for one technical user. Profile rights are loaded per instance at
 * creation, while activated module definitions sit in one static cache shared by all instances.
 * clear empties the cache, so the next getInstance reloads it.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.tech.TechModuleDefinitionType;
import com.brabetor.metamodel.tech.TechProfileRightsType;
import com.brabetor.metamodel.tech.TechProfileType;
import com.brabetor.metamodel.tech.TechUserModuleType;
import com.brabetor.metamodel.tech.TechUserProfileType;

import java.util.List;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

public class ServerProfileManager extends AbstractProfileManager {
	/**
	 * Guards the load and the reset of the shared modules cache.
	 */
	private static final Object modulesMutex = new Object();
	/**
	 * Volatile, so hasModule can read the cache without taking the mutex.
	 */
	private static volatile ActivatedModules modules = null;

	/**
	 * Instances come only from here, because the constructor is private and initialise must run
	 * first.
	 */
	public static ServerProfileManager getInstance(Integer techUserId, Db db) {
		ServerProfileManager serverProfileManager = new ServerProfileManager();
		serverProfileManager.initialise(techUserId, db);
		return serverProfileManager;
	}

	private ServerProfileManager() {

	}

	public static void clear() {
		synchronized (modulesMutex) {
			modules = null;
		}
	}

	@Override
	public boolean hasModule(ManagedObject module) {
		// Read once into a local, so a concurrent clear cannot turn it null between the check and
		// the use; after a clear this returns false until the next getInstance.
		ActivatedModules currentModules = modules;
		if (currentModules == null) {
			return false;
		}
		return currentModules.getActivatedModules().contains(module);
	}

	private void initialise(Integer techUserId, Db db) {
		List<ManagedObject> profileRights = db.getQueryBuilder(TechProfileRightsType.INSTANCE,
				and(equal(TechProfileRightsType.PROFILE_ID, TechProfileType.ID),
						equal(TechProfileType.ID, TechUserProfileType.TECH_PROFILE_ID),
						equal(TechUserProfileType.TECH_GUID, techUserId),
						equal(TechUserModuleType.TECH_USER_ID, techUserId)))
						.selectAll()
						.getQuery()
						.executeAsMoList();

		// Module definitions are shared by all instances and loaded once
		ActivatedModules loadedModules;
		synchronized (modulesMutex) {
			if (modules == null) {
				modules = filterModulesAndOptions(db.getQueryBuilder(TechModuleDefinitionType.INSTANCE)
										.selectAll()
										.getQuery()
										.executeAsMoList());
			}
			// The cache is captured while the mutex is held, so postInit always gets the instance
			// that was checked, even if clear runs right afterward.
			loadedModules = modules;
		}
		postInit(profileRights, loadedModules);
	}


}
