/*
 * Describes per-indicator figures attached to asset allocation parenthood entries, as a
 * builder-made type flagged with setNotInDatabase. Two non-null soft links point at
 * AssetAllocationParenthoodType, and a non-null integer identifies the indicator. Nullable
 * portfolio and benchmark values, weighted values and rating links hold the results. The result
 * field names are taken from AssetAllocationReportIndicatorResultType constants, so both types use
 * the same names.
 */
package com.brabetor.interfaces.assetallocation.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportIndicatorResultType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

/**
 * Store asset allocation parenthoods for indicator calculation
 */
public class AssetAllocationParenthoodIndicatorType 
{
	private static final ObjectTypeBuilder builder = ObjectTypeBuilder.init("AssetAllocationParenthoodIndicatorType").setNotInDatabase();
	public static ObjectType INSTANCE = builder.getObjectType();	
	/**
	 * The constant ID is stored under the name parentId and, like BUCKET_ID, is a soft link to the
	 * parenthood type rather than a plain integer.
	 */
	public static LinkField ID = FieldFactory.init(builder, "parentId").setNullAllowed(false).asSoftLink(AssetAllocationParenthoodType.INSTANCE);	
	public static LinkField BUCKET_ID = FieldFactory.init(builder, "bucketId").setNullAllowed(false).asSoftLink(AssetAllocationParenthoodType.INSTANCE);	
	public static IntegerField INDICATOR_ID = FieldFactory.init(builder, "indicatorId").setNullAllowed(false).asInteger();
	public static final DoubleField PTF_VALUE = FieldFactory.init(builder, AssetAllocationReportIndicatorResultType.PTF_VALUE).setNullAllowed(true).asDouble();
	public static final DoubleField BMK_VALUE = FieldFactory.init(builder, AssetAllocationReportIndicatorResultType.BMK_VALUE).setNullAllowed(true).asDouble();
	public static final DoubleField PTF_WEIGHTED_VALUE = FieldFactory.init(builder, AssetAllocationReportIndicatorResultType.PTF_WEIGHTED_VALUE).setNullAllowed(true).asDouble();
	public static final DoubleField BMK_WEIGHTED_VALUE = FieldFactory.init(builder, AssetAllocationReportIndicatorResultType.BMK_WEIGHTED_VALUE).setNullAllowed(true).asDouble();	
	/**
	 * Ratings are soft links into TTypogenValueType rather than numbers, and either one may be
	 * null.
	 */
	public static final LinkField PTF_RATING_VALUE = FieldFactory.init(builder, AssetAllocationReportIndicatorResultType.PTF_RATING_VALUE).setNullAllowed(true).asSoftLink(TTypogenValueType.INSTANCE);	
	public static final LinkField BMK_RATING_VALUE = FieldFactory.init(builder, AssetAllocationReportIndicatorResultType.BMK_RATING_VALUE).setNullAllowed(true).asSoftLink(TTypogenValueType.INSTANCE);	
	

	/**
	 * Only ID is registered as the key, so the bucket and indicator ids are not part of it.
	 */
	static
	{
		builder.addKey(ID);
	}
}
