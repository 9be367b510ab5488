/*
 * Converts the typogenTypeId attribute for the TYPOGEN_TYPE_ID_RULE use case, passing the
 * attribute name and TTypogenTypeType.ID to the simple-attribute base.
 */
package com.brabetor.setting;

import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

public class TypogenTypeIdCaseConverter extends AbstractSimpleAttributeConverter {
	
	TypogenTypeIdCaseConverter() {
		super("typogenTypeId", TTypogenTypeType.ID);
	}
	
	@Override
	public IdUseCase getIdUseCase() {
		return IdUseCase.TYPOGEN_TYPE_ID_RULE;
	}

}
