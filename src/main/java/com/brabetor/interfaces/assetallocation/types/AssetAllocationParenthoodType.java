/*
 * Defines the asset allocation parenthood entry as a builder-made metamodel type flagged with
 * setNotInDatabase. Each entry holds its own id, a parent id, a level and a setting id, all
 * non-null integers. It also holds a portfolio link, portfolio and benchmark weights in percent
 * format, an optional valuation amount and an offset flag. Its INSTANCE is the target of the soft
 * links declared in AssetAllocationParenthoodIndicatorType.
 */
package com.brabetor.interfaces.assetallocation.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportResultType;
import com.brabetor.metamodel.portfolio.PortfolioType;

/**
 * To store assetAllocation parenthood calculation
 */
public class AssetAllocationParenthoodType
{
	private static final ObjectTypeBuilder builder = ObjectTypeBuilder.init("AssetAllocationParenthoodType").setNotInDatabase();
	public static ObjectType INSTANCE = builder.getObjectType();	
	public static IntegerField ID = FieldFactory.init(builder, "id").setNullAllowed(false).asInteger();	
	public static IntegerField PARENT_ID = FieldFactory.init(builder, "parentId").setNullAllowed(false).asInteger();	
	public static IntegerField LEVEL = FieldFactory.init(builder, "level").setNullAllowed(false).asInteger();
	public static IntegerField SETTING_ID = FieldFactory.init(builder, "setting").setNullAllowed(false).asInteger();
	/**
	 * Unlike the other links in these types, the portfolio reference is built with asLink rather
	 * than asSoftLink, and its nullability is left to the factory default.
	 */
	public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfolioId").asLink(PortfolioType.INSTANCE);
	public static final DoubleField PTF_WEIGHT = FieldFactory.init(builder, AssetAllocationReportResultType.PTF_WEIGHT).asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BMK_WEIGHT = FieldFactory.init(builder, AssetAllocationReportResultType.BMK_WEIGHT).setNullAllowed(true).asDouble(DoubleFormat.PERCENT);
	public static final DoubleField VALUATION_AMOUNT = FieldFactory.init(builder, AssetAllocationReportResultType.VALUATION_AMOUNT).setNullAllowed(true).asDouble();
	/**
	 * Defaults to false, and this is the only field here given two names when it is created.
	 */
	public static final BooleanField OFFSET = FieldFactory.init(builder, "offset", "OFFSET").setDefaultValue(false).asBoolean();

	static
	{
		builder.addKey(ID);
	}
}
