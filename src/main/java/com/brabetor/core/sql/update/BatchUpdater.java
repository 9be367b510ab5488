/*
 * Updater run as a batch through applyAll; the NULL instance reports -1 from update and empty
 * counts.
 */
package com.brabetor.core.sql.update;

public interface BatchUpdater extends Updater, AutoCloseable {
	BatchUpdater NULL = new BatchUpdater(){

		public BatchCount applyAll() {
			return new BatchCount(new int[0]);
		}

		public int update() {
			return -1;
		}

		public void close() {
			//do nothing
			
		}
		
	};
	public BatchCount applyAll();
}
