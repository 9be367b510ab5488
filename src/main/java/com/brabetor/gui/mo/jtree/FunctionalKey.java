/*
 * A marker type with no members. Paths compare keys with equals, so implementations that lack
 * equals match only the identical instance.
 */
package com.brabetor.gui.mo.jtree;

public interface FunctionalKey {

}
