/*
 * Registers the significant subscription/redemption check as a treatment type at class load,
 * following the same pattern as the other portfolio checks here. Its four fields come from one
 * builder. The static block attaches a default functor for the subscription/redemption definition,
 * category 3, signature 94 for one portfolio and 95 for a portfolio lot, a pre-processor and the
 * data-consistency phase. createTreatmentMo produces a managed object for whichever signature the
 * caller picks, passing the dates straight through.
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
* Le type de traitement gère les signatures 94 et 95 (qui se basent sur les paramètres ci dessus).
*/

@Processes
public class SignificantSubscriptionRedemptionTreatmentType {
	/**
	 * Declared first because INSTANCE and the field constants below are all created from it, and
	 * static fields initialise top to bottom.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("significantSubscriptionRedemptionTreatment");
	public static final TreatmentType INSTANCE = builder.getTreatmentType();
	 public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId","PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
    public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);
    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate","END_DATE").asDate();
	
	static {		
		// Enregistrement du functor (ici politique par défaut)
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID, TechUnitRightType.LAUNCH_PTF_CHECK, 
				TreatmentDefinitionInstances.MO_CHECK_SIGNIFICANT_SUBSCRIPTION_REDEMPTION));
		//Ici son script possède la catégorie 3
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_SIGNIFICANT_SUBSCRIPTION_REDEMPTION, 3);
		
		// Portfolio-level signature: only the portfolio link and the date range are mapped to
		// treatment parameters.
		TreatmentsUtils.registerNewSignature(94, INSTANCE)
		.registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
		.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
		.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
		
		// Lot-level signature: the lot link replaces the portfolio link, and the dates map to the
		// same parameters as in 94.
		TreatmentsUtils.registerNewSignature(95, INSTANCE)
		.registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
		.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
		.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
		
		// 94, the portfolio-level signature, is passed to the pre-processor factory and has to
		// agree with the registration above and the builder below.
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PortfolioSequencePreProcessorFactory(PORTFOLIO_LOT_ID, PORTFOLIO_ID, START_DATE, END_DATE, 94));
		// Registered in the data-consistency phase with the flag set to true.
		TreatmentsUtils.registerAsPortfolioCheck(INSTANCE, SignificantSubscriptionRedemptionTreatmentType.class, ControlPhase.DATA_CONSISTENCY, true);
	}
	
	/**
	 * isLot selects which builder interprets entityId; with isLot false and entityId 7, the result
	 * carries signature 94, portfolio 7 and a null lot.
	 */
	public static ManagedObject createTreatmentMo(int entityId, Date beginDate, Date endDate, boolean isLot) {
        if(isLot) {
        		return createPortfolioLotTreatmentMo(entityId, beginDate, endDate);
        } else {
        		return createPortfolioTreatmentMo(entityId, beginDate, endDate);
        }
	}
 
    /**
     * The lot link is cast to the raw Field with a typed null so that a set overload taking a null
     * is chosen; the object then names only a portfolio.
     */
    private static ManagedObject createPortfolioTreatmentMo(int ptfId, Date beginDate, Date endDate){
        return ManagedObjectBuilder
        			.init(INSTANCE)
        			.set(INSTANCE.getSignatureIdField(), 94)
        			.set(PORTFOLIO_ID, ptfId)
        		    .set((Field) PORTFOLIO_LOT_ID, (Integer) null)
        			.set(START_DATE, beginDate)
        			.set(END_DATE, endDate)
        			.getMo();
    }


    /**
     * Lot variant: signature 95, portfolio link cleared the same way, lot id filled.
     */
    private static ManagedObject createPortfolioLotTreatmentMo(int ptfLotId, Date beginDate, Date endDate) {
    	return ManagedObjectBuilder
                .init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 95)
                .set((Field) PORTFOLIO_ID, (Integer) null)
                .set(PORTFOLIO_LOT_ID, ptfLotId)
                .set(START_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }
}
