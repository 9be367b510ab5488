/*
 * Declares the SMS bond control as a treatment type and registers it when the class loads. The
 * static block attaches a default functor carrying the SMS tech-unit right, category 3, signature
 * 41 for one portfolio and 42 for a lot, and the data-consistency phase. It also attaches an
 * SmsControlPreProcessorFactory, which resolves a lot into its portfolios over the date range or
 * falls back to the all-portfolio pre-processor when no real lot is set. createTreatmentMo builds
 * the matching managed object for either signature.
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
* Le type de traitement gère les signatures 41 et 42 (qui se basent sur les paramètres ci dessus).
*/

@Processes
public class SmsBondControlTreatmentType {
	/**
	 * Must come before INSTANCE and the field constants, which are built from it in textual
	 * static-initialisation order.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("smsBondControlTreatment");
	public static final TreatmentType INSTANCE = builder.getTreatmentType();
	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId","PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
	public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);
	public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate","END_DATE").asDate();
	
	static {		
		// Enregistrement du functor (ici politique par défaut)
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID, TechUnitRightType.SMS, 
				TreatmentDefinitionInstances.MO_SMS_CONTROL_BOND));
		
		//Ici son script possède la catégorie 3
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_SMS_CONTROL_BOND, 3);
		
		// Signature 41: portfolio link plus start and end dates mapped to their treatment
		// parameters.
		TreatmentsUtils.registerNewSignature(41, INSTANCE)
		.registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
		.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
		.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
		
		// Signature 42: same dates, but the lot link replaces the portfolio link.
		TreatmentsUtils.registerNewSignature(42, INSTANCE)
		.registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
		.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
		.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
		
		// Because signature-41 objects carry a null lot link, the factory sends them down its
		// AllPortfolioPreProcessor branch; 41 is also handed over as the portfolio signature id.
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new SmsControlPreProcessorFactory(PORTFOLIO_LOT_ID, PORTFOLIO_ID, START_DATE, END_DATE, 41));
		// Data-consistency phase with the flag true, like the subscription/redemption check.
		TreatmentsUtils.registerAsPortfolioCheck(INSTANCE, SmsBondControlTreatmentType.class, ControlPhase.DATA_CONSISTENCY, true);
	}
	
	/**
	 * With isLot true and entityId 5 the result is signature 42, lot 5, no portfolio; with false
	 * it is signature 41, portfolio 5, no lot.
	 */
	public static ManagedObject createTreatmentMo(int entityId, Date beginDate, Date endDate, boolean isLot) {
        if(isLot) {
        		return createPortfolioLotTreatmentMo(entityId, beginDate, endDate);
        } else {
        		return createPortfolioTreatmentMo(entityId, beginDate, endDate);
        }
	}
 
    /**
     * The raw-Field and Integer casts let a null reach set, so the lot link is explicitly empty.
     */
    private static ManagedObject createPortfolioTreatmentMo(int ptfId, Date beginDate, Date endDate){
        return ManagedObjectBuilder
        			.init(INSTANCE)
        			.set(INSTANCE.getSignatureIdField(), 41)
        			.set(PORTFOLIO_ID, ptfId)
        			.set((Field) PORTFOLIO_LOT_ID, (Integer) null)
        			.set(START_DATE, beginDate)
        			.set(END_DATE, endDate)
        			.getMo();
    }


    /**
     * Lot variant: signature 42, with the portfolio link nulled the same way.
     */
    private static ManagedObject createPortfolioLotTreatmentMo(int ptfLotId, Date beginDate, Date endDate) {
    		return ManagedObjectBuilder
                .init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 42)
                .set((Field) PORTFOLIO_ID, (Integer) null)
                .set(PORTFOLIO_LOT_ID, ptfLotId)
                .set(START_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }

}
