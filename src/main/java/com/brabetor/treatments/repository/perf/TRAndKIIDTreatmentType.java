/*
 * Defines a treatment type that runs the total return and KIID computation for one entity at a
 * calculation date. Its static block registers, in order, the launch functor, the treatment
 * category, signature 275 with its three parameters, a display stringifier for the entity id and a
 * sequence preprocessor factory. createTreatmentMo builds treatment objects carrying that
 * signature. The nested factory then chooses a lot preprocessor from the entity type stored on
 * each treatment object.
 */
package com.brabetor.treatments.repository.perf;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotResolverStrategy;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.repository.processor.EntityBenchmarkLotPreProcessor;
import com.brabetor.treatments.repository.processor.EntityIndexLotPreProcessor;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.EntityPortfolioLotPreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.AnonymousEntityTreatmentFunctor;

import java.util.Date;

@Processes
public class TRAndKIIDTreatmentType {

	/**
	 * The builder must be declared first, because static initializers run in textual order and
	 * INSTANCE and every field below read from it.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("trAndKIIDTreatment");
	public static final TreatmentType INSTANCE = builder.getTreatmentType();
	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").asInteger();
	/**
	 * Although this is a link field, its value is set from an int in createTreatmentMo and
	 * compared with int codes in the preprocessor factory.
	 */
	public static final LinkField ENTITY_TYPE = FieldFactory.init(builder, "entityType", "ENTITY_TYPE").asLink(TEntityTypeType.INSTANCE);
	public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").asDate();
	
	static {
		// Launching requires the LAUNCH_TOTAL_RETURN right, and NO_EXCLUSION lets runs proceed
		// without a mutual exclusion rule.
		TreatmentsUtils.registerFunctor(INSTANCE, new AnonymousEntityTreatmentFunctor(ENTITY_ID ,ENTITY_TYPE, TechUnitRightType.LAUNCH_TOTAL_RETURN,
				TreatmentDefinitionInstances.MO_TOTAL_RETURN_AND_KIID, MutualExclusionManager.NO_EXCLUSION));
		
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_TOTAL_RETURN_AND_KIID, 0);
		
		// The signature id 275 is repeated in createTreatmentMo and in each preprocessor call
		// below, so all of these must change together.
		TreatmentsUtils.registerNewSignature(275, INSTANCE)
			.registerParam(ENTITY_ID, TreatmentParameterInstances.ENTITY_MO)
			.registerParam(ENTITY_TYPE, TreatmentParameterInstances.ENTITY_TYPE_MO)
			.registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO);
	
		// The entity type is resolved to an object type, and the target object is looked up in
		// moSet. For example, if entity 42 is absent from moSet, the result is just "42";
		// otherwise the entity type's own stringifier formats it.
		FieldStringifiers.registerStringifier(ENTITY_ID, (treatmentMo, moSet) ->{
			ObjectType entityObjectType = TEntityTypeType.getObjectTypeFromEntityType(treatmentMo.get(ENTITY_TYPE));
			ManagedObject targetMo = MoLinkUtils.findTargetMo(treatmentMo, ENTITY_ID, entityObjectType, moSet);
			if (targetMo == null)
				return treatmentMo.get(ENTITY_ID).toString();
			return TypeStringifiers.getStringifier(entityObjectType).toString(targetMo, moSet);
		});
        
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new TRAndKIIDTreatmentType.PreProcessorFactory());
        
	}

	/**
	 * Only entityType 13, 15 or 52 later yields a sequence preprocessor; any other value gets null
	 * from the factory.
	 */
	public static ManagedObject createTreatmentMo(int entityId, int entityType, Date calculDate) {
		return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 275).set(ENTITY_ID, entityId).set(ENTITY_TYPE, entityType).set(CALCUL_DATE, calculDate).getMo();
	}
	
	private static class PreProcessorFactory implements SequencePreProcessorFactory {
		@Override
		public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider,
				TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
			
            // entity types: 13 portfolio, 15 benchmark, 52 index
            if (13 == treatmentMo.get(ENTITY_TYPE)) {
                // The lambda reads ENTITY_ID and CALCUL_DATE from the treatment object only when
                // the strategy is invoked, so the portfolio lot is resolved at the calculation
                // date for the calling user.
                final PortfolioLotResolverStrategy resolverStrategy = (service,userId) ->
                        service.resolveAtDate(treatmentMo.get(ENTITY_ID), treatmentMo.get(CALCUL_DATE), userId);
                return EntityPortfolioLotPreProcessor.create(ENTITY_ID, ENTITY_TYPE, 275, resolverStrategy, servicesRepository, db);
                
            } else if (15 == treatmentMo.get(ENTITY_TYPE)) {
                // Benchmark and index lots take no date strategy, unlike the portfolio branch.
                return EntityBenchmarkLotPreProcessor.create(ENTITY_ID, ENTITY_TYPE, 275, servicesRepository,db);
                
            } else if (52 == treatmentMo.get(ENTITY_TYPE)) {
                return EntityIndexLotPreProcessor.create(ENTITY_ID, ENTITY_TYPE, 275, servicesRepository,db);
            }

            // Any entity type other than the three handled codes falls through to null.
            return null;
        }
	}
}
