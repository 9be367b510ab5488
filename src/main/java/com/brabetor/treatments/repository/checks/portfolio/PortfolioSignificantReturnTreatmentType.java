/*
 * Declares the significant-return portfolio check as a treatment type and registers it with
 * TreatmentsUtils when the class loads. The static fields build the type and its four parameter
 * fields from one builder. The static block then registers a default functor, a category,
 * signatures 98 (single portfolio) and 99 (portfolio lot), a sequence pre-processor and a
 * portfolio-check phase. createTreatmentMo builds a managed object for either signature, so its
 * hard-coded numbers must match those registered here.
 */
package com.brabetor.treatments.repository.checks.portfolio;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.checks.ControlPhase;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

/*
* Les paramètres du traitement sont :
* -le portefeuille
* -le lot de portefeuille
* -la date de début
* -la date de fin
*
* Le type de traitement gère les signatures 98 et 99 (qui se basent sur les paramètres ci dessus).
*/

@Processes
public class PortfolioSignificantReturnTreatmentType {
	/**
	 * Static initialisers run in textual order, so the builder must come before INSTANCE and the
	 * fields created on it.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("PortfolioSignificantReturnTreatment");
	public static final TreatmentType INSTANCE = builder.getTreatmentType();
	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId","PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
	public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);
	public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate","END_DATE").asDate();
	
	static {		
		// Enregistrement du functor (ici politique par défaut)
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID, TechUnitRightType.LAUNCH_PTF_CHECK, 
				TreatmentDefinitionInstances.MO_EQA_CHECK_PTF_SIGNIFICANT_RETURN));
		
		//Ici son script possède la catégorie 3
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_EQA_CHECK_PTF_SIGNIFICANT_RETURN, 3);
		
		// Signature 98 binds the portfolio link and both dates to treatment parameters; the lot
		// link is not among them.
		TreatmentsUtils.registerNewSignature(98, INSTANCE)
		.registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
		.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
		.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
		
		// Signature 99 uses the lot link in place of the portfolio link, with the same two dates.
		TreatmentsUtils.registerNewSignature(99, INSTANCE)
		.registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
		.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
		.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
		
		// The trailing 98 is the portfolio signature id given to the pre-processor factory, and it
		// must follow any renumbering above.
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PortfolioSequencePreProcessorFactory(PORTFOLIO_LOT_ID, PORTFOLIO_ID, START_DATE, END_DATE, 98));
		TreatmentsUtils.registerAsPortfolioCheck(INSTANCE, PortfolioSignificantReturnTreatmentType.class, ControlPhase.RESULTS_RECONCILIATION, false);
	}
	
	/**
	 * For example (12, d1, d2, true) yields signature 99 with lot 12 and no portfolio, while false
	 * reads 12 as a portfolio id under signature 98.
	 */
	public static ManagedObject createTreatmentMo(int entityId, Date beginDate, Date endDate, boolean isLot) {
        if(isLot) {
        		return createPortfolioLotTreatmentMo(entityId, beginDate, endDate);
        } else {
        		return createPortfolioTreatmentMo(entityId, beginDate, endDate);
        }
	}
 
    /**
     * The casts route a null through a set overload that accepts it, leaving the lot link
     * explicitly empty so only the portfolio identifies the target.
     */
    private static ManagedObject createPortfolioTreatmentMo(int ptfId, Date beginDate, Date endDate){
        return ManagedObjectBuilder
        			.init(INSTANCE)
        			.set(INSTANCE.getSignatureIdField(), 98)
        			.set(PORTFOLIO_ID, ptfId)
        			.set((Field) PORTFOLIO_LOT_ID, (Integer) null)
        			.set(START_DATE, beginDate)
        			.set(END_DATE, endDate)
        			.getMo();
    }


    /**
     * Mirror of the portfolio builder: signature 99, portfolio link nulled, lot link set.
     */
    private static ManagedObject createPortfolioLotTreatmentMo(int ptfLotId, Date beginDate, Date endDate) {
    		return ManagedObjectBuilder
                .init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 99)
                .set((Field) PORTFOLIO_ID, (Integer) null)
                .set(PORTFOLIO_LOT_ID, ptfLotId)
                .set(START_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }
}
