/*
 * Defines the calculation-indicator typology with TypologyTypeBuilder and seeds five fixed rows,
 * with ids -1 through 3. Each row has a code, an English name and a French name.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Indicates the calculation state of a given value.
 *
 *
 */
public class TCalculationIndicatorType {

    /**
     * This must stay first, because every static field below reads from this builder. Java runs
     * static initializers top to bottom, so moving it lower would leave it null when those fields
     * are set.
     */
    private static final TypologyTypeBuilder builder = TypologyTypeBuilder
            .codeAsUnique("TCalculationIndicator", "T_CALCULATION_INDICATOR", "CALCUL_INDIC_ID");
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.getExtNameField();
    public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

    static {
        builder.addInitialMo(-1, "-", "-", "-");
        builder.addInitialMo(0, "INTEGRATED", "Integrated", "Int\u00e9gr\u00e9");
        builder.addInitialMo(1, "HISTORIC", "Historic calculation incomplete", "Calcul sur historique incomplet");
        builder.addInitialMo(2, "OTHER", "Other error", "Autre erreur");
        builder.addInitialMo(3, "VALID", "Valid calculation", "Calcul valide");
    }
}
