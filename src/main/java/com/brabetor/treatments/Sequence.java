/*
 * Read-side view of a built treatment sequence: its name, parameter object, ordered treatments
 * grouped by position, and execution state. The mutators attach an execution id, mark completion
 * and set the entity.
 */
package com.brabetor.treatments;

import com.brabetor.core.mo.ManagedObject;

import java.util.List;
import java.util.SortedSet;

public interface Sequence {

    String getName();

    List<Treatment> getOrderedTreatments();

    SortedSet<Integer> getOrderedTreatmentPositions();

    /**
     * Takes the last position that ran and returns the treatments meant to run together at the
     * next step.
     */
    Treatment[] getNextParallelTreatmentsToRun(int lastPosition);

    ManagedObject getParamMo();

    int getTotalSize();

    Long getTaskExecId();

    Integer getAcceptanceLevel();

    boolean isFinished();

    Integer getEntityId();

    Integer getEntityTypeId();

    void attachExecId(long taskExecId);

    void finished();

    void setEntity(Integer entityId, Integer entityTypeId);

    void removePreprocessorContext();
}
