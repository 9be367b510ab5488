package com.brabetor.interfaces.tech.operations.cache;

/**
 * Callback interface for client system
 */
public interface ClientCallback {
	/**
	 * Called with one loaded instrument at a time; the interface places no rule on threading or
	 * order.
	 */
	void securityLoaded(InstrumentMo instrument);
}
