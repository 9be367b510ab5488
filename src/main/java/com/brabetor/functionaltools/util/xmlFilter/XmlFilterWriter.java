/*
 * Callback interface for serializing filters; OrFilter pairs enter with leave around its children,
 * and each method returns the writer.
 */
package com.brabetor.functionaltools.util.xmlFilter;

public interface XmlFilterWriter {
	
	public XmlFilterWriter enter(String name) throws Exception;

	public XmlFilterWriter addAttribute(String name, Object value) throws Exception;
	
	public XmlFilterWriter leave() throws Exception;

}
