/*
 * Declares the typology of effect categories: seven fixed rows, from UNDEFINED (-1, code "-") to
 * MODEL_RESIDUAL (6), created at class initialization after a comparator built from ID is
 * registered. The values 1 to 6 are the category numbers that TKrdDamDefaultEffectType stores in
 * its CATEGORY_ID links.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;

/**
 * TKrdDamEffectCategory is a type for KRD-DAM default effects categories
 */
public class TKrdDamEffectCategoryType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TKrdDamEffectCategory");

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	/**
	 * UNDEFINED has its own row with code "-", but no default effect in TKrdDamDefaultEffectType
	 * uses it.
	 */
	public static final int UNDEFINED = -1;
	public static final int CARRY = 1;
	public static final int CURVE = 2;
	public static final int SPREAD = 3;
	public static final int INFLATION = 4;
	public static final int OTHERS = 5;
	public static final int MODEL_RESIDUAL = 6;

	static {
		// The sort key is built from the ID field alone, unlike the effect type, which also uses
		// an order field.
		Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));

		new MoTInternalTypology(builder, UNDEFINED, "-");
        new MoTInternalTypology(builder, CARRY, "carry");
		new MoTInternalTypology(builder, CURVE, "curve");
		new MoTInternalTypology(builder, SPREAD, "spread");
		new MoTInternalTypology(builder, INFLATION, "inflation");
		new MoTInternalTypology(builder, OTHERS, "others");
		new MoTInternalTypology(builder, MODEL_RESIDUAL, "modelResidual");
	}
}
