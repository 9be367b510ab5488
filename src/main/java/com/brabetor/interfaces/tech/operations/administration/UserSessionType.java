/*
 * Defines in code a session record type marked as not stored in a database. It has login, short
 * name, connection time, origin and user id fields, and login is its key.
 */
package com.brabetor.interfaces.tech.operations.administration;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class UserSessionType {

    /**
     * Each field below is created from this builder through FieldFactory.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("SessionType")
            .setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final StringField LOGIN = FieldFactory
            .init(builder, "login", "LOGIN").asString();

    public static final StringField SHORT_NAME = FieldFactory
            .init(builder, "shortName", "SHORT_NAME").asString();

    public static final DateField CONNECTED_AT = FieldFactory
            .init(builder, "connectedAt", "CONNECTED_AT").asDateTime();

    public static final StringField CONNECTED_FROM = FieldFactory
            .init(builder, "connectedFrom", "CONNECTED_FROM").asString();

    public static final IntegerField USER_ID = FieldFactory
            .init(builder, "userId", "USER_ID").asInteger();

    static {
        // The static block comes after all field initializers, so LOGIN is already set when it is
        // made the key.
        builder.addKey(LOGIN);
    }
}
