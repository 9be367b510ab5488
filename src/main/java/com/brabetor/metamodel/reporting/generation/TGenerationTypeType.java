/*
 * Declares the T_GENERATION_TYPE lookup table and builds its three fixed rows in code: undefined
 * (-1, "-"), BOOK (1) and STANDARD (2). The static block first registers the key, display fields
 * and functional key, then constructs the rows. Only the STANDARD row is kept in a field, so
 * RepGenerationType can use its id as a default.
 */
package com.brabetor.metamodel.reporting.generation;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class TGenerationTypeType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TGenerationType").setTableName("T_GENERATION_TYPE").setAsTypology().setAsSystem();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "GENERATION_TYPE_ID")
            .setNullAllowed(false)
            .asInteger();

    public static final StringField NAME = FieldFactory.init(builder, "name", "GENERATION_TYPE_NAME")
            .setNullAllowed(false)
            .asString(255);

    /**
     * Ids of the fixed rows; each one is passed to exactly one constructor call in the static
     * block.
     */
    public static final int UNDEFINED_TYPE_ID = -1;
    public static final int BOOK_TYPE_ID = 1;
    public static final int STANDARD_TYPE_ID = 2;


    /**
     * Package-private and assigned only in the static block, so it is non-null once the class has
     * finished initializing.
     */
    static final MoTGenerationTypeType MO_STANDARD_TYPE;

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();

        // Spécification du champ de nommage pour le typage
        TypeStringifiers.setNamingField(builder, NAME);
        TypeStringifiers.setCodeField(builder, NAME);

        // define a functional key for this mo to check duplicates at insertion
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);

        new MoTGenerationTypeType(UNDEFINED_TYPE_ID, "-");
        new MoTGenerationTypeType(BOOK_TYPE_ID, "BOOK");
        MO_STANDARD_TYPE = new MoTGenerationTypeType(STANDARD_TYPE_ID, "STANDARD");
    }



    public static class MoTGenerationTypeType extends WritableManagedObject {
        /**
         * Sets ID and NAME on the new object, then passes it to the outer class's builder through
         * add. The constructor is package-private.
         */
        MoTGenerationTypeType(Integer id, String name) {
            super(INSTANCE);
            set(ID, id);
            set(NAME, name);

            builder.add(this);
        }
    }
}
