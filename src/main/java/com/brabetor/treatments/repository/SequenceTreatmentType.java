/*
 * Registers, at class load, an anonymous functor for the parameterless sequence treatment. The
 * functor grants full access and identifies the entity as the sequence type, using the treatment's
 * exec id. It routes messages to the generic sequence queue. It applies no exclusion policy, no
 * incompatible types and no bypass, and it never hides the treatment for GIPS.
 */
package com.brabetor.treatments.repository;

import com.brabetor.bfw.treatment.MessageType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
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

/**
 * Treatment that launches a sequence.
 */
@Processes
public class SequenceTreatmentType {

    /**
     * The type name "sequence" is passed to the builder as it stands; INSTANCE below is taken from
     * this builder.
     */
    private final static TreatmentTypeBuilder builder = new TreatmentTypeBuilder("sequence");

    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    static {
        // The functor is registered once, when the class is first loaded.
        TreatmentsUtils.registerFunctor(INSTANCE, new TreatmentFunctor() {
            @Override
            public Access getAccess(ManagedObject treatmentMo, ProfileManager profileManager, Locale locale, int userId, Db db, SecurityGroupCache securityGroupCache) {
                // Access never depends on the treatment object, profile or user.
                return Access.FULL;
            }

            @Override
            public TreatmentDefinitionInstances.MoTreatmentDefinitionType getTreatmentDef() {
                return TreatmentDefinitionInstances.MO_LAUNCH_SEQUENCE;
            }

            @Override
            public Integer getEntityType(ManagedObject treatmentMo) {
                return TEntityTypeType.MO_SEQUENCE.getId();
            }

            @Override
            public Integer getEntityId(ManagedObject treatmentMo, Db db) {
                // The exec id must be set before this is called: intValue on a null value throws
                // NullPointerException, and a wider numeric type is narrowed to int.
                return treatmentMo.get(SequenceTreatmentType.INSTANCE.getExecIdField()).intValue();
            }

            @Override
            public String getJMSQueueFilter(ManagedObject treatmentMo) {
                // Every sequence treatment uses the same queue name, whatever its content.
                return MessageType.GENERIC_SEQUENCE_MESSAGE.getQueueName();
            }

            @Override
            public TreatmentMutualExclusionPolicy getMutualExclusionPolicy(ManagedObject treatmentMo, Db db) {
                // No exclusion, together with the empty incompatible list and NULL bypass below,
                // means running treatments never block a sequence launch through this functor.
                return MutualExclusionManager.NO_EXCLUSION;
            }

            @Override
            public ObjectType[] getIncompatibleTreatmentTypes() {
                return new ObjectType[0];
            }

            @Override
            public MutualExclusionByPass getByPassFilter(ManagedObject treatmentMo, Db db) {
                return MutualExclusionByPass.NULL;
            }

            @Override
            public boolean shouldOptimizeSequence() {
                return true;
            }

            @Override
            public boolean shouldBeHiddenForBOneGips(boolean isBOneGips) {
                // Ignores isBOneGips and always keeps the treatment visible.
                return false;
            }
        });
    }
}
