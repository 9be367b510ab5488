/*
 * Merges an error already accumulated with the kind reported by a visited FunctionalError, leaving
 * the merged result in functionalError once the visit returns.
 */
package com.brabetor.di.rules;

import com.brabetor.di.engine.load.utils.FunctionalError;

class FunctionalErrorAccumulatorVisitor implements FunctionalError.Visitor {

        FunctionalError functionalError;
        private final FunctionalError accumulatedFunctionalError;

        FunctionalErrorAccumulatorVisitor(FunctionalError accumulatedFunctionalError){
            this.accumulatedFunctionalError = accumulatedFunctionalError;
        }

        public void isNone() {
            functionalError = accumulatedFunctionalError;
        }

        /**
         * FATAL replaces whatever was accumulated.
         */
        public void isFatal() {
            functionalError =  FunctionalError.FATAL;
        }

        /**
         * BY_PASS only replaces NONE; any other accumulated value is kept as it was.
         */
        public void isByPass() {
            if (accumulatedFunctionalError == FunctionalError.NONE)
                functionalError = FunctionalError.BY_PASS;
            else
                functionalError = accumulatedFunctionalError;
        }
    }
