/*
 * Defines the association table linking dashboard groups to users. The pair of links forms a
 * composite primary key, so a user appears at most once per group. The type is registered as the
 * membership table for the group type.
 */
package com.brabetor.metamodel.webportal.group;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;

/**
 * Users list group
 */
public class WebPortalDashboardUserType {
	
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WPDashboardUser").setTableName("WP_DASHBOARD_USER");

	/**
	 * The object type.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	/**
	 * the dashboard group id.
	 */
	public static final LinkField GROUP_ID = init(builder, "wpDashboardGroupId", "WP_DASHBOARD_GROUP_ID").asLink(WebPortalDashboardGroupType.INSTANCE);
	
	/**
	 * the user.
	 */
	public static final LinkField USER_ID = init(builder, "userId", "USER_ID").asLink(TechUserType.INSTANCE);
	
	static {
		// Both links are key parts, added in this order before the index is derived from the key.
		builder.addKey(GROUP_ID);
		builder.addKey(USER_ID);
		
		builder.createIndexFromPk();
		
		// Declares GROUP_ID as the group side and USER_ID as the member side of the association.
		SecurityGroupUtils.registerSecurityGroupAssocInfo(INSTANCE, GROUP_ID, USER_ID);
	}
}
