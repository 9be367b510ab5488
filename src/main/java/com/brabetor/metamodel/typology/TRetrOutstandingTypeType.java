/*
 * Declares the TRetrOutstandingType typology on table T_RETR_OUTSTANDING_TYPE with key column
 * RET_OUTSTAND_TYPE_ID. One builder supplies the object type, the ID, code and name fields and a
 * language type, in source order before the static block runs.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TRetrOutstandingTypeType {
	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TRetrOutstandingType",
			"T_RETR_OUTSTANDING_TYPE", "RET_OUTSTAND_TYPE_ID");

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	public static final StringField EXT_NAME = builder.getExtNameField();
	/**
	 * No length is passed here, unlike TReportTypeType, which calls createLgInstance(80).
	 */
	public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

	static {
		// The dash-valued -1 row is the only row this class seeds.
		builder.addInitialMo(-1, "-", "-", "-");
	}

}
