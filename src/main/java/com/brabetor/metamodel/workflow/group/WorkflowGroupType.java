/*
 * Defines the WorkflowGroup object type stored in WORKFLOW_GROUP. Its key is a non-null integer
 * ID, and it has a non-null NAME of up to 255 characters. The static block sets the key, index,
 * naming and comparators. It also registers the type as a security group with WorkflowUserType as
 * its members, and seeds one fixed row.
 */
package com.brabetor.metamodel.workflow.group;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupMoComparableProvider;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;

public class WorkflowGroupType
{
    /**
     * This must stay above INSTANCE and the fields, because static initializers run in textual
     * order and all of them use it.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WorkflowGroup").setTableName("WORKFLOW_GROUP");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "WORKFLOW_GROUP_ID").setNullAllowed(false).asInteger();
    public static final StringField NAME = FieldFactory.init(builder, "name", "WORKFLOW_GROUP_NAME").setNullAllowed(false).asString(255);

    static
    {
        // Primary key
        builder.addKey(ID);
        builder.createIndexFromPk();

        // Naming & Code
        TypeStringifiers.setNamingField(builder, NAME);
        TypeStringifiers.setCodeField(builder, NAME);

        // WorkflowUserType refers back to INSTANCE, and either class may load first because both
        // assign INSTANCE before reaching the other.
        SecurityGroupUtils.registerSecurityGroupInfo(INSTANCE, ID, NAME, WorkflowUserType.INSTANCE);

        // Comparators
        Comparators.registerComparator(INSTANCE, new SecurityGroupMoComparableProvider(ID, TypeStringifiers.getStringifier(INSTANCE)));
        // The type and the NAME field each get their own provider, built the same way from ID and
        // the stringifier looked up after the naming and code setup above.
        Comparators.registerComparator(
                NAME, new SecurityGroupMoComparableProvider(ID, TypeStringifiers.getStringifier(INSTANCE))
        );

        // This runs last so that ID and NAME already exist; the object is held only through
        // builder.add in its constructor.
        new MoWorkflowGroupType(
                SecurityGroupUtils.SHARED_GROUP_ID, "Shared Group"
        );
    }

    private static class MoWorkflowGroupType extends WritableManagedObject
    {
        private MoWorkflowGroupType(Integer id, String name)
        {
            super(INSTANCE);

            set(ID, id);
            set(NAME, name);

            builder.add(this);
        }
    }
}
