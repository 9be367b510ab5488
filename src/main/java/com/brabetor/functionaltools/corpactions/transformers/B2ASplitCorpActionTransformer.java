/*
 * When the shared context reports that the B-to-A threshold has been reached, one generated split
 * corporate action is appended to the loaded list. That split is dated at the context's first A
 * NAV date and scaled by the context's B-to-A price factor. Otherwise the list passes through
 * unchanged. No load constraint is added, and tax decomposition is returned as given.
 */
package com.brabetor.functionaltools.corpactions.transformers;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.functionaltools.b2a.B2AContext;
import com.brabetor.functionaltools.corpactions.CorpActionIdGenerator;

import java.util.Date;

class B2ASplitCorpActionTransformer implements CorpActionTransformer {

    /**
     * The context is queried on every call rather than copied at construction, so threshold, date
     * and factor reflect its state at processing time.
     */
    private final B2AContext b2AContext;

    B2ASplitCorpActionTransformer(B2AContext b2AContext) {
        this.b2AContext = b2AContext;
    }

    @Override
    public Constraint getAdditionalLoadCorpActionConstraint() {
        return Constraint.NULL_CONSTRAINT;
    }

    @Override
    public MoList processCorpActionMos(Integer instrumentId,
                                       MoList corpActionMos,
                                       Date cacheBeginDate,
                                       Date cacheEndDate,
                                       CorpActionIdGenerator corpActionIdGenerator,
                                       MoList loadedDecompositionMos) {
        // Only the threshold decides whether the split is added; the cache begin and end dates
        // play no part, unlike the backfill transformer.
        if (b2AContext.isB2AThresholdReached()) {
            corpActionMos = addGeneratedSplitCorpActionMosForBToA(instrumentId, corpActionMos, corpActionIdGenerator);
        }
        return corpActionMos;
    }

    @Override
    public MoList processTaxDecomposition(Integer instrumentId, MoList loadedDecompositionMos, MoList corpActionMos) {
        return loadedDecompositionMos;
    }

    private MoList addGeneratedSplitCorpActionMosForBToA(Integer instrId, MoList corpActionMos,
                                                         CorpActionIdGenerator corpActionIdGenerator) {
        // The price factor's value is converted through DoubleUtils.getDouble and becomes the
        // first coefficient, with the second fixed at 1; a factor of 10 gives coefficients 10 and
        // 1.
        final ManagedObject generatedCorpActionMo = CorpActionTransformerFactory.generateSplitCorpActionMo(instrId,
                b2AContext.getFirstANavDate(),
                DoubleUtils.getDouble(b2AContext.getB2APriceFactor().getValue()),
                corpActionIdGenerator);
        // The caller's list is modified in place and the same instance returned.
        corpActionMos.add(generatedCorpActionMo);
        return corpActionMos;
    }
}
