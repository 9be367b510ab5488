/*
 * Declares the indicator-flag typology with five fixed entries numbered -1 to 3. Its builder is
 * given a resolver that looks up a localised name for each entry from that entry's code.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;

public class TIndicatorFlagType {
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder(
			"TIndicatorFlag", 40,
			(mo, moSet) -> {
				MoDescriptionHandler handler = BrabetorMoDescriptionHandler
						.getInstanceForCurrent(moSet.getCurrentLocale());
				return handler.getName(mo.getCode());
			});

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	
	/**
	 * The plain int ids let callers compare a stored id without loading an entry. FREE sits at -1,
	 * below the others.
	 */
	public static final int FREE = -1;
	public static final int QUOTE = 0;
	public static final int KEY_RATE = 1;
	public static final int INSTRUMENT = 2;
	public static final int RATING = 3;

	static {
		// The created objects are not kept in any field. Only the effect of constructing each one
		// against the builder keeps them.
		new MoTInternalTypology(builder, FREE, "InstrFreeIndicators");
		new MoTInternalTypology(builder, QUOTE, "Quote");
		new MoTInternalTypology(builder, KEY_RATE, "KeyRates");
		new MoTInternalTypology(builder, INSTRUMENT, "InstrumentIndicators");
		new MoTInternalTypology(builder, RATING, "Rating");
	}
}
