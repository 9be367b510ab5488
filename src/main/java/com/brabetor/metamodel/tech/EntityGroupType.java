/*
 * Defines the ENTITY_GROUP object type: a group with an integer id, an owning tech entity, a
 * unique external code, a display name and an access level. The id is the only key and is indexed.
 * EXT_NAME is registered as the field used when a group is shown by name. Association types in
 * this package point to it through their GROUP_ID links.
 */
package com.brabetor.metamodel.tech;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.TEntityAccessType;

public class EntityGroupType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("EntityGroup").setTableName("ENTITY_GROUP");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    public static final LinkField TECH_ENTITY_ID = FieldFactory.init(builder, "techEntityId", "TECH_ENTITY_ID").asLink(TechEntityType.INSTANCE);
    public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").setAsUnique().asString(40);
    public static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME").asString(80);
    /**
     * A new group gets the read-write access id unless another is set. The value is a soft link
     * into the entity-access typology rather than a hard link.
     */
    public static final LinkField ENTITY_ACCESS_ID = FieldFactory.init(builder, "entityAccessId", "ENTITY_ACCESS_ID").setDefaultValue(TEntityAccessType.MO_READ_WRITE.getId()).asSoftLink(TEntityAccessType.INSTANCE);

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        TypeStringifiers.setNamingField(builder, EXT_NAME);
    }
}
