/*
 * Defines the association type mapped to REPORTING_USER, where each row links one user to one
 * reporting group. Its two link fields together form the key and are registered with
 * SecurityGroupUtils as the group side and member side of the association. ReportingGroupType
 * names this type as the store of its membership rows.
 */
package com.brabetor.metamodel.reporting.group;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;

/**
 * To each {@link TechUserType} there are many parent group ids assigned.
 */
public class ReportingUserType {
    
    @SuppressWarnings("hiding")
    private final static ObjectTypeBuilder builder;
    
    /**
     * Reporting user group linking type.
     */
    public static final ObjectType INSTANCE;
    
    /**
     * The parent reporting group id. {@link ReportingGroupType}.
     */
    public static final LinkField REPORTING_GROUP_ID;
    
    /**
     * The user id. {@link TechUserType}.
     */
    public static final LinkField USER_ID;
    
    static {
        builder = new ObjectTypeBuilder("ReportingUser").setTableName("REPORTING_USER");
        INSTANCE = builder.getObjectType();
        REPORTING_GROUP_ID = FieldFactory.init(builder, "reportingGroupId", "REPORTING_GROUP_ID")
                .asLink(ReportingGroupType.INSTANCE);
        USER_ID = FieldFactory.init(builder, "userId", "USER_ID").asLink(TechUserType.INSTANCE);
        // Keying on both links lets a user appear in several groups, while a given user and group
        // pair is told apart from others by the two values together.
        builder.addKey((Field) REPORTING_GROUP_ID);
        builder.addKey((Field) USER_ID);
        builder.createIndexFromPk();
        SecurityGroupUtils.registerSecurityGroupAssocInfo(INSTANCE, REPORTING_GROUP_ID, USER_ID);
    }
}
