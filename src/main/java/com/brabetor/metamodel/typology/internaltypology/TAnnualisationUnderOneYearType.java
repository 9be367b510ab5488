/*
 * Declares a system typology that is kept out of the database, with the entries "yes" (1) and "no"
 * (0), keyed on its ID field and named through its EXT_CODE field. It also tells whether a
 * portfolio's ANNUALISATION_UNDER_1Y value equals the "yes" id. Static fields run in text order,
 * so the builder must come before INSTANCE, the fields and MO_YES.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class TAnnualisationUnderOneYearType {
	

	/**
	 * Unlike the sibling typologies, this one is assembled by hand on a plain ObjectTypeBuilder,
	 * so the key and stringifiers must be set up below.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TAnnualisationUnderOneYear")
		.setNotInDatabase().setAsTypology().setAsSystem();
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID")
		.setNullAllowed(false).asInteger();
	public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(20);
	public static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME").asString(40);

	
	public static final int NO_ID = 0;
	public static final int YES_ID = 1;

	
	/**
	 * Only the "yes" entry is kept in a field; the "no" entry is created anonymously in the static
	 * block.
	 */
	public static final MoTInternalTypology MO_YES = new MoTInternalTypology(builder, YES_ID, "yes");

	static {
		// This block runs after every static field above, so ID and EXT_CODE already exist when
		// the key and stringifiers are attached.
		new MoTInternalTypology(builder, NO_ID, "no");
		builder.addKey(ID);
		TypeStringifiers.setCodeField(builder, EXT_CODE);
		TypeStringifiers.setNamingField(builder, EXT_CODE, new MoTInternalTypologyStringifier());
	}
			
	
	/**
	 * Return true if the annualisation for perf under 1 year is allowed for the given portfolio
	 */
	public static boolean isAnnualisationUnderOneYearAllowed(ManagedObject portfMo) {
		if (portfMo == null) {
			return false;
		}
		// Comparing via Integer.equals yields false for a null or zero value, so only a stored 1
		// returns true.
		return Integer.valueOf(YES_ID).equals(portfMo.get(PortfolioType.ANNUALISATION_UNDER_1Y));
	}

}
