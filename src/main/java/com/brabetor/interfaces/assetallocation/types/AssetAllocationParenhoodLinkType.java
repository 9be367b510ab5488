/*
 * Declares a metamodel object type, built through ObjectTypeBuilder and flagged with
 * setNotInDatabase, whose entries pair a non-null integer parenthood id with a non-null long
 * result id.
 */
package com.brabetor.interfaces.assetallocation.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LongField;

/**
 * To store assetAllocation parenthood calculation
 */
public class AssetAllocationParenhoodLinkType
{
	private static final ObjectTypeBuilder builder = ObjectTypeBuilder.init("AssetAllocationParenhoodLinkType").setNotInDatabase();
	public static ObjectType INSTANCE = builder.getObjectType();	
	public static IntegerField PARENHOOD_TYPE_ID = FieldFactory.init(builder, "parenthoodId").setNullAllowed(false).asInteger();	
	public static LongField ASSET_ALLOC_RESULT_ID = FieldFactory.init(builder, "resultId").setNullAllowed(false).asLong();
	/**
	 * Static initializers run in textual order, so both fields already exist here, and adding each
	 * of them as a key makes the pair a composite key.
	 */
	static
	{
		builder.addKey(PARENHOOD_TYPE_ID);
		builder.addKey(ASSET_ALLOC_RESULT_ID);
	}
}
