/*
 * Defines the stored association between groups of ExtendedModelGroupType and users of
 * TechUserType, and registers it with SecurityGroupUtils as the group-to-user link. The key is
 * built from GROUP_ID and then USER_ID, in that order, and neither link field is marked non-null.
 * ExtendedModelGroupType reads INSTANCE while registering its group info, which starts this
 * class's initialization.
 */
package com.brabetor.metamodel.extendedModel;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;

public class ExtendedModelUserType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ExtendedModelUser").
            setTableName("EXTENDED_MODEL_USER");

    /**
     * The extended model user type
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * The user ID
     */
    public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").asLink(TechUserType.INSTANCE);

    /**
     * The group ID
     */
    public static final LinkField GROUP_ID = FieldFactory.init(builder, "groupId", "GROUP_ID").asLink(ExtendedModelGroupType.INSTANCE);



    static {

        builder.addKey(GROUP_ID);
        builder.addKey(USER_ID);
        builder.createIndexFromPk();

        SecurityGroupUtils.registerSecurityGroupAssocInfo(INSTANCE, GROUP_ID, USER_ID);
    }
}
