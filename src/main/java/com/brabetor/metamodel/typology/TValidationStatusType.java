/*
 * Defines the TValidationStatus typology from a TypologyTypeBuilder, exposing its object type, id,
 * code and name fields and LG_INSTANCE. Its static block registers a single -1 row, using the
 * four-argument overload and adding no en or fr texts.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TValidationStatusType {

	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TValidationStatus", "T_VALIDATION_STATUS", "VALIDATION_STATUS_ID", false, true, TypologyTypeBuilder.initCodeNameLength(20, 40));	

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	public static final StringField EXT_NAME = builder.getExtNameField();
	public static final LgObjectType LG_INSTANCE = builder.createLgInstance();
	
	static {
		builder.addInitialMo(-1, "-", "-", "-");
	}
	
}
