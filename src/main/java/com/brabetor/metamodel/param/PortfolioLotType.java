/*
 * Defines the PortfolioLot object type, table PORTFOLIO_LOT. Besides the usual id, unique name and
 * tech-entity link, it has a non-null lot type that defaults to the static value, and an optional
 * XML filter column. The static block keys on ID, indexes that key, and makes NAME the display
 * name, code and functional key.
 */
package com.brabetor.metamodel.param;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.typology.internaltypology.TStaticDynamicTypeType;

public class PortfolioLotType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioLot")
			.setTableName("PORTFOLIO_LOT");

	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Unlike the other lot types, the field is named portfolioLotID, not id. Lookups by field name
	 * must use this spelling.
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "portfolioLotID", "PORTFOLIO_LOT_ID")
			.setNullAllowed(false).asInteger();

	public static final StringField NAME = FieldFactory.init(builder, "name", "PORTFOLIO_LOT_NAME").setAsUnique()
			.asString(80);

	public static final LinkField TECH_ENTITY_ID = FieldFactory.init(builder, "techEntityId", "TECH_TTY_ID")
			.asLink(TechEntityType.INSTANCE);

	/**
	 * The lot type is a soft link to TStaticDynamicTypeType. It cannot be null, and when no value
	 * is given it takes the id of MO_STATIC.
	 */
	public static final LinkField LOT_TYPE_ID = FieldFactory.init(builder, "lotTypeId", "LOT_TYPE_ID")
			.setNullAllowed(false).setDefaultValue(TStaticDynamicTypeType.MO_STATIC.getId())
			.asSoftLink(TStaticDynamicTypeType.INSTANCE);

	/**
	 * The dynamic filter is stored as XML and may be null, for example on lots that use the
	 * default static type.
	 */
	public static final StringField DYNAMIC_LOT_FILTER_XML = FieldFactory.init(builder, "dynamicLotFilterXml", 
			"DYNAMIC_LOT_FILTER_XML").setNullAllowed(true).asXml();

	/**
	 * DEFAULT_ID is a plain Integer constant of -1. It is not built through the builder, so it is
	 * not a column of the type.
	 */
	public static final Integer DEFAULT_ID = -1;

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		TypeStringifiers.setNamingField(builder, NAME);
		TypeStringifiers.setCodeField(builder, NAME);
		
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);
	}
}
