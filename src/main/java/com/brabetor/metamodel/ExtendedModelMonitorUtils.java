/*
 * Runs the extended model check once and caches an ExtendedModelMonitoring, valid when no errors
 * were reported, along with all collected messages.
 */
package com.brabetor.metamodel;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.monitoring.ExtendedModelMonitoring;

public class ExtendedModelMonitorUtils {
	
	private static ExtendedModelMonitoring instance;
	
	public static ExtendedModelMonitoring monitor() {
		if (instance == null) {
			Db db = DbFactory.getDb();
			try {
				final ExtendedModelChecker.ExtendedMessageHandler messageHandler = new ExtendedModelChecker.ExtendedMessageHandler();
				ExtendedModelChecker.check(db, BrabetorTypesRepository.get(), messageHandler);
				
				instance = new ExtendedModelMonitoring(!messageHandler.hasErrors(), messageHandler.getMessages());
			} finally {
				db.rollbackAndClose();
			}
		}
		return instance;
	}
}
