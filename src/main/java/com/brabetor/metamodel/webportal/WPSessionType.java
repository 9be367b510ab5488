/*
 * Describes the WP_SESSION table, one row per session token, holding its issue timestamp, the
 * technical user it belongs to and the authentication ticket.
 */
package com.brabetor.metamodel.webportal;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.tech.TechUserType;

/**
 * User Session for the Bond Front
 */
public class WPSessionType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WPSession").setTableName("WP_SESSION");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Session ID (PRIMARY KEY)
	 */
	public static final StringField TOKEN = FieldFactory.init(builder, "token", "TOKEN").setNullAllowed(false).asString();

	/**
	 * Date de création
	 */
	public static final DateField ISSUE_DATE = FieldFactory.init(builder, "issueDate", "ISSUE_DATE").setNullAllowed(false).asDateTime();

	/**
	 * Brabetor user ID en cours
	 */
	public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").asSoftLink(TechUserType.INSTANCE);

	/**
	 * Authentication ticket
	 */
	public static final StringField TICKET = FieldFactory.init(builder, "ticket", "TICKET").setNullAllowed(false).asText();

	static {
		// TOKEN alone is the key, so token strings must be unique across sessions. USER_ID is a
		// soft link and is not part of the key, so one user can hold several sessions.
		builder.addKey(TOKEN);
		builder.createIndexFromPk();
	}
}
