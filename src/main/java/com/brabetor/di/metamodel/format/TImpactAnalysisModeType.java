/*
 * Declares a fixed system typology of impact analysis modes whose rows live only in memory. Two
 * rows, with ids 0 and 1, are created in the static block and added to the builder. Each row
 * carries an integer id, an external code of up to 20 characters and a name of up to 40. The id is
 * the key, and the external code is both the naming field, with a typology stringifier, and the
 * code field.
 */
package com.brabetor.di.metamodel.format;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypologyStringifier;

/**
 * This table will host several possible configuration regarding impact analysis mode
 * This is a kind of typology but the managed objects of this type are NOT saved in database
 */
public class TImpactAnalysisModeType {
    private static final ObjectTypeBuilder builder =
            new ObjectTypeBuilder("TImpactAnalysisMode")
            .setNotInDatabase()
            .setAsTypology()
            .setAsSystem();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID")
        .setNullAllowed(false)
        .asInteger();

    /**
     * Private, yet registered below as both the naming field and the code field.
     */
    private static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE")
            .asString(20);

    private static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME")
            .asString(40);

    /**
     * These ids are the same values given to the two rows in the static block.
     */
    public static final Integer WITHOUT_IMPACT_ANALYSIS = 0;
    public static final Integer WITH_IMPACT_ANALYSIS = 1;

    static {
        builder.addKey(ID);

        TypeStringifiers.setNamingField(builder, EXT_CODE, new MoTInternalTypologyStringifier());
        TypeStringifiers.setCodeField(builder, EXT_CODE);

        // Rows are added only after the key and naming fields are set. The constructor reads
        // INSTANCE and the fields, which are already initialised because static initialisers run
        // in textual order.
        builder.add(new MoTImpactAnalysisModeType(WITHOUT_IMPACT_ANALYSIS, "without_impact_analysis", "Without Impact Analysis"));
        builder.add(new MoTImpactAnalysisModeType(WITH_IMPACT_ANALYSIS, "with_impact_analysis", "With Impact Analysis"));
    }

    /**
     * The package-private constructor fills id, code and name on a writable object of this type.
     * It does not add itself to the builder; the static block does that.
     */
    public static class MoTImpactAnalysisModeType extends WritableManagedObject {
        MoTImpactAnalysisModeType(Integer id, String extCode, String extName) {
            super(TImpactAnalysisModeType.INSTANCE);
            set(TImpactAnalysisModeType.ID, id);
            set(TImpactAnalysisModeType.EXT_CODE, extCode);
            set(TImpactAnalysisModeType.EXT_NAME, extName);
        }
    }
}
