/*
 * Assembles a `SequencePreProcessor` that, each time it runs, builds one sequential sequence from
 * an ordered chain of other pre-processors. Callers register pre-processor and treatment-object
 * pairs with `addProcessor`, then call `build`. The returned lambda resolves each pair in
 * registration order and appends the results one after another.
 */
package com.brabetor.treatments;

import com.brabetor.core.mo.ManagedObject;

import java.util.ArrayList;
import java.util.List;

public class ChainedSequencePreProcessorBuilder {

    private final String sequenceName;
    /**
     * Captured by reference in the lambda from `build`, so pairs added after `build` is called
     * still take part in later runs.
     */
    private final List<TreatmentToBuild> chainedTreatments;

    public static ChainedSequencePreProcessorBuilder init(String sequenceName) {
        return new ChainedSequencePreProcessorBuilder(sequenceName);
    }

    private ChainedSequencePreProcessorBuilder(String sequenceName) {
        this.sequenceName = sequenceName;
        this.chainedTreatments = new ArrayList<>();
    }

    public ChainedSequencePreProcessorBuilder addProcessor(SequencePreProcessor preProcessor,
                                                           ManagedObject treatmentMo) {
        this.chainedTreatments.add(new TreatmentToBuild(preProcessor, treatmentMo));
        return this;
    }

    public SequencePreProcessor build() {

        // A fresh sequence builder is created on every invocation, so repeated runs do not share
        // treatments. Each chained pre-processor receives its own stored treatment object but the
        // caller's `taskExecId` and `userId`.
        return (treatmentParentMo, taskExecId, userId)->{
            SequencialTreatments sequencialTreatments = SequenceBuilder.init(sequenceName,
                    treatmentParentMo, taskExecId);

            // Iteration follows insertion order, which becomes the order of the sequential steps.
            // An empty chain yields a sequence with no treatments.
            for(TreatmentToBuild chainedTreatment : chainedTreatments) {
                sequencialTreatments.addTreatment(chainedTreatment.preProcessor.resolve(chainedTreatment.treatmentMo,
                        taskExecId, userId));
            }
            return sequencialTreatments.get();
        };
    }

    private static class TreatmentToBuild {
        private final SequencePreProcessor preProcessor;
        private final ManagedObject treatmentMo;

        TreatmentToBuild(SequencePreProcessor preProcessor, ManagedObject treatmentMo) {
            this.treatmentMo = treatmentMo;
            this.preProcessor = preProcessor;
        }
    }
}
