/*
 * Defines the dashboard table type: its id, unique name, free-text settings and content, creator,
 * push date and owning group. The static block then registers the key, the name as naming field
 * and functional key, and GROUP_ID as the field that places each dashboard in a security group.
 * Referencing WebPortalDashboardGroupType.INSTANCE in the GROUP_ID initializer triggers the group
 * type's initialization, including its built-in rows.
 */
package com.brabetor.metamodel.webportal.group;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.utils.stringifier.TypeStringifiers.setNamingField;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;

/**
 * Table of dashboard
 */
public class WebPortalDashboardType {
	
	/**
	 * Shared by every field initializer and the static block. It must precede them.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WPDashboard").setTableName("WP_DASHBOARD");
	/**
	 * The object type.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	/**
	 * dashboard id.
	 */
	public static final IntegerField ID = init(builder, "id", "WP_DASHBOARD_ID").setNullAllowed(false).asInteger();

	/**
	 * Name.
	 */
	public static final StringField NAME = init(builder, "name", "WP_DASHBOARD_NAME").setNullAllowed(false).setAsUnique().asString(255);
	
	/**
	 * SETTINGS.
	 */
	public static final StringField SETTINGS = init(builder, "settings", "WP_DASHBOARD_SETTINGS").setNullAllowed(true).asText();

	/**
	 * creation user id.
	 */
	public static final LinkField CREATION_USER_ID = init(builder, "creationUserId", "WP_DASHBOARD_CREATION_USER_ID").asLink(TechUserType.INSTANCE);
	
	/**
	 * push date.
	 */
	public static final DateField PUSH_DATE = init(builder, "pushDate", "WP_DASHBOARD_PUSH_DATE").setNullAllowed(false).asDate();
   
	/**
	 * CONTENT.
	 */
	public static final StringField CONTENT = init(builder, "content", "WP_DASHBOARD_CONTENT").setNullAllowed(true).asText();
	   
	/**
	 * group id.
	 */
	public static final LinkField GROUP_ID = init(builder, "groupId", "WP_DASHBOARD_GROUP_ID").asLink(WebPortalDashboardGroupType.INSTANCE);
   
	static {
		// ID is the single primary key, and createIndexFromPk builds an index from it. The key
		// must therefore be added first.
		builder.addKey(ID);
		builder.createIndexFromPk();
		
		setNamingField(builder, NAME);
		
		// NAME serves as naming field, functional key and a unique column. A dashboard is
		// identified by its name as well as its id.
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);
		
		// Links each dashboard's GROUP_ID to the security-group model. The target type's rows
		// include the shared group and the -2 "Unassigned Dashboards" group.
		SecurityGroupUtils.registerEntityGroupIdField(WebPortalDashboardType.INSTANCE,WebPortalDashboardType.GROUP_ID);
	}
}
