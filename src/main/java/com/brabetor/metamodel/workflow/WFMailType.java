package com.brabetor.metamodel.workflow;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;

/**
 * Metamodel description of the WF_MAIL table, the workflow mails. Only the type itself is used
 * by the client (it is registered in the types repository); the table keeps its id as key.
 */
public class WFMailType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFMail").setTableName("WF_MAIL");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
    }
}
