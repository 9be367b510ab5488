/*
 * Contract for creating the managed object of a child treatment from an entity id, time window,
 * launch option and parent.
 */
package com.brabetor.treatments;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.treatments.repository.gips.LaunchOption;

import java.util.Date;

/**
 * Permet d'instancier un traitement enfant.
 */
public interface SubTreatmentBuilder {

    ManagedObject createTreatmentMo(int entityId, Date startTime, Date endTime, LaunchOption launchOption, ManagedObject parent);

}
