/*
 * Fluent builder for a block of treatments added at one parallel step; `endParallel` hands back
 * the enclosing sequential builder so chaining can continue.
 */
package com.brabetor.treatments;

import com.brabetor.core.mo.ManagedObject;

public interface ParallelTreatments {

    ParallelTreatments addTreatment(ManagedObject treatmentMo);

    /**
     * Overload used when a treatment is already tied to a task execution id, as when rebuilding a
     * stored sequence.
     */
    ParallelTreatments addTreatment(ManagedObject treatmentMo, Long taskExecId);

    ParallelTreatments addTreatment(Sequence sequence);

    SequencialTreatments endParallel();
}
