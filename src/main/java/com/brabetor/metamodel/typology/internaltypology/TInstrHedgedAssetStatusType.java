/*
 * Declares the hedged-asset status typology with three entries: neutral, hedged-asset and
 * hedging-asset, numbered 0 to 2.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TInstrHedgedAssetStatusType {
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder(
			"TInstrHedgedAssetStatus", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
		
	/**
	 * The entries are field initialisers placed after the builder and type fields. Static
	 * initialisation order therefore builds the type before it creates any entry.
	 */
	public static final MoTInternalTypology MO_NEUTRAL = new MoTInternalTypology(builder, 0, "neutral");
	public static final MoTInternalTypology MO_HEDGED = new MoTInternalTypology(builder, 1, "hedged-asset");
	public static final MoTInternalTypology MO_HEDGING = new MoTInternalTypology(builder, 2, "hedging-asset");
}
