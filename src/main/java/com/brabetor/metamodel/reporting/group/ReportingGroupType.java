/*
 * Defines the reporting group object type, mapped to REPORTING_GROUP with a non-null integer id as
 * key and a non-null name. The static block makes the name the display field, code field and sole
 * functional-key field. It hands the translation setup for ReportingGroupLgType to postInit
 * instead of running it here. It registers the type as a security group whose membership rows live
 * in ReportingUserType, installs sorters on both the type and its name field, and seeds the shared
 * group row.
 */
package com.brabetor.metamodel.reporting.group;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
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

/**
 * Reporting group type, a security group whose members are linked through {@link ReportingUserType}.
 */
public class ReportingGroupType {
    
    @SuppressWarnings("hiding")
    private static final ObjectTypeBuilder builder;
    
    /**
     * ReportingGroup type.
     */
    public static final ObjectType INSTANCE;
    
    /**
     * The reporting group id.
     */
    public static final IntegerField ID;
    
    /**
     * The group name.
     */
    public static final StringField NAME;
    
    static {
        builder = new ObjectTypeBuilder("ReportingGroup").setTableName("REPORTING_GROUP");
        INSTANCE = builder.getObjectType();
        ID = FieldFactory.init(builder, "id", "REPORTING_GROUP_ID").setNullAllowed(false).asInteger();
        NAME = FieldFactory.init(builder, "name", "REPORTING_GROUP_NAME").setNullAllowed(false).asString(255);
        
        builder.addKey((Field) ID);
        builder.createIndexFromPk();
        
        // use name as naming field, so the report group is shown by name
        TypeStringifiers.setNamingField(builder, NAME);
        // Functional key is name.
        TypeStringifiers.setCodeField(builder, NAME);
        // With name as the only field of the functional key, groups can be identified by name as
        // well as by numeric id.
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, new Field[]{(Field) NAME});
        
        // The lambda is passed to postInit instead of being run here. ReportingGroupLgType's
        // initializer reads this type's INSTANCE for its link field, so its names are bound as
        // translations of NAME only through this deferred call.
        builder.postInit(() -> {
            builder.createLg(ReportingGroupLgType.INSTANCE)
                    .translateName(ReportingGroupLgType.NAME);
        });
        // Registers id and name with the security group utilities and names ReportingUserType as
        // the type that holds group membership rows.
        SecurityGroupUtils.registerSecurityGroupInfo(INSTANCE, ID, NAME, ReportingUserType.INSTANCE);
        
        // register the security group sorters
        // for both the type and the name field
        Comparators.registerComparator(INSTANCE,
                new SecurityGroupMoComparableProvider(ID, TypeStringifiers.getStringifier(INSTANCE)));
        // Both comparators pair the id with the type's stringifier, so sorting by the name field
        // follows the same ordering as sorting objects of the type.
        Comparators.registerComparator((Field) NAME,
                new SecurityGroupMoComparableProvider(ID, TypeStringifiers.getStringifier(INSTANCE)));
        
        // Seeds the shared group under the id from SecurityGroupUtils; its English and French
        // names are seeded separately in ReportingGroupLgType.
        new MoReportingGroupType(SecurityGroupUtils.SHARED_GROUP_ID, "Shared Group");
    }
    
    private static class MoReportingGroupType extends WritableManagedObject {
        private MoReportingGroupType(Integer id, String name) {
            super(INSTANCE);
            set((Field) ID, id);
            set((Field) NAME, name);
            builder.add(this);
        }
    }
}
