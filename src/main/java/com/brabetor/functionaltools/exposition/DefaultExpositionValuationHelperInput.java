/*
 * Supplies ExpositionValuationHelper with its two inputs. The first is the system instrument type
 * of an instrument type, delegated to InstrumentTypeManager. The second is a nested offset manager
 * that tells whether an instrument type carries a future-style or an option-style offset
 * treatment. That manager runs one database query per treatment id in its constructor and keeps
 * the resulting sets in memory. Building this input therefore hits the database at once, later
 * lookups are set membership tests, and treatment changes made after construction are not seen.
 */
package com.brabetor.functionaltools.exposition;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.functionaltools.instrument.InstrumentTypeManager;
import com.brabetor.metamodel.functions.treatment.AttrTechCounterPartyType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;

import java.util.Set;

public class DefaultExpositionValuationHelperInput implements ExpositionValuationHelperInput {

    private final InstrumentTypeManager instrumentTypeManager;
    private final ExpositionValuationHelperInput.LegacyOffsetManager legacyOffsetManager;

    public DefaultExpositionValuationHelperInput(InstrumentTypeManager instrumentTypeManager, Db db) {
        this.instrumentTypeManager = instrumentTypeManager;
        this.legacyOffsetManager = new LegacyOffsetManager(db);
    }

    @Override
    public Integer getSysInstrType(Integer instrTypeId) {
        return instrumentTypeManager.getSysInstrType(instrTypeId);
    }

    @Override
    public ExpositionValuationHelperInput.LegacyOffsetManager getLegacyOffsetManager() {
        return legacyOffsetManager;
    }

    /**
     * Implements the nested interface of ExpositionValuationHelperInput, not the top-level
     * LegacyOffsetManager of this package.
     */
    public static class LegacyOffsetManager implements ExpositionValuationHelperInput.LegacyOffsetManager {

        private final Set<Integer> offsetOfFuture;
        private final Set<Integer> offsetOfOption;

        public LegacyOffsetManager(Db db) {
            // Treatment id 5 fills the future set and 13 the option set, the same pairing that
            // LegacyOffsetManagerImpl uses.
            offsetOfFuture = load(db, 5);
            offsetOfOption = load(db, 13);
        }

        @Override
        public boolean isOffsetOfFuture(Integer instrumentTypeId) {
            return offsetOfFuture.contains(instrumentTypeId);
        }

        @Override
        public boolean isOffsetOfOption(Integer instrumentTypeId) {
            return offsetOfOption.contains(instrumentTypeId);
        }

        /**
         * Joins treatment attribution rows to instrument attributes on ATINS_ID, then to
         * instrument types on INSTR_TYPE_ID, keeps rows with the given treatment id and returns
         * the distinct instrument type ids; unlike LegacyOffsetManagerImpl, the sets hold type
         * ids, not attribute ids.
         */
        private static Set<Integer> load(Db db, int treatmentDefinitionTypeId) {

            return db
                    .getQueryBuilder(
                            TInstrumentTypeType.INSTANCE,
                            Constraints
                                    .and(new Constraint[]{
                                            Constraints
                                                    .equal(
                                                            (Field) AttrTechCounterPartyType.ATINS_ID,
                                                            (Field) ATTRInstrumentType.ID),
                                            Constraints.equal(
                                                    (Field) ATTRInstrumentType.INSTR_TYPE_ID,
                                                    (Field) TInstrumentTypeType.ID),
                                            Constraints
                                                    .equal(
                                                            (Field) AttrTechCounterPartyType.TREATMENT_ID,
                                                            Integer.valueOf(treatmentDefinitionTypeId))}))
                    .select((Field) TInstrumentTypeType.ID)
                    .getQuery()
                    .executeAsMoList()
                    .getUniqueValues((Field) TInstrumentTypeType.ID);
        }
    }
}
