/*
 * Converts the sourceId attribute for the SOURCE_RULE use case, giving the shared simple-attribute
 * base the attribute name and TDataProviderType.ID.
 */
package com.brabetor.setting;

import com.brabetor.metamodel.typology.TDataProviderType;

public class SourceIdCaseConverter extends AbstractSimpleAttributeConverter {
	
	SourceIdCaseConverter() {
		super("sourceId", TDataProviderType.ID);
	}
	
	@Override
	public IdUseCase getIdUseCase() {
		return IdUseCase.SOURCE_RULE;
	}
}
