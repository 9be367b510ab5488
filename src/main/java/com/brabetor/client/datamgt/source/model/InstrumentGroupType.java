/*
 * Defines the metamodel type for an instrument group held outside the database, with a unique
 * code, an expert filter text, an order and optional default semi-static and dynamic source links.
 * The static block keys the type on its private id and makes the code both its naming field and
 * its code field. It also registers how a group is rendered as text.
 */
package com.brabetor.client.datamgt.source.model;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.typology.TDataProviderType;

public class InstrumentGroupType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InstrumentGroup").setNotInDatabase();

	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Kept private because its only use is as the key in the static block below.
	 */
	private static final IntegerField ID = FieldFactory.init(builder, "id").asInteger();
	public static final StringField CODE = FieldFactory.init(builder, "code").setAsUnique().asString(40);
	public static final StringField XML_EXPERT_FILTER = FieldFactory.init(builder, "xmlExpertFilter").asText();
	public static final IntegerField ORDER = FieldFactory.init(builder, "order").asInteger();
	public static final LinkField DEFAULT_SEMI_STATIC_SOURCE_ID = FieldFactory.init(builder, "defaultSemiStaticSourceId").setNullAllowed(true).setDefaultValue(null).asSoftLink(TDataProviderType.INSTANCE);
	public static final LinkField DEFAULT_DYNAMIC_SOURCE_ID = FieldFactory.init(builder, "defaultDynamicSourceId").setNullAllowed(true).setDefaultValue(null).asSoftLink(TDataProviderType.INSTANCE);

	static {
		builder.addKey(ID);
		TypeStringifiers.setNamingField(builder, CODE);
		TypeStringifiers.setCodeField(builder, CODE);

		TypeStringifiers.registerStringifier(INSTANCE, (mo, moSet) -> {
			if (mo == null) {
				return "";
			}

			// A group missing from the set falls back to the initial value of its code recorded in
			// the set, instead of reading the object.
			if (moSet.findMo(mo.getKey()) == null) {
				return moSet.getInitialValue(mo.getKey(), CODE);
			}

			if (mo.get(CODE) == null) {
				// Without a code, the group shows its translated order label and value, such as
				// label=3 for order 3, or a single space when the order is also null.
				return mo.get(ORDER) == null ? " " : ModelDescResource.getResource(moSet.getCurrentLocale()).translate(ORDER) + "=" + mo.get(ORDER);
			} else {
				return mo.get(CODE);
			}
		});
	}

}
