/*
 * Interface for gathering constraints added for portfolio and benchmark instrument fields and
 * later handing them, one by one, to a ConstraintFunctor.
 */
package com.brabetor.functionaltools.instrument;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.sql.constraints.Constraint;

public interface ConstraintCollector {
    ConstraintCollector NO_CONSTRAINT = new ConstraintCollector() {

        @Override
        public void addConstraintForPortfolio(Constraint constraintForPortfolio, LinkField instrumentField) {

        }

        @Override
        public void addConstraintForBenchmark(Constraint constraintForBenchmark, LinkField benchmarkInstrField) {

        }

        @Override
        public void iterateOverConstraints(ConstraintFunctor constraintFunctor, LinkField instrumentField) {
            // Additions are discarded, yet the functor is still called exactly once with
            // NULL_CONSTRAINT, so callers run their per-constraint work a single time.
            constraintFunctor.processConstraint(Constraint.NULL_CONSTRAINT);
        }
    };

    void addConstraintForPortfolio(Constraint constraintForPortfolio, LinkField instrumentField);

    void addConstraintForBenchmark(Constraint constraintForBenchmark, LinkField benchmarkInstrField);

    void iterateOverConstraints(ConstraintFunctor constraintFunctor, LinkField instrumentField);

    interface ConstraintFunctor {
        void processConstraint(Constraint constraint);
    }
}
