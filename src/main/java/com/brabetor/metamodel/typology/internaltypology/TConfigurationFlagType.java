/*
 * Defines the configuration-flag typology. Ten flag codes, 0 to 9, are each paired with an ext
 * code as a public MoTInternalTypology. A flag managed object is mapped to the matching
 * BooleanField of ATTRLinkAttrPtfBenchType. getConfigField reads the flag's ID and looks it up in
 * a map built once at class initialization, so callers can go from a chosen flag to the boolean
 * field that records it on the portfolio/benchmark link.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;

import java.util.HashMap;
import java.util.Map;

public class TConfigurationFlagType {

    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TConfigurationFlag", 40);
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID  = builder.getIdField();
    public static final StringField EXT_CODE  = builder.getExtCodeField();

    /**
     * These are boxed Integer codes, unlike the int codes in the other typology types. The map
     * below is keyed by the ids that the MO constants report, not by these fields directly.
     */
    private static final Integer ASSET_BREAKDOWN = 0;
    private static final Integer TR = 1;
    private static final Integer EQA = 2;
    private static final Integer FIA = 3;
    private static final Integer EX_ANTE = 4;
    private static final Integer EX_POST = 5;
    private static final Integer RISK_RECONCILIATION = 6;
    private static final Integer WORKFLOW = 7;
    private static final Integer IRR = 8;
    private static final Integer ASSET_ALLOCATION = 9;

    public static final MoTInternalTypology MO_ASSET_BREAKDOWN = new MoTInternalTypology(builder, ASSET_BREAKDOWN, "assetBreakdown");
    public static final MoTInternalTypology MO_TOTAL_RETURN = new MoTInternalTypology(builder, TR, "totalReturn");
    public static final MoTInternalTypology MO_EQUITY = new MoTInternalTypology(builder, EQA, "equity");
    public static final MoTInternalTypology MO_FIXED_INCOME = new MoTInternalTypology(builder, FIA, "fixedIncome");
    public static final MoTInternalTypology MO_EX_ANTE = new MoTInternalTypology(builder, EX_ANTE, "riskExAnte");
    public static final MoTInternalTypology MO_EX_POST = new MoTInternalTypology(builder, EX_POST, "riskExPost");
    public static final MoTInternalTypology MO_RISK_RECONCILIATION = new MoTInternalTypology(builder, RISK_RECONCILIATION, "riskReconciliation");
    public static final MoTInternalTypology MO_WORKFLOW = new MoTInternalTypology(builder, WORKFLOW, "workflow");
    public static final MoTInternalTypology MO_IRR = new MoTInternalTypology(builder, IRR, "irr");
    public static final MoTInternalTypology MO_ASSET_ALLOCATION = new MoTInternalTypology(builder, ASSET_ALLOCATION, "assetAllocation");


    /**
     * Built by an anonymous HashMap subclass whose instance initializer calls put. It must be
     * declared after all the MO constants, because static initialization runs in textual order and
     * each getId call needs its constant to exist already. For example, the flag with code 5 maps
     * to IS_EX_POST_RISK.
     */
    private static final Map<Integer, BooleanField> configFieldByFlag = new HashMap<Integer, BooleanField>(){{
            put(MO_ASSET_BREAKDOWN.getId(), ATTRLinkAttrPtfBenchType.IS_ASSET_BREAKDOWN);
            put(MO_TOTAL_RETURN.getId(), ATTRLinkAttrPtfBenchType.IS_TOTAL_RETURN);
            put(MO_EQUITY.getId(), ATTRLinkAttrPtfBenchType.IS_EQUITY);
            put(MO_FIXED_INCOME.getId(), ATTRLinkAttrPtfBenchType.IS_FIXED_INCOME);
            put(MO_EX_ANTE.getId(), ATTRLinkAttrPtfBenchType.IS_EX_ANTE_RISK);
            put(MO_EX_POST.getId(), ATTRLinkAttrPtfBenchType.IS_EX_POST_RISK);
            put(MO_RISK_RECONCILIATION.getId(), ATTRLinkAttrPtfBenchType.IS_RISK_RECONCILIATION);
            put(MO_WORKFLOW.getId(), ATTRLinkAttrPtfBenchType.IS_WORKFLOW);
            put(MO_IRR.getId(), ATTRLinkAttrPtfBenchType.IS_IRR);
            put(MO_ASSET_ALLOCATION.getId(), ATTRLinkAttrPtfBenchType.IS_ASSET_ALLOCATION);
    }};

    /**
     * flagMo must not be null. A null ID, or an ID with no entry, gives null, so callers must
     * check the result before using it as a field.
     */
    public static BooleanField getConfigField(ManagedObject flagMo){
        Integer flagId = flagMo.get(ID);
        return configFieldByFlag.get(flagId);
    }
}
