/*
 * Defines the TTaxCategory typology directly with an ObjectTypeBuilder rather than the internal
 * typology builder, as a system typology kept out of the database. It declares a non-null integer
 * ID as the key and an EXT_CODE used as both naming and code field. It then builds two values,
 * income (1) and capitalGain (2), each as a TTaxCategoryMoType that adds itself to the builder.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class TTaxCategoryType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TTaxCategory")
            .setNotInDatabase()
            .setAsTypology()
            .setAsSystem();

    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(40);

    /**
     * These ids are private, so outside the class they are reached through MO_INCOME and
     * MO_CAPITAL_GAIN or through getId().
     */
    private static final int INCOME = 1;
    private static final int CAPITAL_GAIN = 2;

    static {
        // Runs before MO_INCOME and MO_CAPITAL_GAIN are built, because static code executes in
        // textual order. The key and naming settings are therefore in place when the values reach
        // the builder.
        builder.addKey(ID);
        TypeStringifiers.setNamingField(builder, EXT_CODE, new MoTInternalTypologyStringifier());
        TypeStringifiers.setCodeField(builder, EXT_CODE);
    }

    public static final TTaxCategoryMoType MO_INCOME = new TTaxCategoryMoType(INCOME, "income");
    public static final TTaxCategoryMoType MO_CAPITAL_GAIN = new TTaxCategoryMoType(CAPITAL_GAIN, "capitalGain");

    public static class TTaxCategoryMoType extends WritableManagedObject {

        public TTaxCategoryMoType(Integer typeId, String extCode) {
            super(INSTANCE);
            set(ID, typeId);
            set(EXT_CODE, extCode);
            // Runs last, so the builder receives the object with ID and EXT_CODE already set.
            builder.add(this);
        }

        public Integer getId() {
            return get(ID);
        }
    }

}
