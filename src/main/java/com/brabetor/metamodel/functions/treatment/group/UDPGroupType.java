/*
 * Declares the UDP_GROUP object type, with a non-null integer id as its key and a non-null name of
 * up to 255 characters, and configures it once during class initialization. The static block
 * registers the name as naming field and functional key, links this type to UDPUserType as
 * security group info, installs comparators for the type and its name field, and creates one
 * predefined row with the shared group id. Java runs the field initializers before the static
 * block, so INSTANCE, ID and NAME are already set when that row's constructor uses them.
 */
package com.brabetor.metamodel.functions.treatment.group;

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

public class UDPGroupType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("UDPGroup").setTableName("UDP_GROUP");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "UDP_GROUP_ID").setNullAllowed(false).asInteger();

    public static final StringField NAME = FieldFactory.init(builder, "name", "UDP_GROUP_NAME").setNullAllowed(false)
            .asString(255);

    /**
     * Private, so rows of this class come only from inside UDPGroupType. The constructor fills key
     * and name before handing itself to the builder, so the builder always receives a complete
     * row.
     */
    private static class MoUdpGroupType extends WritableManagedObject {
        private MoUdpGroupType(Integer id, String name) {
            super(INSTANCE);
            set(ID, id);
            set(NAME, name);
            builder.add(this);
        }
    }

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();

        TypeStringifiers.setNamingField(builder, NAME);
        {
            // UDPUserType links back to INSTANCE. Because INSTANCE is assigned before this block
            // runs, either class can be initialized first without either one reading a null type.
            SecurityGroupUtils.registerSecurityGroupInfo(INSTANCE, ID, NAME, UDPUserType.INSTANCE);
        }
        {
            // Both registrations below use providers built from the same ID field and type
            // stringifier, so the whole object and the NAME field are compared with providers
            // configured alike.
            Comparators.registerComparator(INSTANCE, new SecurityGroupMoComparableProvider(ID,
                    TypeStringifiers.getStringifier(INSTANCE)));
            Comparators.registerComparator(NAME, new SecurityGroupMoComparableProvider(ID,
                    TypeStringifiers.getStringifier(INSTANCE)));
        }
        {
            FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);
        }
        {
            new MoUdpGroupType(SecurityGroupUtils.SHARED_GROUP_ID, "Shared Group");
        }
    }

}
