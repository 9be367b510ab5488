/*
 * Callback for rights changes; NULL is a listener that does nothing and can be used in place of
 * null.
 */
package com.brabetor.core.rights;

public interface RightsChangesListener {
	
	public static final RightsChangesListener NULL = () -> {};
	
	void rightsChanged();
}
