/*
 * Maps the system link table TECH_USER_DATA_LN, which ties a user to a data id of a given entity
 * type. All three columns make up the primary key. A user may therefore hold many data ids per
 * type, but each user, type and id triple appears only once.
 */
package com.brabetor.metamodel.tech;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TEntityTypeType;

@SuppressWarnings("serial")
public class TechUserDataType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TechUserData").setTableName("TECH_USER_DATA_LN").setAsSystem();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField TECH_USER_ID = FieldFactory.init(builder, "techUserId", "TECH_GUID").asLink(TechUserType.INSTANCE);

    public static final LinkField DATA_TYPE_ID = FieldFactory.init(builder, "dataTypeId", "ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);

    /**
     * An integer whose meaning depends on DATA_TYPE_ID. Together with the two links it forms the
     * composite key.
     */
    public static final IntegerField DATA_ID = FieldFactory.init(builder, "dataId", "DATA_ID").setNullAllowed(false).asInteger();

    static {
        builder.addKey(TECH_USER_ID);
        builder.addKey(DATA_TYPE_ID);
        builder.addKey(DATA_ID);

        builder.createIndexFromPk();
    }

}
