/*
 * Holds XML text given at construction and returns it unchanged each time.
 */
package com.brabetor.metamodel;

public class ExtendedModelHandlerImpl implements ExtendedModelHandler {

	private final String xml;
	public ExtendedModelHandlerImpl(String xml) {
		this.xml = xml;
	}

	@Override
	public String getExtendedModelXml() {
		return xml;
	}

}
