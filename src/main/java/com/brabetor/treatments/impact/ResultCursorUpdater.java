package com.brabetor.treatments.impact;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;

/**
 * This interface represents an object that
 * updates the result cursors.
 */
public interface ResultCursorUpdater {
	
	/**
	 * Value standing for all configurations.
	 */
	public static final Integer ALL_CONFIGS = -1;
	
	/**
	 * Called with the treatment MO whose results are being refreshed; each implementation reads
	 * whatever fields it needs from that MO.
	 */
	public void moveCursors(ManagedObject treatmentMo, Db db);
	

	/**
	 * Implementation that does nothing, for treatments that have no result cursors to move.
	 */
	public static ResultCursorUpdater NULL = new ResultCursorUpdater() {

		@Override
		public void moveCursors(ManagedObject treatmentMo, Db db) {
		}
		
	};
}
