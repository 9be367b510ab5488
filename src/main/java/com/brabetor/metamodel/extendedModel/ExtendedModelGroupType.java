/*
 * Defines the stored group type, keyed by a non-null integer ID with a non-null name, and hooks it
 * into the security-group utilities. All members go through one shared builder, which must stay
 * declared first because Java runs static initializers in text order. The static block runs only
 * after ID and NAME are set. It registers the key and naming field, then the group info and
 * comparators, and finally adds one fixed row for the shared group through MoGroupType.
 */
package com.brabetor.metamodel.extendedModel;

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

public class ExtendedModelGroupType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ExtendedModelGroup").
            setTableName("EXTENDED_MODEL_GROUP");

    /**
     * The group type
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * ID
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "GROUP_ID").setNullAllowed(false).asInteger();

    /**
     * The group name
     */
    public static final StringField NAME = FieldFactory.init(builder, "name", "GROUP_NAME").setNullAllowed(false).asString(255);

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();

        TypeStringifiers.setNamingField(builder, NAME);
        // Reading ExtendedModelUserType.INSTANCE here starts that class's initialization, and its
        // GROUP_ID links back to this type; INSTANCE is already assigned by then, so that link
        // does not receive null.
        SecurityGroupUtils.registerSecurityGroupInfo(INSTANCE, ID, NAME, ExtendedModelUserType.INSTANCE);
        Comparators.registerComparator(INSTANCE, new SecurityGroupMoComparableProvider(ID, TypeStringifiers.getStringifier(INSTANCE)));
        Comparators.registerComparator(NAME, new SecurityGroupMoComparableProvider(ID, TypeStringifiers.getStringifier(INSTANCE)));

        new MoGroupType(SecurityGroupUtils.SHARED_GROUP_ID, "Shared Group");
    }

    private static class MoGroupType extends WritableManagedObject {

        private MoGroupType(Integer id, String name) {
            super(ExtendedModelGroupType.INSTANCE);
            set(ID, id);
            set(NAME, name);
            builder.add(this);
        }
    }
}
