/*
 * Declares the UDP_USER association type, which links a UDP group to a user. Its key is the pair
 * of both links, with an index built from that key. The static block registers the type with
 * SecurityGroupUtils, naming the group link and the user link.
 */
package com.brabetor.metamodel.functions.treatment.group;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;

public class UDPUserType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("UDPUser").setTableName("UDP_USER");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Reading UDPGroupType.INSTANCE starts that class's initialization if needed. UDPGroupType
     * refers back to this type's INSTANCE, which is already assigned by then.
     */
    public static final LinkField UDP_GROUP_ID = FieldFactory.init(builder, "udpGroupId", "UDP_GROUP_ID").asLink(
            UDPGroupType.INSTANCE);

    public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").asLink(
            TechUserType.INSTANCE);

    static {
        builder.addKey(UDP_GROUP_ID);
        builder.addKey(USER_ID);
        builder.createIndexFromPk();

        SecurityGroupUtils.registerSecurityGroupAssocInfo(INSTANCE, UDP_GROUP_ID, USER_ID);
    }

}
