/*
 * Declares the price revaluation preparation treatment, which takes a begin and an end date. At
 * class load it registers a functor, category 1 and signature 165, and createTreatmentMo builds
 * treatment objects under that same signature. The private functor defines how launching sees this
 * treatment. Access depends on the launch right. The entity is always type 3 with the
 * all-instruments id, so every launch presents the same entity to the by-entity exclusion policy.
 * It declares no incompatible types and no bypass.
 */
package com.brabetor.treatments.repository;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.tech.TechModuleDefinition;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupCache;
import com.brabetor.treatments.MutualExclusionByPass;
import com.brabetor.treatments.TreatmentFunctor;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.Date;
import java.util.Locale;

@Processes
public class PriceRevaluationPreparationTreatmentType {
    
    /**
     * Static fields initialise in textual order, so the builder must exist before INSTANCE and the
     * date fields, which are created through it.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("PriceRevaluationPreparation");
	
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();

    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    static {
        // This block runs after BEGIN_DATE and END_DATE are assigned, so both are non-null when
        // bound as signature parameters.
        TreatmentsUtils.registerFunctor(INSTANCE, new PriceRevaluationPreparationTreatmentFunctor());
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_PRICE_REVALUATION_PREPARATION, 1);
        TreatmentsUtils.registerNewSignature(165, INSTANCE)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
    }

    public static ManagedObject createTreatmentMo(Date beginDate, Date endDate) {
        // Uses signature 165, the id registered in the static block. Changing one without the
        // other would leave objects under a signature that has no parameters bound.
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 165)
                .set(BEGIN_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }

    /**
     * Stateless, so the single instance registered at class load serves every treatment object.
     */
    private static class PriceRevaluationPreparationTreatmentFunctor implements TreatmentFunctor {

        @Override
        public Access getAccess(ManagedObject treatmentMo, ProfileManager profileManager, Locale locale, int userId, Db db, SecurityGroupCache securityGroupCache) {
            return AccessFactory.init(profileManager, locale)
                    .accessible(TechUnitRightType.LAUNCH_PRICE_REVALUATION_PREPARATION);
        }

        @Override
        public TreatmentDefinitionInstances.MoTreatmentDefinitionType getTreatmentDef() {
            return TreatmentDefinitionInstances.MO_PRICE_REVALUATION_PREPARATION;
        }

        @Override
        public Integer getEntityType(ManagedObject treatmentMo) {
            // Ignores the treatment object: every launch reports entity type 3 with the
            // all-instruments id below.
            return 3;
        }

        @Override
        public Integer getEntityId(ManagedObject treatmentMo, Db db) {
            return InstrumentType.ALL_INSTRUMENTS_ID;
        }

        @Override
        public String getJMSQueueFilter(ManagedObject treatmentMo) {
            return null;
        }

        @Override
        public TreatmentMutualExclusionPolicy getMutualExclusionPolicy(ManagedObject treatmentMo, Db db) {
            return MutualExclusionManager.BY_ENTITY;
        }

        @Override
        public ObjectType[] getIncompatibleTreatmentTypes() {
            // Returns a new empty array on each call, so callers cannot share or alter a common
            // array.
            return new ObjectType[0];
        }

        @Override
        public MutualExclusionByPass getByPassFilter(ManagedObject treatmentMo, final Db db) {
            return MutualExclusionByPass.NULL;
        }

        @Override
        public boolean shouldOptimizeSequence() {
            return true;
        }

        @Override
        public boolean shouldBeHiddenForBOneGips(boolean isBOneGips) {
            // Ignores isBOneGips. The result depends only on whether the launch right belongs to
            // the GIPS-alone rights, and the treatment is hidden when it does not.
            return !TechModuleDefinition.getRightsForGipsAlone().contains(TechUnitRightType.LAUNCH_PRICE_REVALUATION_PREPARATION);
        }
    }
}
