package com.brabetor.tablemodel.restitution.spread;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.internaltypology.TXtremCaseType;

/**
 * Metamodel description of one row of per-hierarchy-level performance effects. It has a portfolio
 * block (PTF_), a benchmark block (BMK_) and a difference block (DIFF_). Each field pairs a
 * logical name with a column name. All fields are static and register themselves on the shared
 * builder as the class initialises.
 */
public class AttxPerfEffectsTableType {

    /**
     * The builder must be declared before INSTANCE and every field, because static initialisers
     * run in textual order. If it were moved lower, the field initialisers would see a null
     * builder. The type is marked not-in-database, so the table name is carried as metadata only.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttxPerfEffectsTable")
            .setTableName("TABLE_REST_TAUX_POCHE").setNotInDatabase();
    /** The instance of the object type */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * The first three fields are benchmark-relative spread and valuation values, formatted in
     * basis points.
     */
    public static final DoubleField BMK_REL_SPRD_SYST = FieldFactory.init(builder, "benchRelSprdSyst", "BMK_REL_SPRD_SYST")
            .asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_REL_SPRD_SPEC = FieldFactory.init(builder, "benchRelSprdSpec", "BMK_REL_SPRD_SPEC")
            .asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_REL_VALO_EFFECT = FieldFactory.init(builder, "benchRelValuationEffect", "BMK_REL_VALO_EFFECT")
            .asDouble(DoubleFormat.BP);
    /**
     * This is a plain coefficient, so it uses SIMPLE format rather than BP or PERCENT like its
     * neighbours.
     */
    public static final DoubleField REL_TO_HIERA_COEF = FieldFactory.init(builder, "relToHieraCoef", "REL_TO_HIERA_COEF")
            .asDouble(DoubleFormat.SIMPLE);

