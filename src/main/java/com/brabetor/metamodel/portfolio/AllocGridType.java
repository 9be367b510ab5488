/*
 * Defines a persisted table of allocation grids, each with a name, an optional grid-type link and
 * an integer identifier. The identifier is the key, with an index built from it, and the name is
 * registered as the text used to display a grid.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.TAllocGridTypeType;

public class AllocGridType {

	/**
	 * The lone semicolon closes the builder chain, so more setters can be added before it.
	 */
	private static final ObjectTypeBuilder  builder                 = new ObjectTypeBuilder("AllocGrid") //
																			.setTableName("ALLOC_GRID") //
																			;
	public static final ObjectType          INSTANCE                = builder.getObjectType();

	/**
	 * The name must be non-null because the static block uses it as the naming field.
	 */
	public static final StringField         ALLOC_GRID_NAME         = FieldFactory.init(builder, "allocGridName", "ALLOC_GRID_NAME") //
																			.setNullAllowed(false).asString();

	public static final LinkField           ALLOC_GRID_TYPE_ID      = FieldFactory.init(builder, "allocGridTypeId", "ALLOC_GRID_TYPE_ID") //
																			.setNullAllowed(true).asLink(TAllocGridTypeType.INSTANCE);

	public static final IntegerField        ALLOC_GRID_ID           = FieldFactory.init(builder, "allocGridId", "ALLOC_GRID_ID") //
																			.setNullAllowed(false).asInteger();
	static {
		// The key is added before createIndexFromPk, so the index is built on ALLOC_GRID_ID.
		builder.addKey(ALLOC_GRID_ID);
		builder.createIndexFromPk();

		// Registers the name as the naming field instead of a custom lambda stringifier like the
		// one AggregatedHoldingType installs.
		TypeStringifiers.setNamingField(builder, ALLOC_GRID_NAME);
	}

}
