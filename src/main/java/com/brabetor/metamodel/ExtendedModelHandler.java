/*
 * Source of the extended model XML text; the NULL instance always returns an empty string.
 */
package com.brabetor.metamodel;

public interface ExtendedModelHandler {
	
	public static ExtendedModelHandler NULL = new ExtendedModelHandler() {
		@Override
		public String getExtendedModelXml() {
			return "";
		}
	};
	
	String getExtendedModelXml();
}
