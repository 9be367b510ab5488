/*
 * Defines the stored disclosure type typology, table T_DISCLOSURE_TYPE with a unique ext code, in
 * which each type points to a reason type through REASON_ID. Two rows, default reason in and
 * default reason out, are seeded with reason ids 1 and 2. Names are translated through
 * TDisclosureTypeLgType in a post-init step.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.MoTTypoType;
import com.brabetor.metamodel.typology.TypologyTypeBuilder;

public class TDisclosureTypeType {

	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TDisclosureType", "T_DISCLOSURE_TYPE", "ID");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	public static final StringField EXT_NAME = builder.getExtNameField();
	/**
	 * Required reference to a TReasonTypeType id, declared as a soft link.
	 */
	public static final LinkField REASON_ID = FieldFactory.init(builder, "reasonId", "REASON_ID").setNullAllowed(false)
			.asSoftLink(TReasonTypeType.INSTANCE);

	/**
	 * Not the id of any row created here; the seeded ids are 1 and 2.
	 */
	public static final int DEFAULT_TYPE_ID = -1;

	static {
		builder.postInit(() -> builder.createLg(TDisclosureTypeLgType.INSTANCE).translateName(TDisclosureTypeLgType.NAME));
	}

	public static final MoTTypoType MO_DEFAULT_REASON_IN = newMoDisclosureTypeType(1, "DEFAULT_REASON_IN", "default_reason_in", 1);
	public static final MoTTypoType MO_DEFAULT_REASON_OUT = newMoDisclosureTypeType(2, "DEFAULT_REASON_OUT", "default_reason_out", 2);

	/**
	 * Adds an initial row with the given id, code and name and sets its reason. For example, id 2
	 * with code "DEFAULT_REASON_OUT" gets reason id 2.
	 */
	private static MoTTypoType newMoDisclosureTypeType(Integer id, String extCode, String extName, Integer reasonId) {
		return builder.addInitialMo(id, extCode, extName).with(REASON_ID, reasonId);
	}

}
