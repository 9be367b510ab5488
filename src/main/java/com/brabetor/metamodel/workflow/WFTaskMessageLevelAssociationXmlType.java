/*
 * Declares an object type marked setNotInDatabase, so it has no table and its fields carry no
 * column names. Each instance pairs a message id with an overwritten level, a used message level,
 * a status comment and a description.
 */
package com.brabetor.metamodel.workflow;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.internaltypology.TMessageLevelType;

public class WFTaskMessageLevelAssociationXmlType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFTaskMessageLevelAssociationXml").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField MESSAGE_ID = FieldFactory.init(builder, "messageId").setNullAllowed(false).asInteger();
    /**
     * Both level links are soft links and may be null.
     */
    public static final LinkField OVERWRITTEN_LEVEL_ID = FieldFactory.init(builder, "overwrittenLevelId").setNullAllowed(true).asSoftLink(TMessageLevelType.INSTANCE);
    public static final LinkField USED_LEVEL_ID = FieldFactory.init(builder, "usedLevelId").setNullAllowed(true).asSoftLink(TMessageLevelType.INSTANCE);
    public static final StringField STATUS_COMMENT = FieldFactory.init(builder, "comment").setNullAllowed(true).asString(1000);
    public static final StringField DESCRIPTION = FieldFactory.init(builder, "description").setNullAllowed(true).asString(4000);

    static {
        // MESSAGE_ID alone is the key, and unlike the table-backed types no index is created from
        // it.
        builder.addKey(MESSAGE_ID);
    }

}
