/*
 * Each backfill end date from the provider becomes a generated split corporate action, and stored
 * actions that would clash with those dates are filtered out. The load constraint excludes stored
 * actions dated on any backfill end date unless they are flagged as mil rates.
 * processCorpActionMos then appends one split for each end date that falls in the cache window,
 * using the provider's factor for that date. Tax decomposition is returned unchanged.
 */
package com.brabetor.functionaltools.corpactions.transformers;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.functionaltools.backfill.BackfillFactorProvider;
import com.brabetor.functionaltools.corpactions.CorpActionIdGenerator;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

class BackfillSplitCorpActionTransformer implements CorpActionTransformer {

    private final BackfillFactorProvider backfillFactorProvider;

    BackfillSplitCorpActionTransformer(BackfillFactorProvider backfillFactorProvider) {
        this.backfillFactorProvider = backfillFactorProvider;
    }

    @Override
    public Constraint getAdditionalLoadCorpActionConstraint() {
        // Each end date yields "date differs or is mil rates", and all are ANDed together. With
        // end dates D1 and D2, an unflagged action on D1 fails, a flagged action on D1 passes, and
        // an action on any other date passes.
        final Set<Date> backfillEndDates = backfillFactorProvider.getBackfillEndDates();
        final List<Constraint> constraints = new ArrayList<>();
        for (Date backfillEndDate : backfillEndDates) {
            constraints.add(Constraints.or(
                    Constraints.notEqual((Field) ATTRCorpActionType.ATCOR_DATE, backfillEndDate),
                    Constraints.equal((Field) ATTRCorpActionType.IS_MIL_RATES, true)
            ));
        }
        // With no end dates, NULL_CONSTRAINT is returned instead of building an AND over an empty
        // list.
        if (constraints.isEmpty()) {
            return Constraint.NULL_CONSTRAINT;
        }
        return Constraints.and(constraints);
    }

    @Override
    public MoList processCorpActionMos(Integer instrumentId,
                                       MoList corpActionMos,
                                       Date cacheBeginDate,
                                       Date cacheEndDate,
                                       CorpActionIdGenerator corpActionIdGenerator,
                                       MoList loadedDecompositionMos) {
        // End dates that DateUtils.isStrictlyMinBetween rejects for the cache window get no split.
        // Each split that is added takes a fresh id from the generator, in the provider set's
        // iteration order.
        for (Date backfillDate : backfillFactorProvider.getBackfillEndDates()) {
            if (DateUtils.isStrictlyMinBetween(backfillDate, cacheBeginDate, cacheEndDate)) {
                final ManagedObject generatedCorpActionMo = CorpActionTransformerFactory.generateSplitCorpActionMo(instrumentId,
                        backfillDate,
                        backfillFactorProvider.getBackfillFactor(backfillDate),
                        corpActionIdGenerator);
                // The caller's list is modified in place and also returned.
                corpActionMos.add(generatedCorpActionMo);
            }
        }
        return corpActionMos;
    }

    @Override
    public MoList processTaxDecomposition(Integer instrumentId, MoList loadedDecompositionMos, MoList corpActionMos) {
        return loadedDecompositionMos;
    }
}
