/*
 * Defines the aggregated-portfolio methodology typology with four fixed values, ids 1 to 4,
 * registered on one static builder. Static initialisation order matters: the builder is created
 * first, then INSTANCE and the fields are read from it, and then each MoTInternalTypology
 * constructor adds its value to the builder.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TAggregatedPortfolioMethodologyType {

    /**
     * The 40-character code limit replaces the default 20, leaving room for codes such as
     * subPtfBmksStrategicWeights, which is 26 characters long.
     */
    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TAggregatedPortfolioMethodology", 40);

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

    private static final int MASTER_BMK_SUB_PTF_WEIGHTS = 1;
    private static final int SUB_PTF_BMKS_SUB_PTF_WEIGHTS = 2;
    private static final int SUB_PTF_BMKS_STRATEGIC_WEIGHTS = 3;
    private static final int WITH_COMMON_CHARACTERISTICS = 4;

    /**
     * The integer id is the key of each value, and its code is what the stringifier translates
     * into the visible label.
     */
    public static final MoTInternalTypology MO_MASTER_BMK_SUB_PTF_WEIGHTS = new MoTInternalTypology(builder, MASTER_BMK_SUB_PTF_WEIGHTS, "masterBmkSubPtfWeights");
    public static final MoTInternalTypology MO_SUB_PTF_BMKS_SUB_PTF_WEIGHTS = new MoTInternalTypology(builder, SUB_PTF_BMKS_SUB_PTF_WEIGHTS, "subPtfBmksSubPtfWeights");
    public static final MoTInternalTypology MO_SUB_PTF_BMKS_STRATEGIC_WEIGHTS = new MoTInternalTypology(builder, SUB_PTF_BMKS_STRATEGIC_WEIGHTS, "subPtfBmksStrategicWeights");
    public static final MoTInternalTypology MO_WITH_COMMON_CHARACTERISTICS = new MoTInternalTypology(builder, WITH_COMMON_CHARACTERISTICS, "withCommonCharacteristics");
}
