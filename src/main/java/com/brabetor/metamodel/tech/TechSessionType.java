/*
 * Declares the TECH_SESSION table's columns through one shared ObjectTypeBuilder. Each static
 * field registers its column with the builder as the class initializes, in declaration order. The
 * static block then adds the primary key and indexes, once every field above it exists. INSTANCE
 * is read from the builder before any field is added, so it is the same object the fields register
 * into.
 */
package com.brabetor.metamodel.tech;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Used to detect User sessions.
 */
@SuppressWarnings("serial")
public class TechSessionType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TechSession").setTableName("TECH_SESSION");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID")
            .setNullAllowed(false).asInteger();

    public static final DateField ISSUE_DATE = FieldFactory.init(builder, "issueDate", "ISSUE_DATE")
            .setNullAllowed(false).asDateTime();

    public static final DateField TOUCH_DATE =
            FieldFactory.init(builder, "touchDate", "TOUCH_DATE") //$NON-NLS-1$
            .setNullAllowed(false).asDateTime();

    /**
     * A new row gets -1 here unless a session number is set, because the column is declared
     * non-null.
     */
    public static final LongField SESSION_ID =
            FieldFactory.init(builder, "sessionId", "SESSION_ID") //$NON-NLS-1$
            .setNullAllowed(false).setDefaultValue(-1L).asLong();

    public static final StringField SERVER_NODE_NAME =
            FieldFactory.init(builder, "serverNodeName", "SERVER_NODE_NAME") //$NON-NLS-1$
            .setNullAllowed(true).asString();

    public static final LinkField CONNECTION_TYPE = FieldFactory.init(builder, "connectionType", "CONNECTION_TYPE")
            .setNullAllowed(false)
            .asSoftLink(TechConnectionTypeType.INSTANCE);

    public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID") //$NON-NLS-1$ //$NON-NLS-2$
            .asSoftLink(TechUserType.INSTANCE);

    public static final StringField USER_LOGIN = FieldFactory.init(builder, "userLogin", "USER_LOGIN") //$NON-NLS-1$ //$NON-NLS-2$
            .asString();

    static {
        builder.addKey(ID);
        // Runs after addKey so that the index built from the primary key covers ID.
        builder.createIndexFromPk();
        
        // A separate index on SESSION_ID, so rows can be found by session number without going
        // through the ID key.
        builder.createIndex("IDX_TOKEN_SESSION").add(SESSION_ID);
    }

}
