/*
 * Declares the EFFECT_OVERRIDE_TEMPLATE table of templates, keyed by id, which the template-rule
 * association type links to.
 */
package com.brabetor.metamodel.functions.rate;

import com.brabetor.core.metamodel.ObjectType;
import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import static com.brabetor.core.mo.utils.stringifier.TypeStringifiers.setNamingField;

public class EffectOverrideTemplateType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("EffectOverrideTemplate").setTableName("EFFECT_OVERRIDE_TEMPLATE");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(false).asInteger();
	public static final StringField NAME = init(builder, "name", "NAME").setAsUnique(false).asString(80);
	/**
	 * Name and code are both non-unique and capped at 80 and 40 characters; NAME, not CODE, is the
	 * naming field set below.
	 */
	public static final StringField CODE = init(builder, "code", "CODE").setAsUnique(false).asString(40);

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		setNamingField(builder, NAME);
	}
}
