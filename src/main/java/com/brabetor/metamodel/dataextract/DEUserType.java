package com.brabetor.metamodel.dataextract;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;

/**
 * Table containing the connection between a user and a DE Format Group. This
 * table is used to create the security system in the Data Extract.
 * 
 */
public class DEUserType {

	/**
	 * Static metamodel descriptor for DE_USER, an association table linking users to DE groups.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DEUser").setTableName("DE_USER");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * User associated to the group (Key)
	 */
	public static final LinkField USER_ID = FieldFactory.init(
			builder, "userId", "USER_ID").asLink(TechUserType.INSTANCE);

	/***
	 * Group associated to the user (Key)
	 */
	public static final LinkField GROUP_ID = FieldFactory.init(
			builder, "groupId", "GROUP_ID").asLink(DEGroupType.INSTANCE);

	static {
		// The composite key, group first and then user, allows each user to appear at most once in
		// each group.
		builder.addKey(GROUP_ID);
		builder.addKey(USER_ID);
		builder.createIndexFromPk();

		// This registers the table as the group-to-user association used by the security group
		// utilities; the group field comes first and the user field second.
		SecurityGroupUtils.registerSecurityGroupAssocInfo(INSTANCE, GROUP_ID,
				USER_ID);
	}

}
