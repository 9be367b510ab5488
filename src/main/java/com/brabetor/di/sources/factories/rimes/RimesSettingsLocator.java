/*
 * Supplies the raw Rimes settings XML; NULL yields an empty rimes element.
 */
package com.brabetor.di.sources.factories.rimes;

public interface RimesSettingsLocator {
	static final RimesSettingsLocator NULL = () -> "<rimes/>";
	String getXmlRimesFileContent();
}
