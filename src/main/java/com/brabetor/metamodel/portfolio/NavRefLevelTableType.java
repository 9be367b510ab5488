/*
 * Declares NavRefLevelTable over the NAV_REF_LEVEL_TABLE table, whose five columns mirror the
 * fields of the non-database NavRefLevel type. It then registers NavRefLevel as the underlying
 * type and maps each column onto its same-named field there. Unlike NavRefLevel it declares no ID
 * field, no key and no index.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TSourceHoldingType;

public class NavRefLevelTableType
{
	private static final ObjectTypeBuilder builder;

	public static final ObjectType INSTANCE;

	public static final DateField DATE;

	public static final LinkField SOURCE_HOLDING_ID;

	public static final LinkField NAV_CURRENCY_ID;

	public static final DoubleField NET_VALUE_LEVEL;

	public static final DoubleField REFERENCE_LEVEL;

	static
	{
		builder = new ObjectTypeBuilder("NavRefLevelTable").setTableName("NAV_REF_LEVEL_TABLE"); //$NON-NLS-1$ //$NON-NLS-2$

		INSTANCE = builder.getObjectType();

		// The date must be present.
		DATE = FieldFactory.init(builder, "date", "DATE").setNullAllowed(false).asDate(); //$NON-NLS-1$ //$NON-NLS-2$
		// Both links are soft links and may not be null, matching the corresponding NavRefLevel
		// fields.
		SOURCE_HOLDING_ID = FieldFactory.init(builder, "sourceHoldingId", "SOURCE_HOLDING_ID").setNullAllowed(false).asSoftLink(TSourceHoldingType.INSTANCE); //$NON-NLS-1$ //$NON-NLS-2$
		NAV_CURRENCY_ID = FieldFactory.init(builder, "navCurrencyId", "NAV_CURRENCY_ID").setNullAllowed(false).asSoftLink(TCurrencyType.INSTANCE); //$NON-NLS-1$ //$NON-NLS-2$

		// The two levels are doubles with no null restriction set.
		NET_VALUE_LEVEL = FieldFactory.init(builder, "netValueLevel", "NET_VALUE_LEVEL").asDouble(); //$NON-NLS-1$ //$NON-NLS-2$
		REFERENCE_LEVEL = FieldFactory.init(builder, "referenceLevel", "REFERENCE_LEVEL").asDouble(); //$NON-NLS-1$ //$NON-NLS-2$

		// maps the table columns onto the NavRefLevel type
		TableModels.registerUnderlyingType(INSTANCE, NavRefLevelType.INSTANCE);
		// Each column is paired with the same-named NavRefLevel field, so a field added here
		// without its own registerColumn call has no mapped counterpart.
		TableModels.registerColumn(DATE, NavRefLevelType.DATE);
		TableModels.registerColumn(SOURCE_HOLDING_ID, NavRefLevelType.SOURCE_HOLDING_ID);
		TableModels.registerColumn(NAV_CURRENCY_ID, NavRefLevelType.NAV_CURRENCY_ID);
		TableModels.registerColumn(NET_VALUE_LEVEL, NavRefLevelType.NET_VALUE_LEVEL);
		TableModels.registerColumn(REFERENCE_LEVEL, NavRefLevelType.REFERENCE_LEVEL);
	}
}
