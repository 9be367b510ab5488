/*
 * Placeholder tokens, each beginning with @, naming the current user's id, entity id and reporting
 * group ids.
 */
package com.brabetor.interfaces.tech.operations.lov;

public class QueryConstants {

	public static final String AT_USER_ID = "@userId";
	public static final String AT_USER_ENTITY_ID = "@userEntityId";
	public static final String AT_USER_REPORTING_GROUP_IDS = "@userReportingGroupIds";
}
