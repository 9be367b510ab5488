/*
 * Builds a Sequence from a treatment-type managed object, a task execution id and a maximum
 * iteration count.
 */
package com.brabetor.treatments;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.mo.ManagedObject;

public interface SequencePreProcessor {

    Sequence resolve(ManagedObject treatmentTypeMo, Long taskExecId, int maxIteration) throws MessageException;
}
