/*
 * Defines a treatment type that takes no parameters and tells the engine how to handle it. When
 * the class loads, the builder is created first and INSTANCE is read from it. The static block
 * then registers an anonymous functor and signature 279 against INSTANCE. createTreatmentMo builds
 * a managed object of that type that carries only the signature id, so the functor works out the
 * entity from the execution id field and not from any parameter.
 */
package com.brabetor.treatments.repository.perf;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupCache;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.MutualExclusionByPass;
import com.brabetor.treatments.TreatmentFunctor;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.Locale;

@Processes
public class ImpactAnalysisRecomputeTreatmentType {
    /**
     * Declared before INSTANCE because static fields are initialized in textual order; if it came
     * after, INSTANCE would read a null builder and class loading would fail.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("impactAnalysisRecomputeTreatment");
    /**
     * Taken from the builder, so the functor and signature registered below are bound to the same
     * type object that createTreatmentMo later uses.
     */
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    static {
        // Lets any user run this treatment, with no mutual exclusion, no incompatible types and no
        // bypass filter.
        TreatmentsUtils.registerFunctor(INSTANCE, new TreatmentFunctor() {
            @Override
            public Access getAccess(ManagedObject treatmentMo, ProfileManager profileManager, Locale locale, int userId, Db db, SecurityGroupCache securityGroupCache) {
                return Access.FULL;
            }

            @Override
            public TreatmentDefinitionInstances.MoTreatmentDefinitionType getTreatmentDef() {
                return TreatmentDefinitionInstances.MO_IMPACT_ANALYSIS_RECOMPUTE;
            }

            @Override
            public Integer getEntityType(ManagedObject treatmentMo) {
                // The treatment is attached to the sequence entity type, with the execution id
                // used as the entity id.
                return TEntityTypeType.MO_SEQUENCE.getId();
            }

            @Override
            public Integer getEntityId(ManagedObject treatmentMo, Db db) {
                // Narrows the Long exec id to int; ids above Integer.MAX_VALUE would wrap around.
                return treatmentMo.get(INSTANCE.getExecIdField()).intValue();
            }

            @Override
            public String getJMSQueueFilter(ManagedObject treatmentMo) {
                return null;
            }

            @Override
            public TreatmentMutualExclusionPolicy getMutualExclusionPolicy(ManagedObject treatmentMo, Db db) {
                return MutualExclusionManager.NO_EXCLUSION;
            }

            @Override
            public ObjectType[] getIncompatibleTreatmentTypes() {
                // Returns an empty array rather than null, so a caller that loops over the result
                // simply finds no entries.
                return new ObjectType[0];
            }

            @Override
            public MutualExclusionByPass getByPassFilter(ManagedObject treatmentMo, Db db) {
                return MutualExclusionByPass.NULL;
            }

            @Override
            public boolean shouldOptimizeSequence() {
                // Allows the engine to optimize the sequence this treatment runs in.
                return true;
            }

            @Override
            public boolean shouldBeHiddenForBOneGips(boolean isBOneGips) {
                // The isBOneGips flag is ignored, so the treatment is never hidden.
                return false;
            }
        });
        // Registered with no parameters; createTreatmentMo must set the same signature id, 279.
        TreatmentsUtils.registerNewSignature(279, INSTANCE);
    }

    public static ManagedObject createTreatmentMo() {
        // Only the signature id is set; signature 279 was registered with no parameters, so the
        // object has nothing else to fill.
        return ManagedObjectBuilder.init(INSTANCE)
                                   .set(INSTANCE.getSignatureIdField(), 279)
                                   .getMo();
    }
}
