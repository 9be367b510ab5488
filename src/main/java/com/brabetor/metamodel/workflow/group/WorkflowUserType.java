/*
 * Defines the WorkflowUser association type on WORKFLOW_USER, which links a workflow group to a
 * user. The pair of links forms the composite key, and the type is registered as the security
 * group association.
 */
package com.brabetor.metamodel.workflow.group;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;

public class WorkflowUserType
{
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WorkflowUser").setTableName("WORKFLOW_USER");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Reading WorkflowGroupType.INSTANCE may start that class's initialization, which reads
     * INSTANCE above, already assigned by then.
     */
    public static final LinkField WORKFLOW_GROUP_ID = FieldFactory.init(builder, "workflowGroupId", "WORKFLOW_GROUP_ID").asLink(WorkflowGroupType.INSTANCE);
    public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").asLink(TechUserType.INSTANCE);

    static
    {
        // Primary key
        builder.addKey(WORKFLOW_GROUP_ID);
        builder.addKey(USER_ID);
        builder.createIndexFromPk();

        SecurityGroupUtils.registerSecurityGroupAssocInfo(INSTANCE, WORKFLOW_GROUP_ID, USER_ID);
    }
}
