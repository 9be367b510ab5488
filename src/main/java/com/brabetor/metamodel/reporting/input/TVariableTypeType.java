/*
 * Declares the system typology of variable types with an integer id and a name, and keeps its four
 * seed rows as public constants so other code can refer to them directly. Keys, the naming field
 * and the NAME functional key are set up in the static block before the constants below are built,
 * because field initializers and static blocks run in source order.
 */
package com.brabetor.metamodel.reporting.input;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

/**
 * Les types d'input (prompts, paramètres)
 */
public class TVariableTypeType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TVariableType")
            .setTableName("T_VARIABLE_TYPE")
            .setAsTypology().setAsSystem();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = init(builder, "id", "VARIABLE_TYPE_ID").setNullAllowed(false).asInteger();
    public static final StringField NAME = init(builder, "name", "VARIABLE_TYPE_NAME").asString(255);

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();

        TypeStringifiers.setNamingField(builder, NAME);

        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);
    }

    /**
     * ne rien mettre
     */
    public static final MoTPromptValueTypeType MO_UNDEFINED = new MoTPromptValueTypeType(-1, "-");

    /**
     * Ids run -1, 1, 2, 3. Each constructor call adds a row to the builder, so declaring another
     * constant here also adds another row.
     */
    public static final MoTPromptValueTypeType MO_STATIC = new MoTPromptValueTypeType(1, "STATIC");

    public static final MoTPromptValueTypeType MO_INDEXED = new MoTPromptValueTypeType(2, "INDEXED");

    public static final MoTPromptValueTypeType MO_DYNAMIC = new MoTPromptValueTypeType(3, "DYNAMIC");

    public static class MoTPromptValueTypeType extends WritableManagedObject {
        public MoTPromptValueTypeType(Integer typeId, String name) {
            super(INSTANCE);
            set(ID, typeId);
            set(NAME, name);

            // Because the row is added in the constructor, every instance becomes a row of this
            // type, including instances built outside this class through the public constructor.
            builder.add(this);
        }
    }
}
