/*
 * Defines a system object type for OTP configuration rows, keyed by an integer ID. Each row stores
 * a key ID of up to 120 characters, a key of up to 200, a long counter, a machine serial number
 * and a username, all marked non-null. It also has a current session token, the only field that
 * may be null. The class declares only columns and the key, with no logic that reads or updates
 * them.
 */
package com.brabetor.metamodel.factset;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;

public class FactsetOtpConfigType {

    /**
     * The builder is declared before every field so that each FieldFactory.init call receives it
     * already set; moved below them, it would still be null in those calls, since static
     * initializers run in text order.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FactsetOtpConfig").
            setTableName("FACTSET_OTP_CONFIG").
            setAsSystem();

    /**
     * The FactSet OTP config type
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * ID
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

    /**
     * The OTP Key ID
     */
    public static final StringField KEY_ID = FieldFactory.init(builder, "otpKeyId", "OTP_KEY_ID").setNullAllowed(false).asString(120);

    /**
     * The OTP Key
     */
    public static final StringField KEY = FieldFactory.init(builder, "otpKey", "OTP_KEY").setNullAllowed(false).asString(200);

    /**
     * The OTP Counter
     */
    public static final LongField COUNTER = FieldFactory.init(builder, "counter", "COUNTER").setNullAllowed(false).asLong();

    /**
     * The OTP Current Session Token
     */
    public static final StringField CURRENT_SESSION_TOKEN = FieldFactory.init(builder, "currentSessionToken", "CURRENT_SESSION_TOKEN")
            .asString(120);

    /**
     * The machine serial number
     */
    public static final StringField MACHINE_SERIAL_NUMBER = FieldFactory.init(builder, "machineSerialNumber", "MACHINE_SERIAL_NUMBER")
            .setNullAllowed(false).asString(120);

    /**
     * The username
     */
    public static final StringField USER_NAME = FieldFactory.init(builder, "username", "USER_NAME")
            .setNullAllowed(false).asString(120);


    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
    }
}
