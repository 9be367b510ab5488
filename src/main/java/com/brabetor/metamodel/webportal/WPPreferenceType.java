/*
 * Describes the WP_PREFERENCE table, storing free-form string values per technical user under a
 * preference key.
 */
package com.brabetor.metamodel.webportal;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.tech.TechUserType;

/**
 * Store preferences from users
 */
public class WPPreferenceType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WPPreference").setTableName("WP_PREFERENCE");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Technical user (Primary Key)
	 */
	public static final LinkField TECH_USER_ID = FieldFactory.init(builder, "techUserId", "TECH_USER_ID").asLink(TechUserType.INSTANCE);

	/**
	 * Key of the preference
	 */
	public static final StringField PREF_KEY = FieldFactory.init(builder, "prefKey", "PREF_KEY").setNullAllowed(false).asString(80);

	/**
	 * Value of the preference
	 */
	public static final StringField VALUE = FieldFactory.init(builder, "value", "VALUE").asText();

	static {
		// The key is (TECH_USER_ID, PREF_KEY) in that order, so each user has at most one value
		// per key. The key is limited to 80 characters, while VALUE is text with no length given.
		builder.addKey(TECH_USER_ID);
		builder.addKey(PREF_KEY);
		builder.createIndexFromPk();
	}
}
