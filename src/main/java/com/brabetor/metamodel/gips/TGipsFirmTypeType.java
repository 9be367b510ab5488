/*
 * Defines the non-persisted system typology of firm kinds and registers its two values,
 * classification (1) and strategy (2). The type is keyed by a non-null integer ID, and a
 * 20-character EXT_CODE serves as both its code and its display name. The static helpers test
 * whether a firm object carries the classification TYPE_ID, either directly or through a
 * composite's FIRM_ID link.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypologyStringifier;

public class TGipsFirmTypeType {

	/**
	 * The builder stays private, so other code reaches the type only through INSTANCE, the fields
	 * and the registered values.
	 */
	private final static ObjectTypeBuilder builder = new ObjectTypeBuilder("TGipsFirmType")
		.setNotInDatabase()
		.setAsTypology()
		.setAsSystem();
	public final static ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = FieldFactory.init(builder, "id",
			"ID").setNullAllowed(false).asInteger();
	public static final StringField EXT_CODE = FieldFactory.init(builder,
			"extCode", "EXT_CODE").asString(20);

	static {
		// Java runs static initializers in textual order, so this setup runs after ID and EXT_CODE
		// are assigned and before the two values below are built against the builder.
		builder.addKey(ID);
		TypeStringifiers.setCodeField(builder, EXT_CODE);
		TypeStringifiers.setNamingField(builder, EXT_CODE, new MoTInternalTypologyStringifier());
	}

	public final static int CLASSIFICATION_TYPE = 1;
	public final static int STRATEGY_TYPE = 2;

	public final static MoTInternalTypology MO_CLASSIFICATION_TYPE = new MoTInternalTypology(
			builder, CLASSIFICATION_TYPE, "classification");
	
	public final static MoTInternalTypology MO_STRATEGY_TYPE = new MoTInternalTypology(
			builder, STRATEGY_TYPE, "strategy");

	public static boolean isClassificationFirm(final ManagedObject firmMo ) {
		if ( firmMo == null ) {
			return false;
		}
		// Like isClassification, a firm whose TYPE_ID is null gives false rather than failing
		// on unboxing.
		return isClassification(firmMo);
	}

	/**
	 * Resolves the composite's FIRM_ID link within moSet; a null composite, or a lookup that
	 * yields null, gives false.
	 */
	public static boolean isInClassificationFirm(ManagedObject compositeMo, MoSet moSet) {
		if (compositeMo == null) {
			return false;
		}
		ManagedObject firmMo = MoLinkUtils.findTargetMo(compositeMo, GipsCompositeType.FIRM_ID, moSet);
		return isClassification(firmMo);
	}

	/**
	 * TYPE_ID is read twice, and the first read guards the second, whose Integer is unboxed for
	 * the comparison with 1; a type id of 2 or null gives false.
	 */
	public static boolean isClassification(ManagedObject firmMo) {
		return firmMo!=null
			&& firmMo.get(GipsFirmType.TYPE_ID)!=null
			&& CLASSIFICATION_TYPE == firmMo.get(GipsFirmType.TYPE_ID);
	}

}
