/*
 * Defines NavRefLevel, an object type marked as not stored in the database and keyed on an integer
 * ID. For a date it holds a source holding, a NAV currency and two double levels. NavRefLevelTable
 * maps its table columns onto these fields, so renaming or retyping one here changes what that
 * mapping points to. The NAV currency field is displayed through a link stringifier that renders
 * the linked currency with CurrencyIsoCodeStringifier.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

public class NavRefLevelType
{
	/** type builder */
	private static final ObjectTypeBuilder builder;
	/** type instance */
	public static final ObjectType INSTANCE;

	public static final IntegerField ID;
	public static final DateField DATE;
	public static final LinkField SOURCE_HOLDING_ID;
	public static final LinkField NAV_CURRENCY_ID;
	public static final DoubleField NET_VALUE_LEVEL;
	public static final DoubleField REFERENCE_LEVEL;

	static
	{
		// build the entity using builder
		// types attributes
		builder = new ObjectTypeBuilder("NavRefLevel").setNotInDatabase(); //$NON-NLS-1$

		INSTANCE = builder.getObjectType();

		// attributes and primary key
		ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger(); //$NON-NLS-1$ //$NON-NLS-2$

		DATE = FieldFactory.init(builder, "date", "DATE").setNullAllowed(false).asDate(); //$NON-NLS-1$ //$NON-NLS-2$

		// This is a required soft link, the same as NAV_CURRENCY_ID below.
		SOURCE_HOLDING_ID = FieldFactory.init(builder, "sourceHoldingId", "SOURCE_HOLDING_ID").setNullAllowed(false).asSoftLink(TSourceHoldingType.INSTANCE); //$NON-NLS-1$ //$NON-NLS-2$

		NAV_CURRENCY_ID = FieldFactory.init(builder, "navCurrencyId", "NAV_CURRENCY_ID").setNullAllowed(false).asSoftLink(TCurrencyType.INSTANCE); //$NON-NLS-1$ //$NON-NLS-2$

		// Both levels may be null, since no null restriction is set.
		NET_VALUE_LEVEL = FieldFactory.init(builder, "netValueLevel", "NET_VALUE_LEVEL").asDouble(); //$NON-NLS-1$ //$NON-NLS-2$

		REFERENCE_LEVEL = FieldFactory.init(builder, "referenceLevel", "REFERENCE_LEVEL").asDouble(); //$NON-NLS-1$ //$NON-NLS-2$

		// The key is declared, but no index is built from it here.
		builder.addKey(ID);

		// stringifiers
		FieldStringifiers.registerStringifier(NAV_CURRENCY_ID, new MoLinkStringifier(NAV_CURRENCY_ID, new CurrencyIsoCodeStringifier()));
	}
}
