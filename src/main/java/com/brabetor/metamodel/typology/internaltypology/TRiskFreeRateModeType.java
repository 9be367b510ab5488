/*
 * Defines the TRiskFreeRateMode typology with an InternalTypologyTypeBuilder. It exposes the
 * object type, the id field and the ext-code field, along with two values: riskFreeRateOnEntity
 * with id 1 and riskFreeRateOnTargetCurrency with id 2.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TRiskFreeRateModeType {

    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TRiskFreeRateMode", 40);

    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    
    /**
     * These ids are private, so outside this class they can be reached only through the two MO
     * fields below.
     */
    private static int RISK_FREE_RATE_ON_ENTITY = 1;
    private static int RISK_FREE_RATE_ON_TARGET_CURRENCY = 2;

    public static final MoTInternalTypology MO_RISK_FREE_RATE_ON_ENTITY = new MoTInternalTypology(builder, RISK_FREE_RATE_ON_ENTITY, "riskFreeRateOnEntity");
    public static final MoTInternalTypology MO_RISK_FREE_RATE_ON_TARGET_CURRENCY = new MoTInternalTypology(builder, RISK_FREE_RATE_ON_TARGET_CURRENCY, "riskFreeRateOnTargetCurrency");

}
