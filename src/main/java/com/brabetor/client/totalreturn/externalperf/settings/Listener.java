/*
 * Notifies listeners after an indicator id is added to the manager or removed from it.
 */
package com.brabetor.client.totalreturn.externalperf.settings;

interface Listener {
	void indicatorCreated();

	void indicatorRemoved();
}
