/*
 * Declares the GIPS unassigned-portfolios check as a treatment type with firm, portfolio,
 * date-range and non-fee-paying fields, and registers it with TreatmentsUtils when the class is
 * initialised. The static block attaches the launch functor and a category. It also registers two
 * parameter signatures: 169 is firm-wide and 1690 is for one portfolio. It then files the class in
 * the GIPS firm-check phase, adds an extra check parameter and sets a sequence pre-processor. The
 * two createTreatmentMo overloads stamp one of those signature ids, so a signature number or
 * parameter list changed in one place must be changed in the other.
 */
package com.brabetor.treatments.repository.checks.gips;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.checks.ControlPhase;
import com.brabetor.treatments.repository.processor.gips.GipsPortfolioSequencePreProcessorFactory;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class GipsUnassignedPortfoliosInFirmTreatmentType {

    // register this type
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("GipsUnassignedPortfoliosInFirmTreatment");
    /**
     * Static initialisers run in textual order. The builder must therefore be created before
     * INSTANCE and every field, and the fields must be declared before the static block that reads
     * them. A declaration moved below the block would still be null when the block runs.
     */
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final LinkField FIRM_ID = FieldFactory.init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);
    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
    /**
     * Defaults to false when a treatment object leaves it unset, but both factory methods below
     * set it explicitly.
     */
    public static final BooleanField CHECK_NON_FEE_PAYING = FieldFactory.init(builder, "checkNonFeePaying", "CHECK_NON_FEE_PAYING").setDefaultValue(false).asBoolean();

    static {

        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(FIRM_ID, TechUnitRightType.LAUNCH_GIPS_CHECK, TreatmentDefinitionInstances.MO_CHECK_UNASSIGNED_PTF_IN_FIRM));
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_UNASSIGNED_PTF_IN_FIRM, 3);

        // firm signature
        TreatmentsUtils.registerNewSignature(169, INSTANCE)
                .registerParam(FIRM_ID, TreatmentParameterInstances.FIRM_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
                .registerParam(CHECK_NON_FEE_PAYING, TreatmentParameterInstances.CHECK_INCLUDE_NON_FEE_PAYING_MO);

        // ptf signature
        TreatmentsUtils.registerNewSignature(1690, INSTANCE)
                .registerParam(FIRM_ID, TreatmentParameterInstances.FIRM_MO)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
                .registerParam(CHECK_NON_FEE_PAYING, TreatmentParameterInstances.CHECK_INCLUDE_NON_FEE_PAYING_MO);


        // Registers the class itself, not only INSTANCE, as a firm-level GIPS check in the
        // GIPS_CHECK control phase.
        TreatmentsUtils.registerAsGipsFirmCheck(INSTANCE, GipsUnassignedPortfoliosInFirmTreatmentType.class, ControlPhase.GIPS_CHECK);

        // Marks CHECK_NON_FEE_PAYING as an additional check parameter, on top of the firm and date
        // range that both signatures share.
        TreatmentsUtils.registerAdditionalCheckParams(INSTANCE, CHECK_NON_FEE_PAYING);

        // The pre-processor factory receives the firm, portfolio and both date fields plus
        // signature number 167, which differs from the 169 and 1690 registered above.
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new GipsPortfolioSequencePreProcessorFactory(null, FIRM_ID, PORTFOLIO_ID, START_DATE, END_DATE, 167));

    }

    /**
     * Builds a firm-wide treatment object under signature 169 and leaves PORTFOLIO_ID unset,
     * because that signature does not register it. Example: createTreatmentMo(12, begin, end,
     * false) yields signature 169, firm 12, the two dates and the flag false.
     */
    public static ManagedObject createTreatmentMo(int firmId, Date beginDate, Date endDate, boolean checkNonFeePaying) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 169)
                .set(FIRM_ID, firmId)
                .set(START_DATE, beginDate).set(END_DATE, endDate)
                .set(CHECK_NON_FEE_PAYING, checkNonFeePaying)
                .getMo();

    }

    /**
     * Builds a single-portfolio treatment object under signature 1690, filling every parameter
     * that signature registers, both the firm and the portfolio id included.
     */
    public static ManagedObject createTreatmentMo(int firmId, int portfolioId, Date beginDate, Date endDate, boolean checkNonFeePaying) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 1690)
                .set(FIRM_ID, firmId)
                .set(PORTFOLIO_ID, portfolioId)
                .set(START_DATE, beginDate).set(END_DATE, endDate)
                .set(CHECK_NON_FEE_PAYING, checkNonFeePaying)
                .getMo();

    }

}
