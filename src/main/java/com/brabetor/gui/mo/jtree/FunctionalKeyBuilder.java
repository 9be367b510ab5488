/*
 * Turns a managed object into its functional key; a null result leaves a null entry at that level
 * of a path.
 */
package com.brabetor.gui.mo.jtree;

import com.brabetor.core.mo.ManagedObject;

public interface FunctionalKeyBuilder {

	FunctionalKey getFunctionalKey(ManagedObject mo);

}
