/*
 * Tab contract: reloaded when selected; checked, committed and reset when left.
 */
package com.brabetor.client.eqafia.params;

public interface ClassifParamPanelLoader {

	public abstract void reload();

	public abstract boolean commit();

	public abstract boolean isModified();

	public abstract void reset();
}
