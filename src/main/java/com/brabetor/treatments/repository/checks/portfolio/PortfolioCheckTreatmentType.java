/*
 * Declares the general portfolio check as a treatment type named portfolioCheckTreatment. It adds
 * a third link field, FIRM_ID, beside the portfolio and lot links and the date range. The static
 * block registers a PortfolioTreatmentFunctor that receives all three links, then three
 * signatures: 150 (portfolio), 151 (lot) and 1510 (firm). Unlike the sibling checks, it registers
 * no category, no sequence pre-processor and no control phase. createTreatmentMo builds only the
 * 150 and 151 shapes.
 */
package com.brabetor.treatments.repository.checks.portfolio;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.PortfolioTreatmentFunctor;

import java.util.Date;

@Processes
public class PortfolioCheckTreatmentType {


    /**
     * Must come first among the statics, because every field declaration hands it to
     * FieldFactory.init.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder(
            "portfolioCheckTreatment");

    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final LinkField PORTFOLIO_ID = FieldFactory
            .init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);

    public static final LinkField PORTFOLIO_LOT_ID =
            FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(
                    PortfolioLotType.INSTANCE);

    /**
     * Links to GipsFirmType and is read only through signature 1510; createTreatmentMo never sets
     * it.
     */
    public static final LinkField FIRM_ID = FieldFactory
            .init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);

    public static final DateField START_DATE = FieldFactory
            .init(builder, "startDate", "START_DATE").asDate();

    public static final DateField END_DATE = FieldFactory
            .init(builder, "endDate", "END_DATE").asDate();


    static {

        //setup default functor
        TreatmentsUtils
                .registerFunctor(INSTANCE,
                        new PortfolioTreatmentFunctor(PORTFOLIO_ID,
                                PORTFOLIO_LOT_ID, FIRM_ID, TechUnitRightType.LAUNCH_PTF_CHECK,
                                TreatmentDefinitionInstances.MO_CHECK_PORTFOLIO));

        // Signature 150 matches the portfolio branch of createTreatmentMo.
        TreatmentsUtils.registerNewSignature(150, INSTANCE)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Signature 151 matches the lot branch of createTreatmentMo.
        TreatmentsUtils.registerNewSignature(151, INSTANCE)
                .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);


        // Signature 1510 takes a firm instead of a portfolio or lot; no factory method in this
        // class produces it.
        TreatmentsUtils.registerNewSignature(1510, INSTANCE)
                .registerParam(FIRM_ID, TreatmentParameterInstances.FIRM_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);


    }



    /**
     * The boolean selects the signature and which link receives entityId, e.g. (42, d1, d2, false)
     * gives signature 150 with portfolioId 42.
     */
    public static ManagedObject createTreatmentMo(int entityId, Date beginDate, Date endDate,
            boolean isLot) {
        if (isLot) {
            // Sets only the lot link; unlike the sibling types, the portfolio and firm links are
            // not assigned here.
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 151)
                    .set(PORTFOLIO_LOT_ID, entityId)
                    .set(START_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .getMo();
        } else {
            // Sets only the portfolio link under signature 150 and leaves the lot and firm links
            // unassigned.
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 150)
                    .set(PORTFOLIO_ID, entityId)
                    .set(START_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .getMo();
        }
    }

}
