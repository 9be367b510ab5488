/*
 * Implements the top-level LegacyOffsetManager. At construction it loads the ATINS_ID values
 * attached to treatment 5 and to treatment 13 into two in-memory sets, then answers each question
 * with a set lookup. Two queries run per instance, and changes made after construction are not
 * seen.
 */
package com.brabetor.functionaltools.exposition;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.functions.treatment.AttrTechCounterPartyType;

import java.util.Set;

public class LegacyOffsetManagerImpl implements LegacyOffsetManager {

    private final Set<Integer> offsetOfFutureIds;
    private final Set<Integer> offsetOfOptionIds;

    public LegacyOffsetManagerImpl(Db db) {
        offsetOfFutureIds = loadOffsetInstrumentIds(5, db);
        offsetOfOptionIds = loadOffsetInstrumentIds(13, db);
    }

    /**
     * Queries the treatment attribution table alone, with no join, so the ids are ATINS_ID values
     * rather than the instrument type ids returned by DefaultExpositionValuationHelperInput;
     * repeated ids collapse through getUniqueValues.
     */
    private Set<Integer> loadOffsetInstrumentIds(int treatmentId, Db db) {
        return db
                .getQueryBuilder(
                        AttrTechCounterPartyType.INSTANCE,
                        Constraints.equal(
                                (Field) AttrTechCounterPartyType.TREATMENT_ID,
                                Integer.valueOf(treatmentId)))
                .select((Field) AttrTechCounterPartyType.ATINS_ID)
                .getQuery()
                .executeAsMoList()
                .getUniqueValues((Field) AttrTechCounterPartyType.ATINS_ID);
    }

    @Override
    public boolean isOffsetOfFuture(Integer instrumentId) {
        return offsetOfFutureIds.contains(instrumentId);
    }

    @Override
    public boolean isOffsetOfOption(Integer instrumentId) {
        return offsetOfOptionIds.contains(instrumentId);
    }
}
