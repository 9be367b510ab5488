/*
 * Defines the stored type that ties a database table, by name, to a group of
 * ExtendedModelGroupType, and gives its rows a localized display name. TABLE_NAME is the key
 * field. GROUP_ID is not marked non-null, and it is registered as the entity's group-id field for
 * security-group handling.
 */
package com.brabetor.metamodel.extendedModel;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;

public class ExtendedModelTableType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ExtendedModelTable").
            setTableName("EXTENDED_MODEL_TABLE");

    /**
     * The extended model table type
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * The table name
     */
    public static final StringField TABLE_NAME = FieldFactory.init(builder, "tableName", "TABLE_NAME").setNullAllowed(false).asString(255);

    /**
     * The group ID
     */
    public static final LinkField GROUP_ID = FieldFactory.init(builder, "groupId", "GROUP_ID").asLink(ExtendedModelGroupType.INSTANCE);

    static {

        builder.addKey(TABLE_NAME);
        builder.createIndexFromPk();
        SecurityGroupUtils.registerEntityGroupIdField(INSTANCE, GROUP_ID);
        // The stringifier is registered through postInit rather than directly while the class
        // loads. When a row is displayed, it passes the row's TABLE_NAME to
        // findObjectTypeFromTable and returns that object type's name from the description handler
        // for the set's current locale.
        builder.postInit(() -> TypeStringifiers.registerStringifier(INSTANCE, (mo, moSet) -> {
            ObjectType objectType = BrabetorTypesRepository.get().findObjectTypeFromTable(mo.get(TABLE_NAME));
            MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale());
            return descriptionHandler.getName(objectType);
        })
        );
    }
}
