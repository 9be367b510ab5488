/*
 * Declares the metamodel for per-indicator rows of an asset allocation report result: one
 * ObjectType mapped to table REP_ASSET_ALLOC_INDIC_RESULT and assembled by a single static
 * builder. Each field is registered on that builder, tying a row to a parent
 * AssetAllocationReportResultType row and an indicator type, with nullable portfolio and benchmark
 * values. Java runs static initialisers in source order, so the builder exists before any field,
 * and the key block runs only after every field is assigned.
 */
package com.brabetor.metamodel.assetAllocation.result;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

public class AssetAllocationReportIndicatorResultType {

	/**
	 * Every field below and the key block register on this one builder, so it must be initialised
	 * first.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AssetAllocationReportIndicatorResult")
			.setTableName("REP_ASSET_ALLOC_INDIC_RESULT")
			.asDocumentable(DocCategory.RESULTS);

	public static final ObjectType INSTANCE = builder.getObjectType();

	// -- Fields --

    public static final LongLinkField REP_ASSET_ALLOC_RESULT_ID = init(builder, "assetAllocationReportResultId", "REP_ASSET_ALLOC_RESULT_ID")
			.asSoftLongLink(AssetAllocationReportResultType.INSTANCE);

	public static final LinkField INDICATOR = init(builder, "indicator", "INDICATOR")
			.asLink(TIndicatorTypeType.INSTANCE);

	public static final DoubleField PTF_VALUE = init(builder, "ptfValue", "PTF_VALUE")
			.setNullAllowed(true)
			.asDouble();
	
	public static final DoubleField BMK_VALUE = init(builder, "bmkValue", "BMK_VALUE")
			.setNullAllowed(true)
			.asDouble();
	
	public static final DoubleField PTF_WEIGHTED_VALUE = init(builder, "ptfWeightedValue", "PTF_WEIGHTED_VALUE")
			.setNullAllowed(true)
			.asDouble();
	
	public static final DoubleField BMK_WEIGHTED_VALUE = init(builder, "bmkWeightedValue", "BMK_WEIGHTED_VALUE")
			.setNullAllowed(true)
			.asDouble();
	
	/**
	 * Rating values are soft links into TTypogenValueType that start out null when no rating was
	 * computed.
	 */
	public static final LinkField PTF_RATING_VALUE = init(builder, "ptfRatingValue", "PTF_RATING_VALUE")
			.setNullAllowed(true)
			.setDefaultValue(null)
			.asSoftLink(TTypogenValueType.INSTANCE);
	
	public static final LinkField BMK_RATING_VALUE = init(builder, "bmkRatingValue", "BMK_RATING_VALUE")
			.setDefaultValue(null)
			.setNullAllowed(true)
			.asSoftLink(TTypogenValueType.INSTANCE);

	// -- Indexes --
static {
    // The key is made of two columns, parent result id then indicator, so each indicator appears
    // at most once per parent result. The index is built from that key only after both parts are
    // added.
    builder.addKey(REP_ASSET_ALLOC_RESULT_ID);
    builder.addKey(INDICATOR);
	builder.createIndexFromPk();
}

}
