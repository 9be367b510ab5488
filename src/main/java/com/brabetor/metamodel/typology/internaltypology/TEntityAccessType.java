/*
 * Defines the entity-access typology type with two rows, 0 for read-only and 1 for read-write,
 * each built as a MoTInternalTypology from the shared builder. The builder is declared first, so
 * it exists when both rows are constructed.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TEntityAccessType {

    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TEntityAccess", 40);
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

    private static final int READ_ONLY = 0;
    private static final int READ_WRITE = 1;

    /**
     * The id constants are private, so callers compare against these objects rather than raw ids.
     */
    public static final MoTInternalTypology MO_READ_ONLY = new MoTInternalTypology(builder, READ_ONLY, "readOnly");
    public static final MoTInternalTypology MO_READ_WRITE = new MoTInternalTypology(builder, READ_WRITE, "readWrite");
}