    /**
     * Weight and contribution are percentages. Every other portfolio effect below is in basis
     * points.
     */
    public static final DoubleField PTF_HIERA_WEIGHT    = FieldFactory.init(builder, "portfHieraWeight", "PTF_HIERA_WEIGHT")
                                                                .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_HIERA_CONTRIB   = FieldFactory.init(builder, "portfHieraContrib", "PTF_HIERA_CONTRIB")
                                                                .asDouble(DoubleFormat.PERCENT);
    /**
     * The portfolio block is laid out as carry, curve, spread and valuation effects. The BMK_ and
     * DIFF_ blocks repeat the same layout field for field. A field added here usually needs its
     * counterpart in both other blocks.
     */
    public static final DoubleField PTF_HIERA_CARRY_EFFECT = FieldFactory.init(builder, "ptfHieraCarryEffect", "PTF_HIERA_CARRY_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_GOV_CARRY    = FieldFactory.init(builder, "portfHieraGovCarry", "PTF_HIERA_GOV_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_SPREAD_CARRY    = FieldFactory.init(builder, "portfHieraSpreadCarry", "PTF_HIERA_SPREAD_CARRY").asDouble(DoubleFormat.BP);
    /**
     * The logical name here has no "Gov", unlike the constant and column name. Callers that
     * resolve the field by logical name must use "portfHieraRolldown".
     */
    public static final DoubleField PTF_HIERA_GOV_ROLLDOWN = FieldFactory.init(builder, "portfHieraRolldown", "PTF_HIERA_GOV_ROLLDOWN").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_SPRD_ROLLDOWN = FieldFactory.init(builder, "portfHieraSprdRolldown", "PTF_HIERA_SPRD_ROLLDOWN").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_INFLAT_CARRY  = FieldFactory.init(builder, "portfHieraInflatCarry", "PTF_HIERA_INFLAT_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_TOTAL_CURVE_EFFECT = FieldFactory.init(builder, "ptfHieraTotalCurveEffect", "PTF_HIERA_TOTAL_CURVE_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_SHIFT_EFFECT = FieldFactory.init(builder, "ptfHieraShiftEffect", "PTF_HIERA_SHIFT_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_SHIFT_SHORT   = FieldFactory.init(builder, "portfHieraShortTermShift", "PTF_HIERA_SHIFT_SHORT").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_SHIFT_LONG    = FieldFactory.init(builder, "portfHieraLongTermShift", "PTF_HIERA_SHIFT_LONG").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_CURVE_EFFECT = FieldFactory.init(builder, "ptfHieraCurveEffect", "PTF_HIERA_CURVE_EFFECT").asDouble(DoubleFormat.BP);
    /**
     * The six yield-curve distortion fields are numbered 1 to 6 in name, column and logical name
     * alike. The same six indices appear in the BMK_ and DIFF_ blocks.
     */
    public static final DoubleField PTF_HIERA_YC_DIST_1  = FieldFactory.init(builder, "portfHieraYCDistortion1", "PTF_HIERA_YC_DIST_1")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_YC_DIST_2  = FieldFactory.init(builder, "portfHieraYCDistortion2", "PTF_HIERA_YC_DIST_2")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_YC_DIST_3  = FieldFactory.init(builder, "portfHieraYCDistortion3", "PTF_HIERA_YC_DIST_3")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_YC_DIST_4  = FieldFactory.init(builder, "portfHieraYCDistortion4", "PTF_HIERA_YC_DIST_4")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_YC_DIST_5  = FieldFactory.init(builder, "portfHieraYCDistortion5", "PTF_HIERA_YC_DIST_5")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_YC_DIST_6  = FieldFactory.init(builder, "portfHieraYCDistortion6", "PTF_HIERA_YC_DIST_6")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_SPREAD_EFFECT = FieldFactory.init(builder, "ptfHieraSpreadEffect", "PTF_HIERA_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_SPRD_SWAP     = FieldFactory.init(builder, "portfHieraSprdSwap", "PTF_HIERA_SPRD_SWAP").asDouble(DoubleFormat.BP);
    /**
     * The column name here is HIERA_PTF_SPRD_SYST, not PTF_HIERA_SPRD_SYST, so the column order
     * differs from the constant name. Anything that matches columns by the PTF_HIERA_ prefix will
     * not find this one.
     */
    public static final DoubleField PTF_HIERA_SPRD_SYST     = FieldFactory.init(builder, "portfHieraSprdSyst", "HIERA_PTF_SPRD_SYST").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_SPRD_SPEC     = FieldFactory.init(builder, "portfHieraSprdSpec", "PTF_HIERA_SPRD_SPEC").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_VALO_EFFECT = FieldFactory.init(builder, "portfHieraValuationEffect", "PTF_HIERA_VALO_EFFECT").asDouble(DoubleFormat.BP);
    /**
     * These last two fields have no PTF_ prefix in either constant or column name, even though the
     * logical name of the first one starts with "portf". They have no BMK_ or DIFF_ counterparts.
     */
    public static final DoubleField HIERA_TRADING_EFFECT = FieldFactory.init(builder, "portfHieraTradingEffect", "HIERA_TRADING_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField HIERA_UNDECOMPOSED_EFFECT = FieldFactory.init(builder, "hieraUndecomposedEffect", "HIERA_UNDECOMPOSED_EFFECT").asDouble(DoubleFormat.BP);

    /**
     * The benchmark block has weight and contribution like the portfolio block. The DIFF_ block
     * below has neither and starts directly at the carry effect.
     */
    public static final DoubleField BMK_HIERA_WEIGHT    = FieldFactory.init(builder, "bmkHieraWeight", "BMK_HIERA_WEIGHT")
                                                                .asDouble(DoubleFormat.PERCENT);
    /**
     * The logical name is spelled "benchfHieraContrib", with an extra "f". Lookups by logical name
     * must use that exact string.
     */
    public static final DoubleField BMK_HIERA_CONTRIB   = FieldFactory.init(builder, "benchfHieraContrib", "BMK_HIERA_CONTRIB")
                                                                .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BMK_HIERA_CARRY_EFFECT = FieldFactory.init(builder, "bmkHieraCarryEffect", "BMK_HIERA_CARRY_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_GOV_CARRY    = FieldFactory.init(builder, "benchHieraGovCarry", "BMK_HIERA_GOV_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_SPREAD_CARRY    = FieldFactory.init(builder, "benchHieraSpreadCarry", "BMK_HIERA_SPREAD_CARRY").asDouble(DoubleFormat.BP);
    /**
     * As in the portfolio block, the logical name drops "Gov" ("benchHieraRolldown") while the
     * constant and column keep it.
     */
    public static final DoubleField BMK_HIERA_GOV_ROLLDOWN = FieldFactory.init(builder, "benchHieraRolldown", "BMK_HIERA_GOV_ROLLDOWN").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_SPRD_ROLLDOWN = FieldFactory.init(builder, "benchHieraSprdRolldown", "BMK_HIERA_SPRD_ROLLDOWN").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_INFLAT_CARRY  = FieldFactory.init(builder, "benchHieraInflatCarry", "BMK_HIERA_INFLAT_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_TOTAL_CURVE_EFFECT = FieldFactory.init(builder, "bmkHieraTotalCurveEffect", "BMK_HIERA_TOTAL_CURVE_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_SHIFT_EFFECT = FieldFactory.init(builder, "bmkHieraShiftEffect", "BMK_HIERA_SHIFT_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_SHIFT_SHORT   = FieldFactory.init(builder, "benchHieraShortTermShift", "BMK_HIERA_SHIFT_SHORT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_SHIFT_LONG    = FieldFactory.init(builder, "benchHieraLongTermShift", "BMK_HIERA_SHIFT_LONG").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_CURVE_EFFECT = FieldFactory.init(builder, "bmkHieraCurveEffect", "BMK_HIERA_CURVE_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_YC_DIST_1  = FieldFactory.init(builder, "benchHieraYCDistortion1", "BMK_HIERA_YC_DIST_1")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_YC_DIST_2  = FieldFactory.init(builder, "benchHieraYCDistortion2", "BMK_HIERA_YC_DIST_2")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_YC_DIST_3  = FieldFactory.init(builder, "benchHieraYCDistortion3", "BMK_HIERA_YC_DIST_3")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_YC_DIST_4  = FieldFactory.init(builder, "benchHieraYCDistortion4", "BMK_HIERA_YC_DIST_4")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_YC_DIST_5  = FieldFactory.init(builder, "benchHieraYCDistortion5", "BMK_HIERA_YC_DIST_5")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_YC_DIST_6  = FieldFactory.init(builder, "benchHieraYCDistortion6", "BMK_HIERA_YC_DIST_6")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_SPREAD_EFFECT = FieldFactory.init(builder, "bmkHieraSpreadEffect", "BMK_HIERA_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_SPRD_SWAP     = FieldFactory.init(builder, "benchHieraSprdSwap", "BMK_HIERA_SPRD_SWAP").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_SPRD_SYST     = FieldFactory.init(builder, "benchHieraSprdSyst", "BMK_HIERA_SPRD_SYST").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_SPRD_SPEC     = FieldFactory.init(builder, "benchHieraSprdSpec", "BMK_HIERA_SPRD_SPEC").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_VALO_EFFECT    = FieldFactory.init(builder, "benchHieraValuationEffect", "BMK_HIERA_VALO_EFFECT").asDouble(DoubleFormat.BP);

    /**
     * The difference block mirrors the effect fields of the portfolio and benchmark blocks, but
     * without weight, contribution, trading or undecomposed fields.
     */
    public static final DoubleField DIFF_HIERA_CARRY_EFFECT = FieldFactory.init(builder, "diffHieraCarryEffect", "DIFF_HIERA_CARRY_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_GOV_CARRY    = FieldFactory.init(builder, "diffHieraGovCarry", "DIFF_HIERA_GOV_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_SPREAD_CARRY    = FieldFactory.init(builder, "diffHieraSpreadCarry", "DIFF_HIERA_SPREAD_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_GOV_ROLLDOWN = FieldFactory.init(builder, "diffHieraRolldown", "DIFF_HIERA_GOV_ROLLDOWN").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_SPRD_ROLLDOWN = FieldFactory.init(builder, "diffHieraSprdRolldown", "DIFF_HIERA_SPRD_ROLLDOWN").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_INFLAT_CARRY  = FieldFactory.init(builder, "diffHieraInflatCarry", "DIFF_HIERA_INFLAT_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_TOTAL_CURVE_EFFECT = FieldFactory.init(builder, "diffHieraTotalCurveEffect", "DIFF_HIERA_TOTAL_CURVE_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_SHIFT_EFFECT = FieldFactory.init(builder, "diffHieraShiftEffect", "DIFF_HIERA_SHIFT_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_SHIFT_SHORT   = FieldFactory.init(builder, "diffHieraShortTermShift", "DIFF_HIERA_SHIFT_SHORT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_SHIFT_LONG    = FieldFactory.init(builder, "diffHieraLongTermShift", "DIFF_HIERA_SHIFT_LONG").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_CURVE_EFFECT = FieldFactory.init(builder, "diffHieraCurveEffect", "DIFF_HIERA_CURVE_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_YC_DIST_1  = FieldFactory.init(builder, "diffHieraYCDistortion1", "DIFF_HIERA_YC_DIST_1")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_YC_DIST_2  = FieldFactory.init(builder, "diffHieraYCDistortion2", "DIFF_HIERA_YC_DIST_2")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_YC_DIST_3  = FieldFactory.init(builder, "diffHieraYCDistortion3", "DIFF_HIERA_YC_DIST_3")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_YC_DIST_4  = FieldFactory.init(builder, "diffHieraYCDistortion4", "DIFF_HIERA_YC_DIST_4")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_YC_DIST_5  = FieldFactory.init(builder, "diffHieraYCDistortion5", "DIFF_HIERA_YC_DIST_5")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_YC_DIST_6  = FieldFactory.init(builder, "diffHieraYCDistortion6", "DIFF_HIERA_YC_DIST_6")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_SPREAD_EFFECT = FieldFactory.init(builder, "diffHieraSpreadEffect", "DIFF_HIERA_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_SPRD_SWAP     = FieldFactory.init(builder, "diffHieraSprdSwap", "DIFF_HIERA_SPRD_SWAP").asDouble(DoubleFormat.BP);
    /**
     * As with the portfolio field, the column name is reordered to HIERA_DIFF_SPRD_SYST. It does
     * not follow the DIFF_HIERA_ pattern used by its neighbours.
     */
    public static final DoubleField DIFF_HIERA_SPRD_SYST     = FieldFactory.init(builder, "diffHieraSprdSyst", "HIERA_DIFF_SPRD_SYST").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_SPRD_SPEC     = FieldFactory.init(builder, "diffHieraSprdSpec", "DIFF_HIERA_SPRD_SPEC").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_VALO_EFFECT    = FieldFactory.init(builder, "diffHieraValuationEffect", "DIFF_HIERA_VALO_EFFECT").asDouble(DoubleFormat.BP);

    /**
     * The field is built with asSoftLink rather than asLink, unlike USER_ID, and null is allowed.
     * A row can therefore exist without an associated case.
     */
    public static final LinkField XTREM_CASE = FieldFactory.init(builder, "xtremCase", "XTREM_CASE_ID").setNullAllowed(true)
            .asSoftLink(TXtremCaseType.INSTANCE);

	/** The userId link field */
	public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);

	/** The running date field */
	public static final DateField RUNNING_DATE = FieldFactory.init(builder, "runningDate", "RUNNING_DATE").asDateTime();

}
