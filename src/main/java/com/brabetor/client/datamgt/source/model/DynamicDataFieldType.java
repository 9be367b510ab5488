/*
 * Defines the metamodel type for a dynamic data field, an object kept outside the database, keyed
 * by its indicator-type link and rendered as text through a shared helper. The static fields
 * register each field on one builder as the class initialises, and the static block then sets the
 * key and the stringifier.
 */
package com.brabetor.client.datamgt.source.model;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;

public class DynamicDataFieldType {
	/**
	 * Declared before every other field because static initialisers run in text order; if it were
	 * moved lower, the field initialisers would see a null builder.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DynamicDataField").setNotInDatabase();

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField INDICATOR_TYPE_ID = FieldFactory.init(builder, "indicatorTypeId").asSoftLink(TIndicatorTypeType.INSTANCE);
	public static final StringField INDICATOR_TABLE = FieldFactory.init(builder, "groupId").asString();
	public static final StringField INDICATOR_COLUMN = FieldFactory.init(builder, "indicatorType").asString();
	public static final LinkField SOURCE_ID = FieldFactory.init(builder, "sourceId").asSoftLink(TDataProviderType.INSTANCE);

	public static final StringField INDICATOR_TYPE_CODE = FieldFactory.init(builder, "indicatorTypeCode").asString();
	public static final StringField INSTRUMENT_GROUP_CODE = FieldFactory.init(builder, "instrumentGroupCode").asString();

	static {
		builder.addKey(INDICATOR_TYPE_ID);
		// The display text is built by the shared helper from the indicator type code and the
		// instrument group code, together with the given resource key.
		TypeStringifiers.registerStringifier(INSTANCE, (mo, moSet) -> SourceManagementModelUtils.stringifyField(mo, moSet, INDICATOR_TYPE_CODE, "SV01.definition.dynamic", INSTRUMENT_GROUP_CODE));
	}
}
