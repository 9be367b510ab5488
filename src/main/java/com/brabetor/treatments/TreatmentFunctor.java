package com.brabetor.treatments;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupCache;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Behaviour of a treatment type.
 */
public interface TreatmentFunctor {

    /**
     * Called to known the access rights of a user on the treatment.
     * 
     * @param treatmentMo : the treatment MO
     * @return the access of the user on the treatment
     */
    Access getAccess(ManagedObject treatmentMo, ProfileManager pm, Locale locale, int profil, Db db, SecurityGroupCache securityGroupCache);

    /**
     * The treatment definition of this treatment type.
     */
    TreatmentDefinitionInstances.MoTreatmentDefinitionType getTreatmentDef();

    /**
     * @return the treatment types incompatible with this one
     */
    ObjectType[] getIncompatibleTreatmentTypes();

    MutualExclusionByPass getByPassFilter(ManagedObject treatment, Db db);

    /**
     * @return the entity type of the treatment
     */
    Integer getEntityType(ManagedObject treatment);

    /**
     * @return the entity id of the treatment
     */
    Integer getEntityId(ManagedObject treatment, Db db);

    /**
     * On determine quelle queue recevra le traitement, si custom ou non.
     * @param treatment - le traitement
     * @return l'id de la queue sur laquelle on doit envoyer le traitement
     */
    String getJMSQueueFilter(ManagedObject treatment);

    boolean shouldOptimizeSequence();

    TreatmentMutualExclusionPolicy getMutualExclusionPolicy(ManagedObject treatmentMo, @Nullable Db db);

    /**
     * Determine si le traitement doit etre cache sur la bOne depuis les gips
     */
    boolean shouldBeHiddenForBOneGips(boolean gestionArrivee);


}
