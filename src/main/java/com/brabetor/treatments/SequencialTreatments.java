package com.brabetor.treatments;

import com.brabetor.core.mo.ManagedObject;

/**
 * Un groupe de traitements
 */
public interface SequencialTreatments {
    SequencialTreatments addTreatment(final ManagedObject treatmentMo);

    SequencialTreatments addTreatment(final ManagedObject treatmentMo, final Long taskExecId);

    SequencialTreatments addTreatment(final Sequence sequence);

    ParallelTreatments inParallel();

    Sequence get();

    /**
     * Renvoie la séquence construite, pour l'id d'exécution donné
     */
    Sequence get(Integer execId);

    SequencialTreatments allowsWarning();

    SequencialTreatments allowsError();

}
