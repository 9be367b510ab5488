/*
 * Declares the aggregation typology with three entries: not aggregated, aggregated and mixed,
 * numbered 0 to 2. It exposes both the raw int ids and the entry objects.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TIsAggregatedType {
	/**
	 * Unlike the neighbouring typologies, this builder is given only the type name, with no second
	 * argument of 40.
	 */
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TIsAggregated");

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	/**
	 * These int constants feed the entry constructors below, so each MO_ entry carries the
	 * matching id.
	 */
	public static final int NOT_AGGREGATED = 0;
	public static final int AGGREGATED = 1;
	public static final int MIXED = 2;
	
	public static final MoTInternalTypology MO_NOT_AGGREGATED = new MoTInternalTypology(builder, NOT_AGGREGATED, "not_aggregated");
	public static final MoTInternalTypology MO_AGGREGATED = new MoTInternalTypology(builder, AGGREGATED, "aggregated");
	public static final MoTInternalTypology MO_MIXED = new MoTInternalTypology(builder, MIXED, "mixed");
}
