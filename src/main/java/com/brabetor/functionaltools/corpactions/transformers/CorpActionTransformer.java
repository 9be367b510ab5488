/*
 * Every transformer supplies three hooks: an extra constraint for loading corporate actions, a
 * pass that returns the corporate action list to use, and a pass that returns the tax
 * decomposition list to use. The NULL instance does nothing at each hook.
 */
package com.brabetor.functionaltools.corpactions.transformers;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.functionaltools.corpactions.CorpActionIdGenerator;

import java.util.Date;

/**
 * Corp action transformers apply a transformation to the loaded CorpAction in order to handle the different
 * calculation modes : B to A, backfill, etc.
 */
public interface CorpActionTransformer {

    /**
     * NULL adds no constraint and hands back both lists exactly as given, so callers can use it
     * where no calculation mode applies.
     */
    CorpActionTransformer NULL = new CorpActionTransformer() {
        @Override
        public Constraint getAdditionalLoadCorpActionConstraint() {
            return Constraint.NULL_CONSTRAINT;
        }
        @Override
        public MoList processCorpActionMos(Integer instrumentId, MoList corpActionMos, Date cacheBeginDate, Date cacheEndDate, CorpActionIdGenerator corpActionIdGenerator, MoList loadedDecompositionMos) {
            return corpActionMos;
        }
        @Override
        public MoList processTaxDecomposition(Integer instrumentId, MoList loadedDecompositionMos, MoList corpActionMos) {
            return loadedDecompositionMos;
        }
    };

    /**
     * The implementations shown return NULL_CONSTRAINT, never null, when they have nothing to add.
     */
    Constraint getAdditionalLoadCorpActionConstraint();

    /**
     * Callers should keep the returned list; the implementations shown return the same instance
     * they received, possibly with generated splits appended.
     */
    MoList processCorpActionMos(Integer instrumentId,
                                MoList corpActionMos,
                                Date cacheBeginDate,
                                Date cacheEndDate,
                                CorpActionIdGenerator corpActionIdGenerator,
                                MoList loadedDecompositionMos);

    /**
     * Every implementation shown returns loadedDecompositionMos unchanged.
     */
    MoList processTaxDecomposition(Integer instrumentId, MoList loadedDecompositionMos, MoList corpActionMos);
}
