/*
 * Defines the IndexLot object type on table INDEX_LOT: a named lot whose integer ID is the primary
 * key and whose NAME serves as display name, code and registered functional key. GroupUtils reads
 * its LOT_TYPE_ID and DYNAMIC_LOT_FILTER_XML fields when deciding whether an index lot is dynamic
 * and when fetching its filter. Member rows live in IndexLotCompoType, which links back through
 * INDEX_LOT_ID. TECH_ENTITY_ID links the lot to a technical entity.
 */
package com.brabetor.metamodel.param;

import com.brabetor.core.metamodel.Field;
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

public class IndexLotType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"IndexLot")
			.setTableName("INDEX_LOT");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Index lot name */
	public static final StringField NAME = FieldFactory.init(builder, "name",
			"INDEX_LOT_NAME").setAsUnique().asString(80);
	/** Index lot ID */
	public static final IntegerField ID = FieldFactory.init(builder, "id",
			"INDEX_LOT_ID").setNullAllowed(false).asInteger();
	/** Technical entity identifier */
	public static final LinkField TECH_ENTITY_ID = FieldFactory.init(builder, "techEntityId",
			"TECH_TTY_ID").asLink(TechEntityType.INSTANCE);
	/**
	 * Cannot be null and defaults to the id of TStaticDynamicTypeType.MO_STATIC, so a new lot
	 * holds that value unless it is set otherwise. GroupUtils.isDynamicGroup compares this field
	 * with 2.
	 */
	public static final LinkField LOT_TYPE_ID = FieldFactory.init(builder,
			"lotTypeId", "LOT_TYPE_ID").setNullAllowed(false).setDefaultValue(TStaticDynamicTypeType.MO_STATIC.getId()).asSoftLink(TStaticDynamicTypeType.INSTANCE);

	/**
	 * Nullable XML column, returned for index lots by GroupUtils.getXmlFilterField.
	 */
	public static final StringField DYNAMIC_LOT_FILTER_XML = FieldFactory.init(builder,
			"dynamicLotFilterXml", "DYNAMIC_LOT_FILTER_XML").setNullAllowed(true).asXml();

	static {
		builder.addKey(ID);

		builder.createIndexFromPk();

		TypeStringifiers.setNamingField(builder, NAME);
		TypeStringifiers.setCodeField(builder, NAME);

		// Registers NAME, already marked unique, as the functional key alongside the technical ID
		// key.
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, new Field[]{NAME});
	}
	
	/**
	 * Integer is not a constant type, so this field is assigned only after the static block above
	 * has run, and the block must not read it.
	 */
	public static final Integer DEFAULT_ID=-1;
}
