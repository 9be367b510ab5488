/*
 * Declares the metamodel type for table T_COMMENT_STATUS through a TypologyTypeBuilder that treats
 * the code as unique and keys rows on COMMENT_STATUS_ID. Every public constant is read from that
 * one builder while the class initializes, and the static block then adds an initial object with
 * id -1.
 */
package com.brabetor.metamodel.typology.comment;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.LgObjectType;
import com.brabetor.metamodel.typology.TypologyTypeBuilder;

/**
 * table : T_COMMENT_STATUS
 */
public class TCommentStatusType {
    /**
     * Must stay first, because the static initializers below run in textual order and each one
     * reads from this builder.
     */
    private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TCommentStatus",
            "T_COMMENT_STATUS", "COMMENT_STATUS_ID");
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.getExtNameField();
    public static final LgObjectType LG_INSTANCE = builder.createLgInstance(80);

    static {
        // Add Initial MO
        builder.addInitialMo(-1, "-", "-", "-", "-");
    }

}
